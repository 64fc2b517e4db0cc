/*
 * Robolectric tests of ComandasAbertasFragment, the open-tables list in MainActivity: listing and
 * search, empty and error states, the polling thread that follows changes made elsewhere, the
 * open-table dialog, lifecycle restarts and the context-menu delete. Tests seed and delete tables
 * with the inherited abrirMesa and excluirMesa. They open the screen with abrirComandas, which
 * stores the ActivityController so lifecycle steps can be driven, and read the rows back through
 * numeros. pesquisar is static because CardapioTest, ConsumoTest and EntregasTest call it too.
 */
package net.lanbelio.mesas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import net.lanbelio.mesas.models.LerMesasAbertasResponse;
import net.lanbelio.mesas.models.Mesa;
import net.lanbelio.mesas.rest.MesasServices;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ComandasTest extends MesasTestBase {

    /**
     * Set by abrirComandas so a test can pause, stop, restart or recreate the same MainActivity;
     * main holds its activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** MainActivity with seller 1 (every permission) and its tables list loaded. */
    private ComandasAbertasFragment abrirComandas() {
        MesasApplication.getInstance().setVendedor(vendedor(1));
        controller = controlar(MainActivity.class, null);
        main = controller.get();
        ComandasAbertasFragment fragment = (ComandasAbertasFragment) main.getSupportFragmentManager().findFragmentByTag("comandas");
        // A non-null atualizarThread is taken as the sign that the fragment has started polling.
        esperar(() -> fragment.atualizarThread != null);
        return fragment;
    }

    /**
     * Builds each row with the adapter's getView and a null convertView rather than reading
     * visible children, so rows off-screen count too. The txtNumero texts come back in adapter
     * order.
     */
    static List<String> numeros(ListView lista) {
        List<String> numeros = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View linha = lista.getAdapter().getView(i, null, lista);
            numeros.add(((TextView) linha.findViewById(R.id.txtNumero)).getText().toString());
        }
        return numeros;
    }

    /**
     * Sets the query on the toolbar's SearchView without submitting it (false), so only the
     * text-change path runs. Works for any activity whose toolbar menu has action_search.
     */
    static void pesquisar(Activity main, String texto) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(texto, false);
        // The condition is already true; callers read the filtered rows as soon as this returns.
        esperar(() -> true);
    }

    /**
     * Long-presses the first visible child, which under a search is the first match, then clicks
     * context item 1, the delete entry as excluiAMesaDaLinhaTocada uses it.
     */
    private void excluirPrimeiraLinha(ComandasAbertasFragment fragment) {
        fragment.lstMesas.showContextMenuForChild(fragment.lstMesas.getChildAt(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    }

    private AlertDialog abrirDialogoDeMesa(String numero) {
        // The current fragment under "abrir", if any, is kept so the wait below sees a newly shown
        // dialog even when an earlier one is still under that tag.
        DialogFragment anterior = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("abrir");
        main.findViewById(R.id.btnAbrirMesa).performClick();
        esperar(() -> main.getSupportFragmentManager().findFragmentByTag("abrir") != anterior);
        AlertDialog dialogo = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("abrir")).getDialog();
        ((EditText) dialogo.findViewById(R.id.txtNumero)).setText(numero);
        // The dialog is returned after OK is pressed, so the caller can check the field error or
        // whether the dialog stayed open.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialogo;
    }

    /** The open tables are listed and searched by number, name or notes. */
    @Test
    public void listaEPesquisaAsMesasAbertas() {
        // Tables 3, 5 and 12, one with a name, one with notes and one with neither; the list keeps
        // that order.
        abrirMesa(3, "Ana", "");
        abrirMesa(5, "", "janela");
        abrirMesa(12, "", "");
        ComandasAbertasFragment fragment = abrirComandas();
        assertEquals(List.of("3", "5", "12"), numeros(fragment.lstMesas));
        assertEquals(View.GONE, fragment.noResults.getVisibility());

        // "Janela" with a capital still finds table 5, whose notes read "janela", so the search
        // covers notes and ignores case.
        pesquisar(main, "Janela");
        assertEquals(List.of("5"), numeros(fragment.lstMesas));
        pesquisar(main, "");
        assertEquals(3, fragment.lstMesas.getAdapter().getCount());
    }

    /** No tables shows the empty state; an unreachable server shows the error dialog. */
    @Test
    public void mostraVazioEErro() {
        ComandasAbertasFragment fragment = abrirComandas();
        assertEquals(View.VISIBLE, fragment.noResults.getVisibility());

        // With the server stopped, a full stop and restart of the activity makes it ask again.
        // That request fails and must show the communication error dialog.
        servidor.parar();
        controller.pause().stop().restart().start().resume();
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Não foi possível comunicar-se com o servidor.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The polling thread adds tables opened elsewhere and drops deleted ones, without duplicates. */
    @Test
    public void atualizaPorEventos() {
        Mesa tres = abrirMesa(3, "", "");
        ComandasAbertasFragment fragment = abrirComandas();
        // Table 9, opened through the dialog, must appear after table 3.
        abrirDialogoDeMesa("9");
        esperar(() -> numeros(fragment.lstMesas).equals(List.of("3", "9")));

        // Table 7 is opened and table 3 deleted outside the screen, so only the polling thread can
        // turn the list into 9 then 7. The exact-equality check also rules out a repeated 9.
        abrirMesa(7, "", "");
        excluirMesa(tres);
        esperar(() -> numeros(fragment.lstMesas).equals(List.of("9", "7")));
    }

    /** The number is required, people default to 1, a taken number is refused, the new table opens. */
    @Test
    public void abreMesa() {
        ComandasAbertasFragment fragment = abrirComandas();
        // An empty number is refused with an error on the field.
        AlertDialog dialogo = abrirDialogoDeMesa("");
        assertEquals("Número inválido.", ((EditText) dialogo.findViewById(R.id.txtNumero)).getError().toString());

        ((EditText) dialogo.findViewById(R.id.txtNumero)).setText("7");
        // Number 7 is accepted and ConsumoActivity starts with MesaNumero 7 and the MesaCodigo the
        // server assigned. The server then reports 1 person, since the dialog's people field was
        // never filled.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent consumo = shadowOf(main).getNextStartedActivity();
        assertEquals(ConsumoActivity.class.getName(), consumo.getComponent().getClassName());
        assertEquals(7, consumo.getIntExtra("MesaNumero", 0));
        assertEquals(List.of("7"), numeros(fragment.lstMesas));
        LerMesasAbertasResponse abertas = chamar(MesasServices::lerMesasAbertas);
        assertEquals(1, abertas.getMesas().get(0).getPessoas());
        assertEquals(consumo.getIntExtra("MesaCodigo", 0), abertas.getMesas().get(0).getCodigo());

        // Number 7 is taken now, so a toast refuses it and the dialog stays open for another try.
        AlertDialog outro = abrirDialogoDeMesa("7");
        esperar(() -> "A mesa 7 já está aberta.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(outro.isShowing());

        // The server answers only after the screen has stopped.
        synchronized (servidor) {
            ((EditText) outro.findViewById(R.id.txtNumero)).setText("8");
            outro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            controller.pause().stop();
        }
        // Once the lock is released, the reply lands on a stopped screen; table 8 must still reach
        // the list and the dialog must close.
        esperar(() -> numeros(fragment.lstMesas).contains("8"));
        assertFalse(outro.isShowing());
    }

    /** A resume without a stop leaves one polling thread; a recreated activity keeps one list. */
    @Test
    public void retomadaERecriacaoNaoDuplicam() throws Exception {
        ComandasAbertasFragment fragment = abrirComandas();
        // The first polling thread is kept. A pause and resume without a stop must start a
        // replacement.
        Thread primeira = fragment.atualizarThread;
        controller.pause().resume();
        esperar(() -> fragment.atualizarThread != primeira);
        // The old thread is interrupted by hand and joined for up to 3000 ms; it must be dead
        // after that.
        primeira.interrupt();
        primeira.join(3000);
        assertFalse(primeira.isAlive());

        // recreate restores fragments from saved state; exactly one ComandasAbertasFragment must
        // exist afterwards, not a restored one plus a newly added one.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ComandasAbertasFragment).count());
    }

    /** "Excluir" deletes the touched row's table, also while a search is on; a refusal is shown. */
    @Test
    public void excluiAMesaDaLinhaTocada() {
        abrirMesa(3, "Ana", "");
        Mesa cinco = abrirMesa(5, "", "");
        Mesa oito = abrirMesa(8, "", "varanda");
        ComandasAbertasFragment fragment = abrirComandas();

        // Searching "8" leaves only table 8 visible, so the first row is 8 and not 3. The delete
        // must hit table 8's code, leaving two tables on the server.
        pesquisar(main, "8");
        excluirPrimeiraLinha(fragment);
        esperar(() -> fragment.lstMesas.getAdapter().getCount() == 0);
        LerMesasAbertasResponse abertas = chamar(MesasServices::lerMesasAbertas);
        assertEquals(2, abertas.getMesas().size());
        assertTrue(abertas.getMesas().stream().noneMatch(m -> m.getCodigo() == oito.getCodigo()));

        // Table 5 is deleted on the server first, so the delete from the screen is refused with
        // "Mesa não encontrada." and row 5 stays.
        excluirMesa(cinco);
        pesquisar(main, "5");
        excluirPrimeiraLinha(fragment);
        esperar(() -> "Mesa não encontrada.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("5"), numeros(fragment.lstMesas));
    }
}
