package net.lanbelio.mesas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;


import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import net.lanbelio.mesas.models.EntregaPendente;
import net.lanbelio.mesas.models.Mesa;
import net.lanbelio.mesas.rest.MesasServices;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EntregasTest extends MesasTestBase {

    private static List<String> rotulos(EntregasPendentesFragment fragment) {
        List<String> rotulos = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            // Rows are read through linha by adapter position; each label joins the three texts
            // with single spaces.
            View linha = linha(fragment.lstEntregas, i);
            rotulos.add(((TextView) linha.findViewById(R.id.txtTipo)).getText() + " "
                    + ((TextView) linha.findViewById(R.id.txtNumero)).getText() + " "
                    + ((TextView) linha.findViewById(R.id.txtTempoDecorrido)).getText());
        }
        return rotulos;
    }

    /** Pending orders of every kind with their age, "only mine", search, one tick and "Entregar todos". */
    @Test
    public void entregasPendentes() {
        Mesa mesa = abrirMesa(6, "", "");
        // Two items in order 1 of table 6, the only pending order the test creates; it shows as
        // "MESA 6/1 Agora".
        salvarConsumo(mesa, item("201", "Refrigerante lata", 6f, 1f, 1), item("203", "Cerveja long neck", 12f, 1f, 1));
        MesasApplication.getInstance().setVendedor(vendedor(3));
        MainActivity main = abrir(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_pendentes);
        esperar(() -> main.getSupportFragmentManager().findFragmentByTag("pendentes") != null);
        EntregasPendentesFragment fragment = (EntregasPendentesFragment) main.getSupportFragmentManager().findFragmentByTag("pendentes");
        esperar(() -> fragment.adapter.getItemCount() == 4);

        // The oldest order comes first: 1h 15min, then 25min, 10min and now.
        assertEquals(List.of("DELIVERY 7/1 Há 1h e 15min", "PEDIDO 12/1 Há 25min", "DELIVERY 7/2 Há 10min", "MESA 6/1 Agora"),
                rotulos(fragment));

        // "Only mine" leaves just PEDIDO 12/1 for seller 3.
        fragment.chkMostrarSomenteMeus.setChecked(true);
        assertEquals(List.of("PEDIDO 12/1 Há 25min"), rotulos(fragment));
        fragment.chkMostrarSomenteMeus.setChecked(false);
        // "pudim" matches an item of DELIVERY 7/2, so the search looks inside the items, not only
        // at the labels.
        ComandasTest.pesquisar(main, "pudim");
        assertEquals(List.of("DELIVERY 7/2 Há 10min"), rotulos(fragment));
        ComandasTest.pesquisar(main, "");

        // Row 3 is table 6; the first row of its inner item list holds the soda's checkbox.
        View linhaMesa = linha(fragment.lstEntregas, 3);
        CheckBox refrigerante = (CheckBox) linha(linhaMesa.findViewById(R.id.lstItens), 0).findViewById(R.id.chkItem);
        refrigerante.setChecked(true);
        // An empty syncing set is taken as the tick having reached the server, which now reports
        // the first item delivered.
        esperar(() -> fragment.adapter.getSyncingItems().isEmpty());
        assertTrue(lerConsumo(mesa).get(0).isEntregue());

        linhaMesa.findViewById(R.id.btnEntregarTodos).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> fragment.adapter.getItemCount() == 3);
        assertTrue(lerConsumo(mesa).get(1).isEntregue());
        // Toggling the switch on and off filters again and must not bring the delivered row back.
        fragment.chkMostrarSomenteMeus.setChecked(true);
        fragment.chkMostrarSomenteMeus.setChecked(false);
        assertEquals(3, fragment.adapter.getItemCount());

        fragment.onRefresh();
        esperar(() -> !fragment.swipeRefreshLayout.isRefreshing());
        List<EntregaPendente> pendentes = chamar(MesasServices::lerEntregasPendentes);
        assertEquals(3, pendentes.size());
        assertEquals(3, fragment.adapter.getItemCount());
        assertEquals(View.GONE, linha(fragment.lstEntregas, 1).findViewById(R.id.btnEntregarTodos).getVisibility());
    }
}
