/*
 * Starts the app from its launcher intent under Robolectric and prints its first screen.
 * SplashActivity runs first, and the intent it starts is handed to a controlled MainActivity. The
 * test waits for that activity's open-tables fragment and seller dialog, then prints the server
 * URL, toolbar title, seller, open tables and the sellers listed in the dialog. It asserts
 * nothing.
 */
package net.lanbelio.mesas;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (mvn -B test -Dtest=IniciarApp), kept out of the default run: the
 * stand-in server runs in-process, the "host" preference points at it, and the launcher activity
 * starts as Android would start it. Prints what the screen shows.
 */
public class IniciarApp extends MesasTestBase {

    @Test
    public void iniciar() {
        // getLaunchIntentForPackage resolves the activity the manifest marks as launcher for this
        // package, so SplashActivity is started through that intent.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.lanbelio.mesas");
        SplashActivity splash = controlar(SplashActivity.class, launcher).get();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // take it.
        esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = controlar(MainActivity.class, shadowOf(splash).getNextStartedActivity()).get();
        ComandasAbertasFragment comandas = (ComandasAbertasFragment) main.getSupportFragmentManager().findFragmentByTag("comandas");
        // Waits both for the seller dialog (tag "vendedor") and for the polling thread, so the
        // open tables have started loading.
        esperar(() -> main.getSupportFragmentManager().findFragmentByTag("vendedor") != null && comandas.atualizarThread != null);
        RecyclerView vendedores = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("vendedor"))
                .getDialog().findViewById(R.id.lstVendedores);
        // The seller rows appear only after the dialog's list has been filled.
        esperar(() -> vendedores.getChildCount() > 0);

        System.out.println("Servidor (stand-in): " + servidor.getUrl());
        System.out.println("Tela: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Vendedor: " + ((TextView) main.findViewById(R.id.txtVendedor)).getText()
                + " [" + ((TextView) main.findViewById(R.id.btnLimparVendedor)).getText() + "]");
        ListView mesas = main.findViewById(R.id.lstMesas);
        // When no table is open, the noResults empty-state text is appended in parentheses.
        System.out.println("Mesas abertas: " + mesas.getAdapter().getCount()
                + (mesas.getAdapter().getCount() == 0 ? " (" + ((TextView) main.findViewById(R.id.noResults)).getText() + ")" : ""));
        for (int i = 0; i < mesas.getAdapter().getCount(); i++) {
            // Rows are built with getView and a null convertView, so tables off-screen are printed
            // too.
            TextView numero = mesas.getAdapter().getView(i, null, mesas).findViewById(R.id.txtNumero);
            System.out.println("  Mesa " + numero.getText());
        }
        System.out.println("Diálogo \"Selecionar Vendedor\":");
        for (int i = 0; i < vendedores.getChildCount(); i++) {
            System.out.println("  " + ((TextView) vendedores.getChildAt(i).findViewById(R.id.txtNome)).getText());
        }
    }
}
