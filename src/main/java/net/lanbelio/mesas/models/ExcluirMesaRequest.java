package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ExcluirMesaRequest {
    @SerializedName("Codigo")
    int codigo;

    @SerializedName("Vendedor")
    int vendedor;

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public void setVendedor(int vendedor) {
        this.vendedor = vendedor;
    }
}
