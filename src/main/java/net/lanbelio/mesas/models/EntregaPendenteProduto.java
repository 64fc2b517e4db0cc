package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class EntregaPendenteProduto {
    @SerializedName("Item")
    int item;

    @SerializedName("Descricao")
    String descricao;

    @SerializedName("Observacoes")
    String observacoes;

    @SerializedName("Quantidade")
    float quantidade;

    @SerializedName("Entregue")
    boolean entregue;

    /**
     * Descriptions of the item's add-ons.
     */
    @SerializedName("Adicionais")
    List<String> adicionais;

    public int getItem() {
        return item;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public float getQuantidade() {
        return quantidade;
    }

    public boolean isEntregue() {
        return entregue;
    }

    public void setEntregue(boolean entregue) {
        this.entregue = entregue;
    }

    public List<String> getAdicionais() {
        return adicionais;
    }
}
