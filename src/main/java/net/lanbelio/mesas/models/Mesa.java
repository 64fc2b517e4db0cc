package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class Mesa {
    /**
     * Kinds of order in the pending-deliveries list: a table, a counter order or a delivery.
     */
    public static final int TIPO_MESA = 0;
    public static final int TIPO_PEDIDO = 1;
    public static final int TIPO_DELIVERY = 2;

    @SerializedName("Codigo")
    int codigo;

    @SerializedName("Numero")
    int numero;

    @SerializedName("Pessoas")
    int pessoas;

    @SerializedName("Vendedor")
    int vendedor;

    @SerializedName("Nome")
    String nome;

    @SerializedName("Observacoes")
    String observacoes;

    @SerializedName("DataAbertura")
    Date dataAbertura;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public int getNumero() {
        return numero;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public int getPessoas() {
        return pessoas;
    }

    public void setPessoas(int pessoas) {
        this.pessoas = pessoas;
    }

    public void setVendedor(int vendedor) {
        this.vendedor = vendedor;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public void setObservacoes(String observacoes) {
        this.observacoes = observacoes;
    }
}
