/*
 * Hosts the bottom-navigation screens and manages which seller is logged in. On resume, if the
 * application holds no seller, it re-authenticates saved credentials or opens the seller-selection
 * dialog. Selecting a seller leads either to a password dialog or straight to acceptance.
 * Acceptance stores the seller in `MesasApplication` and saves or clears the remembered
 * credentials in the default shared preferences. The "user" and "password" keys are written here
 * and also read by `MesasApplication` on pause.
 */
package net.lanbelio.mesas;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.lanbelio.mesas.dialogs.AutenticarVendedorDialogFragment;
import net.lanbelio.mesas.dialogs.SelecionarVendedorDialogFragment;
import net.lanbelio.mesas.models.AutenticarVendedorRequest;
import net.lanbelio.mesas.models.ServiceException;
import net.lanbelio.mesas.models.Vendedor;
import net.lanbelio.mesas.rest.MesasServices;
import net.lanbelio.mesas.rest.ServicesClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends AppCompatActivity implements SelecionarVendedorDialogFragment.OnVendedorSelecionadoListener, AutenticarVendedorDialogFragment.OnAutenticarVendedorListener {

    private TextView txtVendedor;
    private Button btnLimparVendedor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The toolbar must be the support action bar before any fragment view is created, because
        // `EntregasPendentesFragment` sets its title through `getSupportActionBar`.
        setupToolbar();
        setupComponents();

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A seller already in memory only refreshes the label. Otherwise a saved code above 0 is
        // re-authenticated with the saved password: a stored user of 7 calls
        // `autenticarVendedor(7, savedPassword)`. With no saved code, the label is cleared and the
        // selection dialog is offered.
        if (MesasApplication.getInstance().getVendedor() == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Integer user = prefs.getInt("user", 0);
            if (user > 0) {
                autenticarVendedor(user, prefs.getString("password", ""));
            } else {
                setupVendedor(null);
                showSelecionarVendedorDialog();
            }
        } else {
            setupVendedor(MesasApplication.getInstance().getVendedor());
        }
    }

    public void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    public void setupComponents() {
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each tap builds a fresh fragment instance that replaces the container's content.
                // Returning true marks the tab as selected, while unknown ids return false and
                // leave the selection unchanged.
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        replaceFragment(ComandasAbertasFragment.newInstance(), "comandas");
                        return true;
                    case R.id.navigation_pendentes:
                        replaceFragment(EntregasPendentesFragment.newInstance(), "pendentes");
                        return true;
                    case R.id.navigation_cardapio:
                        replaceFragment(CardapioFragment.newInstance(), "cardapio");
                        return true;
                }

                return false;
            }
        });

        txtVendedor = findViewById(R.id.txtVendedor);
        btnLimparVendedor = findViewById(R.id.btnLimparVendedor);
        btnLimparVendedor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out clears the in-memory seller and the saved credentials, so the next
                // resume shows the selection dialog instead of re-authenticating.
                MesasApplication.getInstance().setVendedor(null);
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("user", 0).putString("password", "").commit();

                setupVendedor(null);

                showSelecionarVendedorDialog();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first screen is added only once. After recreation, the fragment manager restores
     * whichever screen was showing.
     */
    private void showFragment() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, ComandasAbertasFragment.newInstance(), "comandas").commit();
    }

    private void replaceFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag)
                .commit();
    }

    @Override
    public void onVendedorSelecionado(Vendedor vendedor) {
        // A seller with a password goes through the authentication dialog. One without a password
        // is accepted at once, with remember set and an empty password, so the next resume
        // re-authenticates with "".
        if (vendedor.temSenha()) {
            AutenticarVendedorDialogFragment fragment = AutenticarVendedorDialogFragment.newInstance(vendedor);
            fragment.show(getSupportFragmentManager(), "autenticar");
        } else {
            onVendedorAutenticado(vendedor, true, "");
        }
    }

    @Override
    public void onVendedorAutenticado(Vendedor vendedor, boolean remember, String password) {
        MesasApplication.getInstance().setVendedor(vendedor);

        setupVendedor(vendedor);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // Remembering saves the code and password for automatic login on resume. Otherwise both
        // are reset, so the code 0 makes resume ask again.
        if (remember) {
            prefs.edit()
                    .putInt("user", vendedor.getCodigo())
                    .putString("password", password)
                    .commit();
        } else {
            prefs.edit()
                    .putInt("user", 0)
                    .putString("password", "")
                    .commit();
        }
    }

    private void setupVendedor(Vendedor vendedor) {
        if (vendedor != null) {
            txtVendedor.setText(vendedor.getNome());
            btnLimparVendedor.setText("Sair");
        } else {
            txtVendedor.setText("Vendedor não informado");
            btnLimparVendedor.setText("Selecionar");
        }
    }

    private void showSelecionarVendedorDialog() {
        // The dialog only opens when no seller is set and neither the selection dialog
        // ("vendedor") nor the authentication dialog ("autenticar") is already showing. This keeps
        // repeated resumes or failures from stacking dialogs.
        if (MesasApplication.getInstance().getVendedor() == null && getSupportFragmentManager().findFragmentByTag("vendedor") == null && getSupportFragmentManager().findFragmentByTag("autenticar") == null) {
            SelecionarVendedorDialogFragment fragment = SelecionarVendedorDialogFragment.newInstance();
            fragment.show(getSupportFragmentManager(), "vendedor");
        }
    }

    private void autenticarVendedor(int vendedorId, String password) {
        MesasServices services = ServicesClient.create(MesasServices.class);
        AutenticarVendedorRequest parameters = new AutenticarVendedorRequest();
        parameters.setCodigo(vendedorId);
        parameters.setSenha(password);
        // On failure the saved preferences are left as they are. The user sees the server's 400
        // message or the generic text, then gets the selection dialog.
        services.autenticarVendedor(parameters, new Callback<Vendedor>() {
            @Override
            public void success(Vendedor vendedor, Response response) {
                MesasApplication.getInstance().setVendedor(vendedor);

                setupVendedor(vendedor);
            }

            @Override
            public void failure(RetrofitError error) {
                String message = "Não foi possível comunicar-se com o servidor.";
                if (error.getResponse() != null && error.getResponse().getStatus() == 400) {
                    ServiceException exception = (ServiceException) error.getBodyAs(ServiceException.class);
                    message = exception.getMessage();
                }

                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                showSelecionarVendedorDialog();
            }
        });

    }
}
