/*
 * Holds process-wide state reached through the static `getInstance`: the logged-in seller and two
 * flags. When the whole app goes to the background, it forgets the seller unless the login was
 * remembered or either flag is set. `executeWithPermission` runs an action with the current seller
 * when that seller has the permission. Otherwise it asks for the password of a seller who does,
 * and runs the action with that seller instead.
 */
package net.lanbelio.mesas;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import net.lanbelio.mesas.dialogs.AutenticarVendedorDialogFragment;
import net.lanbelio.mesas.models.Permissao;
import net.lanbelio.mesas.models.Vendedor;

public class MesasApplication extends MultiDexApplication implements LifecycleObserver {
    /**
     * Assigned in `onCreate`, so `getInstance` returns null if called before the application has
     * been created.
     */
    private static MesasApplication instance;

    public static MesasApplication getInstance() {
        return instance;
    }

    /**
     * Null means no seller is logged in. The activity and fragments check this before acting on
     * the server.
     */
    public Vendedor vendedor;

    public Vendedor getVendedor() {
        return vendedor;
    }
    public void setVendedor(Vendedor vendedor) {
        this.vendedor = vendedor;
    }

    /**
     * In the shown code, `hasChanged` and `isAdding` are only read in `onAppPause`, where either
     * one being true keeps the seller across a background transition.
     */
    public boolean hasChanged = false;

    public boolean getHasChanged() {
        return hasChanged;
    }
    public void setHasChanged(boolean hasChanged) {
        this.hasChanged = hasChanged;
    }

    public boolean isAdding = false;

    public boolean isAdding() {
        return isAdding;
    }
    public void setAdding(boolean adding) {
        this.isAdding = adding;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // The process lifecycle reports ON_PAUSE when the app as a whole leaves the foreground,
        // not for each activity change.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onAppPause() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Integer user = prefs.getInt("user", 0);

        // A saved code of 0 means the login was not remembered. With both flags false the seller
        // is cleared, so `MainActivity.onResume` opens the selection dialog on return.
        if (user == 0 && !getHasChanged() && !isAdding()) {
            setVendedor(null);
        }
    }

    public void executeWithPermission(final Permissao permissao, final Activity activity, final PermissionRunnable runnable) {
        if (getVendedor() == null) {
            Toast.makeText(activity, "Vendedor não informado.", Toast.LENGTH_LONG).show();
            return;
        }

        if (!getVendedor().temPermissao(permissao)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Sem permissão")
                    .setMessage("Você não tem permissão para executar esta ação. Informe a senha de um vendedor com permissão para prosseguir.")
                    .setNegativeButton("Desistir", null)
                    .setPositiveButton("Informar senha", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Passing null asks for any seller's password. The authorised seller
                            // is handed only to `runnable`, and the current seller stays unchanged
                            // in this code.
                            AutenticarVendedorDialogFragment fragment = AutenticarVendedorDialogFragment.newInstance(null);
                            fragment.setOnElevatePrivilegesListener(new AutenticarVendedorDialogFragment.OnElevatePrivilegesListener() {
                                @Override
                                public void onElevatePrivileges(Vendedor vendedor) {
                                    // The seller from the password dialog must itself hold the
                                    // permission, or the action does not run.
                                    if (vendedor == null || !vendedor.temPermissao(permissao)) {
                                        Toast.makeText(activity, "Você não tem permissão para executar esta ação.", Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    runnable.run(vendedor);
                                }
                            });
                            // `activity` must be an `AppCompatActivity` for this cast to succeed.
                            fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), "autenticar");
                        }
                    })
                    .show();
        } else {
            runnable.run(getVendedor());
        }
    }
}
