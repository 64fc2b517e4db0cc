package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class AbrirMesaResponse {
    @SerializedName("Codigo")
    int codigo;

    public int getCodigo() {
        return codigo;
    }
}
