/*
 * Holds an int mesa, an int item and a boolean entregue under the Gson JSON keys "Mesa", "Item"
 * and "Entregue"; MarcarEntregueRequest$$Parcelable carries it through a Parcel.
 */
package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class MarcarEntregueRequest {
    @SerializedName("Mesa")
    int mesa;

    @SerializedName("Item")
    int item;

    @SerializedName("Entregue")
    boolean entregue;

    /**
     * MarcarEntregueRequest$$Parcelable uses this constructor to create an empty instance and then
     * fills its fields directly.
     */
    public MarcarEntregueRequest() {

    }

    public MarcarEntregueRequest(int mesa, int item, boolean entregue) {
        this.mesa = mesa;
        this.item = item;
        this.entregue = entregue;
    }

    public int getMesa() {
        return mesa;
    }

    public void setMesa(int mesa) {
        this.mesa = mesa;
    }

    public int getItem() {
        return item;
    }

    public void setItem(int item) {
        this.item = item;
    }

    public boolean isEntregue() {
        return entregue;
    }

    public void setEntregue(boolean entregue) {
        this.entregue = entregue;
    }
}
