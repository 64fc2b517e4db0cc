/*
 * Robolectric tests of the menu. mostraOCardapio drives CardapioFragment inside MainActivity on a
 * 400dp-tall screen, through its group tabs, search and add-ons dialog. produtosMostramProgresso
 * checks which of ProdutosActivity's progress bar and content is visible, first against a socket
 * that never answers and then against the inherited servidor. Screens are reached through the
 * inherited helpers abrir, esperar, linha and texto. The second test points ServicesClient at each
 * URL before it opens the screen.
 */
package net.lanbelio.mesas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.net.InetAddress;
import java.net.ServerSocket;

import net.lanbelio.mesas.rest.ServicesClient;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class CardapioTest extends MesasTestBase {

    /**
     * Products under group tabs that follow the scroll, search, "A partir de", and the add-ons of a product.
     * On this short screen the last group does not fit whole, and reaching the bottom must stay there.
     */
    @Test
    @Config(qualifiers = "h400dp")
    public void mostraOCardapio() {
        MesasApplication.getInstance().setVendedor(vendedor(1));
        MainActivity main = abrir(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_cardapio);
        // Selecting the tab only requests the fragment, and a fragment transaction may not have
        // run yet, so the test polls for the tag "cardapio".
        esperar(() -> main.getSupportFragmentManager().findFragmentByTag("cardapio") != null);
        CardapioFragment fragment = (CardapioFragment) main.getSupportFragmentManager().findFragmentByTag("cardapio");
        // The test treats a non-null adapter as the sign that the products have loaded.
        esperar(() -> fragment.lstProdutosAdapter != null);

        // The 12 rows include group names as well as products: row 0's description is "Lanches",
        // row 4 shows a "from" price and row 6 a plain R$ 6.00.
        assertEquals(3, fragment.tabs.getTabCount());
        assertEquals("Bebidas", fragment.tabs.getTabAt(1).getText());
        assertEquals(12, fragment.lstProdutosAdapter.getItemCount());
        assertEquals("Lanches", texto(linha(fragment.lstProdutos, 0), R.id.txtDescricao));
        assertEquals("A partir de R$ 32.00", texto(linha(fragment.lstProdutos, 4), R.id.txtPreco));
        assertEquals("R$ 6.00", texto(linha(fragment.lstProdutos, 6), R.id.txtPreco));

        // Fetching row 11, the last of 12, brings the list to its end. The selected tab must then
        // have followed to the third group (index 2), and the list must not scroll further down.
        linha(fragment.lstProdutos, 11);
        assertEquals(2, fragment.tabs.getSelectedTabPosition());
        assertFalse(fragment.lstProdutos.canScrollVertically(1));

        // An upper-case query still leaves two rows, so the product filter ignores case.
        ComandasTest.pesquisar(main, "SUCO");
        assertEquals(2, fragment.lstProdutosAdapter.getItemCount());
        ComandasTest.pesquisar(main, "");
        assertEquals(12, fragment.lstProdutosAdapter.getItemCount());

        // Tapping row 1's mainLayout opens the add-ons dialog under "fragment_adicionais". Its
        // list gets an adapter later, hence the second wait.
        linha(fragment.lstProdutos, 1).findViewById(R.id.mainLayout).performClick();
        esperar(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_adicionais") != null);
        Dialog adicionais = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_adicionais")).getDialog();
        RecyclerView lista = adicionais.findViewById(R.id.lstAdicionais);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(3, lista.getAdapter().getItemCount());
        assertEquals("Bacon", texto(linha(lista, 0), R.id.txtDescricao));
    }

    /** ProdutosActivity shows progress while the products load, takes a search before, and shows the list after a failure or a success. */
    @Test
    public void produtosMostramProgresso() throws Exception {
        ProdutosActivity produtos;
        // Port 0 lets the system pick a free loopback port. The socket never accepts, so the
        // products request gets no reply and the screen stays loading while the try block keeps it
        // open.
        try (ServerSocket mudo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ServicesClient.setBaseUrl("http://127.0.0.1:" + mudo.getLocalPort() + "/VB060/Mesas");
            produtos = abrir(ProdutosActivity.class);
            assertEquals(View.VISIBLE, produtos.progressBar.getVisibility());
            assertEquals(View.GONE, produtos.content.getVisibility());
            // The search is typed while the load is still pending.
            ComandasTest.pesquisar(produtos, "suco");
        }
        // Leaving the try closes the socket, so the pending request fails. Even on that failure
        // the progress bar must hide and the content show.
        ProdutosActivity falhou = produtos;
        esperar(() -> falhou.progressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, falhou.content.getVisibility());

        // Pointed back at the inherited servidor, a new ProdutosActivity loads for real. Once its
        // adapter exists, the progress bar must be gone and the content visible.
        ServicesClient.setBaseUrl(servidor.getUrl());
        ProdutosActivity carregou = abrir(ProdutosActivity.class);
        esperar(() -> carregou.lstProdutosAdapter != null);
        assertEquals(View.GONE, carregou.progressBar.getVisibility());
        assertEquals(View.VISIBLE, carregou.content.getVisibility());
    }
}
