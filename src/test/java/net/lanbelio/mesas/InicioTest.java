/*
 * Tests how SplashActivity starts the app: it is launched with the package's launcher intent and
 * either opens MainActivity when the saved "host" preference answers, or shows a
 * ConfigurarDialogFragment tagged "configurar" when it does not. The activities are built through
 * the base class's controlar so they are torn down after each test. Each wait goes through
 * esperar, which runs the main looper until the awaited activity or fragment appears.
 */
package net.lanbelio.mesas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import net.lanbelio.mesas.dialogs.ConfigurarDialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorMesas;

public class InicioTest extends MesasTestBase {

    /**
     * Uses the intent the manifest declares for launching the package, so the splash gets the same
     * intent a home screen would give it; the assertion fails if no launcher activity is declared.
     */
    private Intent launcher() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.lanbelio.mesas");
        assertNotNull("launcher activity in the manifest", intent);
        return intent;
    }

    /** The launcher connects to the saved host and opens MainActivity after the splash. */
    @Test
    public void iniciaEConectaAoHostSalvo() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MesasApplication);
        SplashActivity splash = controlar(SplashActivity.class, launcher()).get();

        // Uptime here is the Robolectric looper clock, which esperar advances 20 ms per turn, so
        // the difference measures simulated delay rather than wall time; reaching 1000 means the
        // next activity was posted at least one second after creation.
        long inicio = SystemClock.uptimeMillis();
        esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue("splash shown for SPLASH_TIME_OUT", SystemClock.uptimeMillis() - inicio >= 1000);

        // peekNextStartedActivity inside the wait leaves the intent queued, and
        // getNextStartedActivity consumes it here.
        Intent proxima = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), proxima.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** A failure shows the error and the host dialog; an empty host is refused, Ok saves and retries, Fechar closes. */
    @Test
    public void configuraOServidorQuandoNaoConecta() {
        // Keeps the working server's URL from the base class before the preference is overwritten,
        // so it can be typed into the dialog later.
        String url = servidor.getUrl();
        // Starting on port 0 and stopping at once gives a URL whose server is no longer running,
        // so the splash's first request fails.
        ServidorMesas desligado = ServidorMesas.iniciar(0);
        desligado.parar();
        prefs().edit().putString("host", desligado.getUrl()).commit();

        SplashActivity splash = controlar(SplashActivity.class, launcher()).get();
        esperar(() -> splash.getSupportFragmentManager().findFragmentByTag("configurar") != null);
        assertEquals("Não foi possível comunicar-se com o servidor.", ShadowToast.getTextOfLatestToast());

        ConfigurarDialogFragment dialogo = (ConfigurarDialogFragment) splash.getSupportFragmentManager().findFragmentByTag("configurar");
        AlertDialog alert = (AlertDialog) dialogo.getDialog();
        EditText txtHost = alert.findViewById(R.id.txtHost);
        assertEquals(desligado.getUrl(), txtHost.getText().toString());

        // An empty host must set an error on the field and leave the dialog open instead of
        // dismissing it.
        txtHost.setText("");
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Host inválido.", txtHost.getError().toString());
        assertTrue(alert.isShowing());

        // With a reachable URL, Ok writes it to "host" and the splash retries, which ends in
        // MainActivity.
        txtHost.setText(url);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(url, prefs().getString("host", ""));
        esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Fechar on the same dialog closes the app.
        prefs().edit().putString("host", desligado.getUrl()).commit();
        // A second splash with the dead host again reaches the dialog, this time to test the
        // negative button.
        SplashActivity outra = controlar(SplashActivity.class, launcher()).get();
        esperar(() -> outra.getSupportFragmentManager().findFragmentByTag("configurar") != null);
        AlertDialog fechar = (AlertDialog) ((ConfigurarDialogFragment) outra.getSupportFragmentManager().findFragmentByTag("configurar")).getDialog();
        fechar.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs whatever the click posted before checking that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(outra.isFinishing());
    }
}
