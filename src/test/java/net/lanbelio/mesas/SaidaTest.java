/*
 * Checks that requests still pending when MainActivity is destroyed end without a crash and leave
 * their loading indicators settled. The client is pointed at a local ServerSocket that never
 * accepts or answers, so every request hangs. The test then opens each screen and dialog that
 * starts a request and destroys the activity while they all wait. Leaving the try-with-resources
 * block closes the socket, the pending requests fail after their screens are gone, and the final
 * esperar checks the views the test kept.
 */
package net.lanbelio.mesas;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.net.InetAddress;
import java.net.ServerSocket;

import net.lanbelio.mesas.dialogs.AdicionaisDialogFragment;
import net.lanbelio.mesas.dialogs.AdicionarProdutoDialogFragment;
import net.lanbelio.mesas.models.Produto;
import net.lanbelio.mesas.rest.ServicesClient;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SaidaTest extends MesasTestBase {

    /**
     * Waits until the fragment under the tag exists and has built its dialog, then returns the
     * requested view inside that dialog.
     */
    private static View mostrar(FragmentManager fm, String tag, int id) {
        esperar(() -> fm.findFragmentByTag(tag) != null && ((DialogFragment) fm.findFragmentByTag(tag)).getDialog() != null);
        Dialog dialogo = ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
        return dialogo.findViewById(id);
    }

    /** Calls that fail once their screen or dialog was left show nothing and crash nothing. */
    @Test
    public void falhasDepoisDeSairNaoDerrubamOApp() throws Exception {
        Produto produto = new Produto();
        produto.setCodigo("101");
        produto.setTemAdicionais(true);
        View vendedores, cardapio, adicionais, adicionar;
        ComandasAbertasFragment comandas;
        EntregasPendentesFragment entregas;
        // On the loopback address, connections queue in the backlog of 50 but never get a reply.
        try (ServerSocket mudo = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Only ServicesClient is redirected here; the "host" preference keeps the base class's
            // URL.
            ServicesClient.setBaseUrl("http://127.0.0.1:" + mudo.getLocalPort() + "/VB060/Mesas");
            ActivityController<MainActivity> controller = controlar(MainActivity.class, null);
            FragmentManager fm = controller.get().getSupportFragmentManager();
            BottomNavigationView navegacao = controller.get().findViewById(R.id.bottom_navigation);
            // The fragments and views are captured while the activity is alive, because the final
            // check runs after it is destroyed.
            comandas = (ComandasAbertasFragment) fm.findFragmentByTag("comandas");
            vendedores = mostrar(fm, "vendedor", R.id.progressBar);
            navegacao.setSelectedItemId(R.id.navigation_cardapio);
            esperar(() -> fm.findFragmentByTag("cardapio") != null);
            cardapio = ((CardapioFragment) fm.findFragmentByTag("cardapio")).progressBar;
            navegacao.setSelectedItemId(R.id.navigation_pendentes);
            esperar(() -> fm.findFragmentByTag("pendentes") != null);
            entregas = (EntregasPendentesFragment) fm.findFragmentByTag("pendentes");
            // Both dialogs are shown by hand with codes that start their own add-on requests.
            AdicionaisDialogFragment.newInstance("101").show(fm, "adicionais");
            adicionais = mostrar(fm, "adicionais", R.id.progressBar);
            AdicionarProdutoDialogFragment.newInstance(produto).show(fm, "adicionar");
            adicionar = mostrar(fm, "adicionar", R.id.lstAdicionais);
            // The activity is destroyed inside the try block, so it is gone before the socket
            // closes and the pending calls fail.
            controller.pause().stop().destroy();
        }
        // Every progress bar must end GONE and the pull-to-refresh must stop, while the
        // add-product dialog's add-on list stays VISIBLE.
        esperar(() -> comandas.progressBar.getVisibility() == View.GONE && vendedores.getVisibility() == View.GONE
                && cardapio.getVisibility() == View.GONE && !entregas.swipeRefreshLayout.isRefreshing()
                && adicionais.getVisibility() == View.GONE && adicionar.getVisibility() == View.VISIBLE);
    }
}
