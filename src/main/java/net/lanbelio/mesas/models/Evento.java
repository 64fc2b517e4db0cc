/*
 * Holds an int tipo and a Mesa under the Gson JSON keys "Tipo" and "Mesa", and is marked @Parcel
 * so Evento$$Parcelable can carry it through an Android Parcel.
 */
package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class Evento {
    public static final int TIPO_ABERTURA = 0;
    public static final int TIPO_FECHAMENTO = 1;
    public static final int TIPO_REABERTURA = 2;
    public static final int TIPO_EXCLUSAO = 3;
    public static final int TIPO_AGRUPAMENTO = 4;

    @SerializedName("Tipo")
    int tipo;

    @SerializedName("Mesa")
    Mesa mesa;

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public Mesa getMesa() {
        return mesa;
    }

    public void setMesa(Mesa mesa) {
        this.mesa = mesa;
    }
}
