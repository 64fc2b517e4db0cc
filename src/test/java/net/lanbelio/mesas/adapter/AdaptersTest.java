/*
 * Unit tests for the list adapters, each built directly on the application context without an
 * activity. The adapters come from plain lists or from JSON read by a Gson set to the same date
 * pattern the test uses to write times. Filters run asynchronously, so every filter call goes
 * through filtrar, which waits for the result before reading the adapter's count. ConsumoAdapter's
 * rows are turned into strings so that each header and item shows up in order.
 */
package net.lanbelio.mesas.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntSupplier;

import net.lanbelio.mesas.R;
import net.lanbelio.mesas.models.Consumo;
import net.lanbelio.mesas.models.EntregaPendente;
import net.lanbelio.mesas.models.Mesa;
import net.lanbelio.mesas.models.Produto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the list screens rest on: filters, grouping, orders and elapsed time. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * The pattern both builds the delivery timestamps and configures Gson, so each written time
     * parses back to the same instant.
     */
    private static final String DATA = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private final Context context = RuntimeEnvironment.getApplication();
    private final Gson gson = new GsonBuilder().setDateFormat(DATA).create();

    /** Filters run on a worker thread and publish on the main looper. */
    private static int filtrar(Filter filtro, String texto, IntSupplier contagem) {
        AtomicBoolean pronto = new AtomicBoolean();
        filtro.filter(texto, total -> pronto.set(true));
        long limite = System.currentTimeMillis() + 5000;
        while (!pronto.get()) {
            assertTrue(System.currentTimeMillis() < limite);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return contagem.getAsInt();
    }

    private static Mesa mesa(int numero, String nome, String observacoes) {
        Mesa mesa = new Mesa();
        mesa.setNumero(numero);
        mesa.setNome(nome);
        mesa.setObservacoes(observacoes);
        return mesa;
    }

    /** The number must equal the query; name and notes contain it, in any case; an empty query restores all. */
    @Test
    public void filtroDeMesas() {
        // Traced: "1" matches table 1 only, since 12 and 21 contain 1 but are not equal to it;
        // "janela" matches 12's notes; "ANA" matches the name Ana; "2" matches nothing; table 21
        // shows that null name and notes are allowed.
        List<Mesa> mesas = new ArrayList<>(List.of(mesa(1, "Ana", ""), mesa(12, "", "Perto da JANELA"), mesa(21, null, null)));
        MesaAdapter adapter = new MesaAdapter(context, R.layout.mesa_list_row, mesas);

        assertEquals(1, filtrar(adapter.getFilter(), "1", adapter::getCount));
        assertEquals(1, adapter.getItem(0).getNumero());
        assertEquals(1, filtrar(adapter.getFilter(), "janela", adapter::getCount));
        assertEquals(12, adapter.getItem(0).getNumero());
        assertEquals(1, filtrar(adapter.getFilter(), "ANA", adapter::getCount));
        assertEquals(0, filtrar(adapter.getFilter(), "2", adapter::getCount));
        assertEquals(3, filtrar(adapter.getFilter(), "", adapter::getCount));

        // Removing through the adapter also shrinks the list passed in, so the adapter holds the
        // caller's list.
        adapter.remove(mesas.get(1));
        assertEquals(2, mesas.size());
        assertEquals(2, adapter.getCount());
    }

    /** One header per group in order of appearance; a filter by description or exact code rebuilds them. */
    @Test
    public void agrupamentoEFiltroDeProdutos() {
        // Gson fills the fields from capitalised keys; four products in two groups give six rows
        // with the headers.
        List<Produto> produtos = gson.fromJson("[{Codigo:'A1',Descricao:'Suco de uva',Grupo:'Bebidas'},"
                + "{Codigo:'B7',Descricao:'Pudim',Grupo:'Sobremesas'},{Codigo:'A2',Descricao:'Água',Grupo:'Bebidas'},"
                + "{Codigo:'C1',Descricao:'Sorvete',Grupo:'Sobremesas'}]", new TypeToken<List<Produto>>() {}.getType());
        ProdutoAdapter adapter = new ProdutoAdapter(context, produtos, null);

        assertEquals(6, adapter.getItemCount());
        assertEquals(ProdutoAdapter.VIEW_TYPE_HEADER, adapter.getItemViewType(0));
        // An unknown group such as "Lanches" also gives 0.
        assertEquals(0, adapter.getGroupPosition("Bebidas"));
        assertEquals(2, adapter.getGroupPosition("Sobremesas"));
        assertEquals(0, adapter.getGroupPosition("Lanches"));

        // Traced: "b7" equals Pudim's code, leaving a header and one item; "b" equals no code and
        // appears in no description, so 0; "U" appears in Suco de uva, Pudim and Água, giving 3
        // items plus the Bebidas and Sobremesas headers, 5 rows.
        assertEquals(2, filtrar(adapter.getFilter(), "b7", adapter::getItemCount));
        assertEquals(0, adapter.getGroupPosition("Sobremesas"));
        assertEquals(0, filtrar(adapter.getFilter(), "b", adapter::getItemCount));
        assertEquals(5, filtrar(adapter.getFilter(), "U", adapter::getItemCount));
        assertEquals(6, filtrar(adapter.getFilter(), "", adapter::getItemCount));
    }

    private static Consumo consumo(int pedido) {
        Consumo consumo = new Consumo();
        consumo.setPedido(pedido);
        return consumo;
    }

    private static List<String> linhas(ConsumoAdapter adapter) {
        List<String> linhas = new ArrayList<>();
        for (ConsumoAdapter.ListItem item : adapter.getItems()) {
            // Headers print their name, with "*" when marked new; items print their order number.
            linhas.add(item instanceof ConsumoAdapter.HeaderItem
                    ? ((ConsumoAdapter.HeaderItem) item).getGroupName() + (((ConsumoAdapter.HeaderItem) item).isNovo() ? "*" : "")
                    : "item " + ((ConsumoAdapter.ConsumoItem) item).getConsumo().getPedido());
        }
        return linhas;
    }

    /** A header per order; new items join the open order or one numbered above the highest; the last item takes its header along. */
    @Test
    public void pedidosDoConsumo() {
        // The second argument, 9, appears before the slash in every header label.
        ConsumoAdapter adapter = new ConsumoAdapter(context, 9, null);
        adapter.setConsumo(new ArrayList<>(List.of(consumo(1), consumo(1), consumo(3))));
        assertEquals(List.of("PEDIDO 9/1", "item 1", "item 1", "PEDIDO 9/3", "item 3"), linhas(adapter));
        // Position 0 is a header, so no Consumo is returned for it.
        assertNull(adapter.getConsumo(0));

        // Items with order 0 are new: the highest order is 3, so the first one opens order 4,
        // marked "*", and the second joins that open order.
        adapter.adicionar(consumo(0));
        adapter.adicionar(consumo(0));
        assertEquals(List.of("PEDIDO 9/1", "item 1", "item 1", "PEDIDO 9/3", "item 3", "PEDIDO 9/4*", "item 4", "item 4"),
                linhas(adapter));
        assertEquals(5, adapter.getConsumo().size());

        // Position 4 is the only item of order 3, so its header goes with it. Removing position 1
        // then leaves order 1's header, because another item of that order remains.
        adapter.remover(4);
        assertEquals(List.of("PEDIDO 9/1", "item 1", "item 1", "PEDIDO 9/4*", "item 4", "item 4"), linhas(adapter));
        adapter.remover(1);
        assertEquals(List.of("PEDIDO 9/1", "item 1", "PEDIDO 9/4*", "item 4", "item 4"), linhas(adapter));
        assertEquals(3, adapter.getConsumo().size());
    }

    /** "Agora" under a minute, hours and minutes after, whole hours alone, nothing for a future time. */
    @Test
    public void tempoDecorridoDaEntrega() {
        long agora = System.currentTimeMillis();
        // Delays in ms before now: 5 s gives "Agora"; 62 min 5 s gives 1h 2min; 2 h 5 s gives
        // whole hours alone; 5 min 5 s gives minutes only; -60000 is a minute in the future and
        // gives an empty text.
        long[] atrasos = {5000, 62 * 60000 + 5000, 2 * 3600000 + 5000, 5 * 60000 + 5000, -60000};
        List<EntregaPendente> entregas = new ArrayList<>();
        for (long atraso : atrasos) {
            String data = new SimpleDateFormat(DATA).format(new Date(agora - atraso));
            entregas.add(gson.fromJson("{Tipo:0,DataLancamento:'" + data + "',Produtos:[]}", EntregaPendente.class));
        }
        EntregaAdapter adapter = new EntregaAdapter(context, entregas, null);
        FrameLayout pai = new FrameLayout(context);

        List<String> textos = new ArrayList<>();
        for (int i = 0; i < entregas.size(); i++) {
            // View holders are created and bound by hand, so no RecyclerView or layout pass is
            // needed; the FrameLayout only serves as the parent the rows are inflated against.
            EntregaAdapter.ViewHolder holder = adapter.onCreateViewHolder(pai, 0);
            adapter.onBindViewHolder(holder, i);
            textos.add(((TextView) holder.itemView.findViewById(R.id.txtTempoDecorrido)).getText().toString());
        }
        assertEquals(List.of("Agora", "Há 1h e 2min", "Há 2h", "Há 5min", ""), textos);
    }
}
