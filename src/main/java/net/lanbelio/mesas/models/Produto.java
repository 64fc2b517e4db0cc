package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class Produto {
    @SerializedName("Codigo")
    String codigo;

    @SerializedName("Descricao")
    String descricao;

    @SerializedName("Grupo")
    String grupo;

    @SerializedName("Unidade")
    String unidade;

    @SerializedName("Preco")
    float preco;

    /**
     * Price of the cheapest add-on, shown as "A partir de" for a product priced 0.
     */
    @SerializedName("PrecoMinimoAdicional")
    float precoMinimoAdicional;

    @SerializedName("Agrupar")
    boolean agrupar;

    @SerializedName("TemAdicionais")
    boolean temAdicionais;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getGrupo() {
        return grupo;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public float getPreco() {
        return preco;
    }

    public void setPreco(float preco) {
        this.preco = preco;
    }

    public float getPrecoMinimoAdicional() {
        return precoMinimoAdicional;
    }

    public boolean isAgrupar() {
        return agrupar;
    }

    public void setAgrupar(boolean agrupar) {
        this.agrupar = agrupar;
    }

    public boolean isTemAdicionais() {
        return temAdicionais;
    }

    public void setTemAdicionais(boolean temAdicionais) {
        this.temAdicionais = temAdicionais;
    }
}
