package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

/**
 * One order with undelivered items: of a table, a counter order or a delivery (tipo, see Mesa).
 */
@Parcel
public class EntregaPendente {
    @SerializedName("Codigo")
    int codigo;

    @SerializedName("Pedido")
    int pedido;

    @SerializedName("Numero")
    int numero;

    @SerializedName("Tipo")
    int tipo;

    @SerializedName("DataLancamento")
    Date dataLancamento;

    @SerializedName("Vendedor")
    int vendedor;

    @SerializedName("VendedorNome")
    String vendedorNome;

    @SerializedName("Produtos")
    List<EntregaPendenteProduto> produtos;

    public int getCodigo() {
        return codigo;
    }

    public int getPedido() {
        return pedido;
    }

    public int getNumero() {
        return numero;
    }

    public int getTipo() {
        return tipo;
    }

    public Date getDataLancamento() {
        return dataLancamento;
    }

    public int getVendedor() {
        return vendedor;
    }

    public String getVendedorNome() {
        return vendedorNome;
    }

    public List<EntregaPendenteProduto> getProdutos() {
        return produtos;
    }
}
