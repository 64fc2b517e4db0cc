package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class MarcarTodosEntreguesRequest {
    @SerializedName("Codigo")
    int codigo;

    @SerializedName("Pedido")
    int pedido;

    public MarcarTodosEntreguesRequest() {

    }

    public MarcarTodosEntreguesRequest(int codigo, int pedido) {
        this.codigo = codigo;
        this.pedido = pedido;
    }
}
