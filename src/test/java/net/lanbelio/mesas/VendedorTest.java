/*
 * Tests choosing and forgetting the current seller kept by MesasApplication. Sellers are picked
 * from the dialog tagged "vendedor", and a password is entered in the dialog tagged "autenticar".
 * The choice is stored in the "user" and "password" preferences, and what happens when the app
 * goes to the background depends on those preferences and on the application's flags. The tests
 * rely on the three sellers seeded by the base class's server: 1 and 2 with passwords, 3 without.
 */
package net.lanbelio.mesas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import net.lanbelio.mesas.models.Permissao;
import net.lanbelio.mesas.models.Vendedor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VendedorTest extends MesasTestBase {

    /**
     * Waits for the dialog fragment under the tag and returns its dialog.
     */
    private static Dialog dialogo(MainActivity main, String tag) {
        esperar(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static RecyclerView vendedores(MainActivity main) {
        RecyclerView lista = dialogo(main, "vendedor").findViewById(R.id.lstVendedores);
        // Waiting for position 2 means all three seeded sellers have been bound.
        esperar(() -> lista.getAdapter() != null && lista.findViewHolderForAdapterPosition(2) != null);
        return lista;
    }

    private static void senha(Dialog autenticar, String senha) {
        TextView txtSenha = autenticar.findViewById(R.id.txtSenha);
        txtSenha.setText(senha);
        // IME_ACTION_DONE submits the password the way the keyboard's done key would.
        txtSenha.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String texto(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The sellers come in coloured circles; one without a password is set at once and remembered. */
    @Test
    public void selecionaVendedorSemSenha() {
        MainActivity main = abrir(MainActivity.class);
        assertEquals("Vendedor não informado", texto(main, R.id.txtVendedor));
        RecyclerView lista = vendedores(main);
        assertEquals(3, lista.getAdapter().getItemCount());
        RecyclerView.ViewHolder carla = lista.findViewHolderForAdapterPosition(2);
        assertEquals("Carla Mendes", ((TextView) carla.itemView.findViewById(R.id.txtNome)).getText().toString());
        assertNotNull(carla.itemView.findViewById(R.id.imageView).getBackground());

        carla.itemView.performClick();
        // A condition that is already true still makes esperar run the main looper once, so the
        // work posted by the click completes.
        esperar(() -> true);
        assertEquals(3, MesasApplication.getInstance().getVendedor().getCodigo());
        assertEquals("Carla Mendes", texto(main, R.id.txtVendedor));
        assertEquals("Sair", texto(main, R.id.btnLimparVendedor));
        // "user" keeps the chosen seller's code.
        assertEquals(3, prefs().getInt("user", 0));
    }

    /** A wrong password shows the server's message; the right one, remembered, logs in again on the next start. */
    @Test
    public void autenticaVendedorELembra() {
        MainActivity main = abrir(MainActivity.class);
        // Position 1 is seller 2, Bruno Lima, whose password is 4321.
        vendedores(main).findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog autenticar = dialogo(main, "autenticar");

        senha(autenticar, "errada");
        esperar(() -> "Senha inválida.".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected password must leave no seller set.
        assertNull(MesasApplication.getInstance().getVendedor());

        ((SwitchCompat) autenticar.findViewById(R.id.switchLembrar)).setChecked(true);
        senha(autenticar, "4321");
        esperar(() -> MesasApplication.getInstance().getVendedor() != null);
        assertEquals("Bruno Lima", texto(main, R.id.txtVendedor));
        assertEquals("Sair", texto(main, R.id.btnLimparVendedor));
        assertEquals(2, prefs().getInt("user", 0));
        assertEquals("4321", prefs().getString("password", ""));

        // Clearing the seller in the application makes the next MainActivity start without one, so
        // it must log in again from the remembered "user" and "password" preferences, without
        // showing the seller dialog.
        MesasApplication.getInstance().setVendedor(null);
        MainActivity outra = abrir(MainActivity.class);
        esperar(() -> MesasApplication.getInstance().getVendedor() != null);
        assertEquals("Bruno Lima", texto(outra, R.id.txtVendedor));
        assertNull(outra.getSupportFragmentManager().findFragmentByTag("vendedor"));
    }

    /** "Sair" clears the seller and the stored login, then asks for a seller again. */
    @Test
    public void saiDoVendedor() {
        // Starts the test already logged in as seller 2, with the login remembered.
        MesasApplication.getInstance().setVendedor(vendedor(2));
        prefs().edit().putInt("user", 2).putString("password", "4321").commit();
        MainActivity main = abrir(MainActivity.class);

        main.findViewById(R.id.btnLimparVendedor).performClick();
        assertNull(MesasApplication.getInstance().getVendedor());
        // The defaults -1 and null differ from the expected 0 and "", so these asserts prove the
        // values were written rather than removed.
        assertEquals(0, prefs().getInt("user", -1));
        assertEquals("", prefs().getString("password", null));
        assertEquals("Selecionar", texto(main, R.id.btnLimparVendedor));
        assertNotNull(dialogo(main, "vendedor"));
    }

    /** Going to background forgets the seller, unless remembered, with unsaved changes or while adding. */
    @Test
    public void esqueceVendedorEmSegundoPlano() {
        // Registers ProcessLifecycleOwner, which turns pausing the only activity into a
        // process-level stop event; that stop is reported only after a short delay, hence the
        // one-second idles below.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Vendedor ana = vendedor(1);
        MesasApplication app = MesasApplication.getInstance();
        app.setVendedor(ana);
        ActivityController<MainActivity> controller = controlar(MainActivity.class, null);

        // Each case alone must keep the seller through a trip to the background: a remembered
        // login, unsaved changes, or an item being added.
        Runnable[] casos = {
                () -> prefs().edit().putInt("user", 1).commit(),
                () -> app.setHasChanged(true),
                () -> app.setAdding(true),
        };
        for (Runnable caso : casos) {
            caso.run();
            controller.pause();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertSame(ana, app.getVendedor());
            // Clears all three conditions and resumes before the next case, so each case is tested
            // on its own.
            prefs().edit().putInt("user", 0).commit();
            app.setHasChanged(false);
            app.setAdding(false);
            controller.resume();
        }

        // With none of the conditions set, going to the background clears the seller.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(app.getVendedor());
    }

    /** A seller without the permission borrows another seller's; a password without it is refused. */
    @Test
    public void elevaPermissao() {
        MesasApplication app = MesasApplication.getInstance();
        app.setVendedor(vendedor(2));
        MainActivity main = abrir(MainActivity.class);
        AtomicReference<Vendedor> executou = new AtomicReference<>();

        // First pass: "4321" is seller 2's own password, and seller 2 lacks EXCLUIR_MESA, so it is
        // refused. Second pass: "1234" is seller 1's, and seller 1 has every permission, so the
        // action runs with seller 1.
        for (String senha : new String[]{"4321", "1234"}) {
            app.executeWithPermission(Permissao.EXCLUIR_MESA, main, executou::set);
            AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
            // Compares exact classes, so a subclass of AlertDialog would fail this check.
            assertEquals(AlertDialog.class, aviso.getClass());
            Button informar = aviso.getButton(AlertDialog.BUTTON_POSITIVE);
            informar.performClick();
            Dialog autenticar = dialogo(main, "autenticar");
            senha(autenticar, senha);
            esperar(() -> !autenticar.isShowing());
        }
        assertEquals(1, executou.get().getCodigo());
        assertEquals("Você não tem permissão para executar esta ação.", ShadowToast.getTextOfLatestToast());

        executou.set(null);
        // Seller 2 holds LANCAR_CONSUMO, so the action runs at once with seller 2 and no dialog is
        // shown.
        app.executeWithPermission(Permissao.LANCAR_CONSUMO, main, executou::set);
        assertEquals(2, executou.get().getCodigo());
    }
}
