/*
 * Splash screen that points the REST client at the host stored in the default shared preferences
 * and calls the server's inicializar service. On success it waits SPLASH_TIME_OUT milliseconds,
 * opens MainActivity and finishes. On failure it shows the error as a toast and opens
 * ConfigurarDialogFragment; if the dialog reports a configuration the whole process repeats,
 * otherwise the activity finishes.
 */
package net.lanbelio.mesas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.lanbelio.mesas.dialogs.ConfigurarDialogFragment;
import net.lanbelio.mesas.models.ServiceException;
import net.lanbelio.mesas.rest.MesasServices;
import net.lanbelio.mesas.rest.ServicesClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds between a successful call and leaving the splash screen; 1000 is one
     * second.
     */
    private static int SPLASH_TIME_OUT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        inicializar();
    }

    private void inicializar() {
        // The host preference is read again on every call, so a retry after the configuration
        // dialog uses whatever value is stored at that point.
        ServicesClient.setBaseUrl(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("host", "http://server:8000/VB060/Mesas"));
        MesasServices services = ServicesClient.create(MesasServices.class);
        services.inicializar(new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(i);
                        // Finishing removes the splash from the back stack, so pressing back in
                        // MainActivity does not return here.
                        finish();
                    }
                }, SPLASH_TIME_OUT);
            }

            @Override
            public void failure(RetrofitError error) {
                String message;
                // A 400 response carries a ServiceException body whose message is shown; anything
                // else, including no response, gets the generic message.
                if (error.getResponse() != null && error.getResponse().getStatus() == 400) {
                    ServiceException serviceException = (ServiceException) error.getBodyAs(ServiceException.class);
                    message = serviceException.getMessage();
                } else {
                    message = "Não foi possível comunicar-se com o servidor.";
                }
                Toast.makeText(SplashActivity.this, message, Toast.LENGTH_LONG).show();
                ConfigurarDialogFragment dialog = new ConfigurarDialogFragment();
                dialog.setDialogClosedListener(new ConfigurarDialogFragment.OnDialogClosedListener() {
                    @Override
                    public void onDialogClosed(boolean configured) {
                        if (configured) {
                            // Retrying calls inicializar again, so the user can go through the
                            // fail, configure, retry cycle as many times as needed.
                            inicializar();
                        } else {
                            finish();
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "configurar");
            }
        });
    }
}
