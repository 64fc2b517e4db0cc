package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class Consumo {
    @SerializedName("Item")
    int item;

    @SerializedName("Produto")
    String produto;

    @SerializedName("Descricao")
    String descricao;

    @SerializedName("Unidade")
    String unidade;

    @SerializedName("Preco")
    float preco;

    @SerializedName("PrecoBase")
    float precoBase;

    @SerializedName("Quantidade")
    float quantidade;

    @SerializedName("Observacoes")
    String observacoes;

    @SerializedName("Agrupar")
    boolean agrupar;

    /**
     * True while the item exists only on this device, not yet saved on the server.
     */
    @SerializedName("Novo")
    boolean novo;

    @SerializedName("Entregue")
    boolean entregue;

    @SerializedName("Pedido")
    int pedido;

    @SerializedName("Vendedor")
    int vendedor;

    @SerializedName("VendedorNome")
    String vendedorNome;

    @SerializedName("DataLancamento")
    String dataLancamento;

    @SerializedName("Adicionais")
    List<Adicional> adicionais = new ArrayList<>();

    public int getItem() {
        return item;
    }

    public void setItem(int item) {
        this.item = item;
    }

    public String getProduto() {
        return produto;
    }

    public void setProduto(String produto) {
        this.produto = produto;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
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

    public float getPrecoBase() {
        return precoBase;
    }

    public void setPrecoBase(float precoBase) {
        this.precoBase = precoBase;
    }

    public float getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(float quantidade) {
        this.quantidade = quantidade;
    }

    public float getPrecoTotal() {
        return preco * quantidade;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public void setObservacoes(String observacoes) {
        this.observacoes = observacoes;
    }

    public boolean isAgrupar() {
        return agrupar;
    }

    public void setAgrupar(boolean agrupar) {
        this.agrupar = agrupar;
    }

    public boolean isNovo() {
        return novo;
    }

    public void setNovo(boolean novo) {
        this.novo = novo;
    }

    public boolean isEntregue() {
        return entregue;
    }

    public void setEntregue(boolean entregue) {
        this.entregue = entregue;
    }

    public int getPedido() {
        return pedido;
    }

    public void setPedido(int pedido) {
        this.pedido = pedido;
    }

    public void setVendedor(int vendedor) {
        this.vendedor = vendedor;
    }

    public String getVendedorNome() {
        return vendedorNome;
    }

    public void setVendedorNome(String vendedorNome) {
        this.vendedorNome = vendedorNome;
    }

    public List<Adicional> getAdicionais() {
        return adicionais;
    }
}
