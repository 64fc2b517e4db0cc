/*
 * Shared Robolectric base for the app's tests: before each test it starts a ServidorMesas on a
 * free port and points both the "host" preference and ServicesClient at it, and after the test it
 * destroys the activities opened through controlar and stops the server. The esperar helper turns
 * asynchronous work into blocking steps by pumping the main looper until a condition holds. chamar
 * builds on esperar to make one Retrofit call synchronous, and the seeding helpers (vendedor,
 * abrirMesa, salvarConsumo, lerConsumo, excluirMesa) all go through chamar with the app's own
 * MesasServices interface.
 */
package net.lanbelio.mesas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.lanbelio.mesas.models.AbrirMesaResponse;
import net.lanbelio.mesas.models.Consumo;
import net.lanbelio.mesas.models.ExcluirMesaRequest;
import net.lanbelio.mesas.models.Mesa;
import net.lanbelio.mesas.models.SalvarConsumoRequest;
import net.lanbelio.mesas.models.Vendedor;
import net.lanbelio.mesas.rest.MesasServices;
import net.lanbelio.mesas.rest.ServicesClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import servidor.ServidorMesas;

/**
 * Starts the stand-in server on a free port for each test, points the "host" preference at it,
 * and stops the activities a test opened (so no polling thread outlives it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MesasTestBase {
    /**
     * Replaced before every test by iniciarServidor and stopped by pararServidor.
     */
    protected ServidorMesas servidor;
    /**
     * Every controller built by controlar, in creation order, so pararServidor can shut each
     * activity down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void iniciarServidor() {
        // Port 0 lets the system pick a free port, so each test gets its own server URL.
        servidor = ServidorMesas.iniciar(0);
        // commit writes synchronously, so an activity created right after already reads this host.
        prefs().edit().putString("host", servidor.getUrl()).commit();
        // ServicesClient gets the same URL directly, so requests made through chamar reach this
        // server too.
        ServicesClient.setBaseUrl(servidor.getUrl());
    }

    @After
    public void pararServidor() {
        for (ActivityController<?> controller : controllers) {
            // Skips activities the test already destroyed itself, as SaidaTest does.
            if (!controller.get().isDestroyed()) {
                // Walks the lifecycle down in its normal order, so any work an activity stops in
                // onPause or onStop is stopped before the server goes away.
                controller.pause().stop().destroy();
            }
        }
        servidor.parar();
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() drives the activity through create, start, resume and visible before the controller
     * is recorded.
     */
    protected <T extends Activity> ActivityController<T> controlar(Class<T> classe, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(classe, intent).setup();
        controllers.add(controller);
        return controller;
    }

    /**
     * A null intent suits activities that need no extras.
     */
    protected <T extends Activity> T abrir(Class<T> classe) {
        return controlar(classe, null).get();
    }

    /**
     * Runs the main looper, where Retrofit delivers its callbacks, until the condition holds; its
     * clock moves on a little each turn, so delayed posts run too.
     */
    protected static void esperar(BooleanSupplier condicao) {
        // The 20-second limit is wall-clock time, so a condition that never holds fails with
        // "tempo esgotado" instead of hanging the run.
        long limite = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            assertTrue("tempo esgotado", System.currentTimeMillis() < limite);
            // Advancing the looper clock by 20 ms runs delayed posts that are due; the short real
            // sleep gives network threads time to hand their results to the looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A final idle runs anything the last delivered callback posted, so callers see the
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at that position, scrolled into view and laid out. */
    protected static View linha(RecyclerView lista, int posicao) {
        // A view holder exists only for positions that have been laid out, so the list is scrolled
        // first and esperar lets the layout pass run.
        lista.scrollToPosition(posicao);
        esperar(() -> lista.findViewHolderForAdapterPosition(posicao) != null);
        return lista.findViewHolderForAdapterPosition(posicao).itemView;
    }

    protected static String texto(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Makes one call to the server through the app's own client and waits for its answer. */
    @SuppressWarnings("unchecked")
    protected static <T> T chamar(BiConsumer<MesasServices, Callback<T>> chamada) {
        // Holds the body, the raw Response or the RetrofitError; its non-null value is what ends
        // the wait.
        AtomicReference<Object> resultado = new AtomicReference<>();
        chamada.accept(ServicesClient.create(MesasServices.class), new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                // A null body, as with calls typed Response whose reply has no content, stores the
                // Response instead, so the wait still ends.
                resultado.set(t != null ? t : response);
            }

            @Override
            public void failure(RetrofitError error) {
                resultado.set(error);
            }
        });
        esperar(() -> resultado.get() != null);
        // A failure is rethrown on the test thread, so the test fails with Retrofit's own error.
        if (resultado.get() instanceof RetrofitError) {
            throw (RetrofitError) resultado.get();
        }
        return (T) resultado.get();
    }

    /** Seeded sellers: 1 has every permission (password 1234), 2 only 0x11 (password 4321), 3 has no password. */
    protected static Vendedor vendedor(int codigo) {
        // Relies on the server listing sellers in code order starting at 1: vendedor(2) reads
        // index 1.
        List<Vendedor> vendedores = chamar(MesasServices::lerVendedores);
        return vendedores.get(codigo - 1);
    }

    protected static Mesa abrirMesa(int numero, String nome, String observacoes) {
        Mesa mesa = new Mesa();
        mesa.setNumero(numero);
        mesa.setNome(nome);
        mesa.setObservacoes(observacoes);
        // Two people is a fixed value for every table these tests open.
        mesa.setPessoas(2);
        AbrirMesaResponse resposta = chamar((s, c) -> s.abrirMesa(mesa, c));
        // Copies the code the server assigned, which excluirMesa, salvarConsumo and lerConsumo use
        // to address this table.
        mesa.setCodigo(resposta.getCodigo());
        return mesa;
    }

    protected static void excluirMesa(Mesa mesa) {
        ExcluirMesaRequest request = new ExcluirMesaRequest();
        request.setCodigo(mesa.getCodigo());
        MesasTestBase.<Response>chamar((s, c) -> s.excluirMesa(request, c));
    }

    /**
     * Base price and price start equal because the item carries no add-ons, and each item is
     * attributed to seller 1.
     */
    protected static Consumo item(String produto, String descricao, float preco, float quantidade, int pedido) {
        Consumo consumo = new Consumo();
        consumo.setProduto(produto);
        consumo.setDescricao(descricao);
        consumo.setPrecoBase(preco);
        consumo.setPreco(preco);
        consumo.setQuantidade(quantidade);
        consumo.setObservacoes("");
        consumo.setPedido(pedido);
        consumo.setVendedor(1);
        consumo.setVendedorNome("Ana Souza");
        return consumo;
    }

    protected static void salvarConsumo(Mesa mesa, Consumo... itens) {
        SalvarConsumoRequest request = new SalvarConsumoRequest();
        request.setCodigo(mesa.getCodigo());
        // List.of gives an unmodifiable list, so the items are copied into an ArrayList before
        // being set on the request.
        request.setProdutos(new ArrayList<>(List.of(itens)));
        MesasTestBase.<Response>chamar((s, c) -> s.salvarConsumo(request, c));
    }

    protected static List<Consumo> lerConsumo(Mesa mesa) {
        return chamar((s, c) -> s.lerConsumo(mesa.getCodigo(), c));
    }
}
