/*
 * Robolectric tests that send the model classes through an Android Parcel using Parceler's
 * generated wrappers and check that every field, null field and null list entry comes back
 * unchanged; one more test checks the Vendedor permission bitmask. Each round trip goes through
 * idaEVolta, which writes the wrapper, rewinds the Parcel, rebuilds the object through the
 * wrapper's CREATOR and asserts that every written byte was read. The adicional and consumo
 * builders make fixtures, and assertConsumo compares all Consumo fields at once.
 */
package net.lanbelio.mesas.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.ParcelWrapper;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelosTest {

    /** Writes the wrapper to a Parcel and reads it back through its CREATOR. */
    @SuppressWarnings("unchecked")
    private static <T> T idaEVolta(Parcelable embrulho) throws Exception {
        Parcel parcel = Parcel.obtain();
        embrulho.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so without this rewind
        // createFromParcel would start reading past everything that was written.
        parcel.setDataPosition(0);
        // CREATOR is a public static field, so reading it by reflection with a null target works
        // for any wrapper class, including whichever class Parcels.wrap returns.
        Parcelable.Creator<?> creator = (Parcelable.Creator<?>) embrulho.getClass().getField("CREATOR").get(null);
        T volta = ((ParcelWrapper<T>) creator.createFromParcel(parcel)).getParcel();
        // If the data size and position differ, the reader consumed more or fewer bytes than the
        // writer produced, so a field written but never read fails here even when the compared
        // values match.
        assertEquals("all read", parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return volta;
    }

    private static Adicional adicional(String descricao, float preco) {
        Adicional adicional = new Adicional();
        adicional.descricao = descricao;
        adicional.preco = preco;
        return adicional;
    }

    private static Consumo consumo() {
        Consumo consumo = new Consumo();
        consumo.item = 7;
        consumo.vendedor = 2;
        consumo.vendedorNome = "Bruno";
        consumo.agrupar = true;
        consumo.unidade = "UN";
        consumo.dataLancamento = "2026-01-02T03:04:05.006";
        consumo.descricao = "X-Burguer";
        consumo.preco = 26f;
        // The null entry checks that the wrapper keeps null elements inside lists instead of
        // dropping them.
        consumo.adicionais = new ArrayList<>(Arrays.asList(adicional("Bacon", 4f), null));
        consumo.observacoes = "SEM CEBOLA";
        consumo.produto = "101";
        consumo.entregue = true;
        consumo.precoBase = 22f;
        consumo.pedido = 3;
        consumo.quantidade = 1.5f;
        return consumo;
    }

    private static void assertConsumo(Consumo volta) {
        // The expected novo is false because consumo() never sets it. Comparing one list of all
        // fields makes a failure show every mismatching value together, and the float values
        // compare exactly through Float.equals.
        assertEquals(Arrays.asList(7, 2, "Bruno", true, false, "UN", "2026-01-02T03:04:05.006", "X-Burguer", 26f,
                        Arrays.asList(adicional("Bacon", 4f), null), "SEM CEBOLA", "101", true, 22f, 3, 1.5f),
                Arrays.asList(volta.item, volta.vendedor, volta.vendedorNome, volta.agrupar, volta.novo, volta.unidade,
                        volta.dataLancamento, volta.descricao, volta.preco, volta.adicionais, volta.observacoes,
                        volta.produto, volta.entregue, volta.precoBase, volta.pedido, volta.quantidade));
    }

    /** Each permission is its own bit of the mask. */
    @Test
    public void permissoesPorBit() {
        Vendedor vendedor = new Vendedor();
        // 0x12 is 2 + 16, so only bits 1 and 4 are set, and the loop expects exactly FECHAR_MESA
        // and LANCAR_CONSUMO to report true.
        vendedor.setPermissoes(0x12);
        for (Permissao permissao : Permissao.values()) {
            boolean esperada = permissao == Permissao.FECHAR_MESA || permissao == Permissao.LANCAR_CONSUMO;
            assertEquals(permissao.name(), esperada, vendedor.temPermissao(permissao));
        }
        // 0x7F sets the low seven bits, and every Permissao value is expected to pass with it.
        vendedor.setPermissoes(0x7F);
        assertTrue(Arrays.stream(Permissao.values()).allMatch(vendedor::temPermissao));
        vendedor.setPermissoes(0);
        assertFalse(Arrays.stream(Permissao.values()).anyMatch(vendedor::temPermissao));
    }

    /**
     * The Evento, SalvarConsumoRequest, Vendedor, LerEventosRequest and MarcarEntregueRequest
     * wrappers keep every field, nulls and null entries through a Parcel.
     */
    @Test
    public void embrulhosOriginais() throws Exception {
        Date data = new Date(1767322800123L);
        Mesa mesa = new Mesa();
        mesa.codigo = 1001;
        mesa.numero = 5;
        mesa.pessoas = 3;
        mesa.vendedor = 2;
        mesa.nome = "Ana";
        // This is set explicitly so the test checks that a null string comes back as null, not as
        // an empty string.
        mesa.observacoes = null;
        mesa.dataAbertura = data;
        Evento evento = new Evento();
        evento.tipo = Evento.TIPO_EXCLUSAO;
        evento.mesa = mesa;
        Evento eventoVolta = idaEVolta(new Evento$$Parcelable(evento));
        Mesa mesaVolta = eventoVolta.getMesa();
        assertEquals(Arrays.asList(3, 1001, 5, 2, "Ana", null, data),
                Arrays.asList(eventoVolta.getTipo(), mesaVolta.codigo, mesaVolta.numero, mesaVolta.vendedor, mesaVolta.nome,
                        mesaVolta.observacoes, mesaVolta.dataAbertura));
        evento.mesa = null;
        assertNull(((Evento) idaEVolta(new Evento$$Parcelable(evento))).getMesa());
        assertNull(idaEVolta(new Evento$$Parcelable((Evento) null)));

        SalvarConsumoRequest request = new SalvarConsumoRequest();
        request.codigo = 1001;
        request.produtos = new ArrayList<>(Arrays.asList(consumo(), null));
        SalvarConsumoRequest requestVolta = idaEVolta(new SalvarConsumoRequest$$Parcelable(request));
        assertEquals(1001, requestVolta.getCodigo());
        assertConsumo(requestVolta.getProdutos().get(0));
        assertNull(requestVolta.getProdutos().get(1));
        request.produtos = null;
        assertNull(((SalvarConsumoRequest) idaEVolta(new SalvarConsumoRequest$$Parcelable(request))).getProdutos());

        Vendedor vendedor = new Vendedor();
        vendedor.codigo = 4;
        vendedor.nome = "Carla";
        vendedor.permissoes = 0x31;
        vendedor.temSenha = true;
        Vendedor vendedorVolta = idaEVolta(new Vendedor$$Parcelable(vendedor));
        assertEquals(Arrays.asList(4, "Carla", 0x31, true),
                Arrays.asList(vendedorVolta.codigo, vendedorVolta.nome, vendedorVolta.permissoes, vendedorVolta.temSenha));

        LerEventosRequest lerEventos = new LerEventosRequest();
        lerEventos.setUltimaConsulta(data);
        assertEquals(data, ((LerEventosRequest) idaEVolta(new LerEventosRequest$$Parcelable(lerEventos))).getUltimaConsulta());

        // The constructor's arguments are checked against the getters in order: mesa 1001, item 7,
        // entregue true.
        MarcarEntregueRequest marcar = idaEVolta(new MarcarEntregueRequest$$Parcelable(new MarcarEntregueRequest(1001, 7, true)));
        assertEquals(Arrays.asList(1001, 7, true), Arrays.asList(marcar.getMesa(), marcar.getItem(), marcar.isEntregue()));
    }

    /** Produto and Consumo, wrapped by Parcels.wrap as the dialogs do, come back whole. */
    @Test
    public void embrulhosAcrescentados() throws Exception {
        Produto produto = new Produto();
        produto.codigo = "104";
        produto.descricao = "Prato executivo";
        produto.grupo = "Lanches";
        produto.unidade = "UN";
        // A zero base price paired with a positive minimum add-on price checks that both floats
        // travel independently.
        produto.preco = 0f;
        produto.precoMinimoAdicional = 32f;
        produto.agrupar = false;
        produto.temAdicionais = true;
        // Parcels.wrap chooses the generated wrapper for the runtime class, so this exercises the
        // same path as code that wraps through it.
        Produto produtoVolta = idaEVolta(Parcels.wrap(produto));
        assertEquals(Arrays.asList("104", "Prato executivo", "Lanches", "UN", 0f, 32f, false, true),
                Arrays.asList(produtoVolta.codigo, produtoVolta.descricao, produtoVolta.grupo, produtoVolta.unidade,
                        produtoVolta.preco, produtoVolta.precoMinimoAdicional, produtoVolta.agrupar, produtoVolta.temAdicionais));

        // A Consumo wrapped on its own must meet the same expectations as one nested inside
        // SalvarConsumoRequest.
        assertConsumo(idaEVolta(Parcels.wrap(consumo())));
        Consumo semAdicionais = consumo();
        semAdicionais.adicionais = null;
        assertNull(((Consumo) idaEVolta(Parcels.wrap(semAdicionais))).getAdicionais());
        assertNull(idaEVolta(new Consumo$$Parcelable((Consumo) null)));
    }
}
