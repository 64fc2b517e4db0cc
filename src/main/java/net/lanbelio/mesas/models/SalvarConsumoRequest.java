/*
 * Holds an int codigo and a List of Consumo under the Gson keys "Codigo" and "Produtos";
 * SalvarConsumoRequest$$Parcelable carries it through a Parcel, including a null list or null
 * entries.
 */
package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class SalvarConsumoRequest {
    @SerializedName("Codigo")
    int codigo;

    @SerializedName("Produtos")
    List<Consumo> produtos;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public List<Consumo> getProdutos() {
        return produtos;
    }

    public void setProdutos(List<Consumo> produtos) {
        this.produtos = produtos;
    }
}
