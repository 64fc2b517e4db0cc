/*
 * Bottom sheet that asks a seller for a password, sends it to the server and hands the
 * authenticated seller back to a listener. newInstance sets the mode. Given a seller, it is a
 * login, and the result goes to the hosting activity with the remember switch state and the typed
 * password. Given null, it asks for elevated privileges, and the result goes to the listener set
 * with setOnElevatePrivilegesListener. The keyboard's done action starts the request, and
 * setIsFetching swaps the form for a progress bar until the callback arrives. The sheet then
 * closes on success, or shows a toast and refocuses the password on failure.
 */
package net.lanbelio.mesas.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import net.lanbelio.mesas.R;
import net.lanbelio.mesas.models.AutenticarVendedorRequest;
import net.lanbelio.mesas.models.ServiceException;
import net.lanbelio.mesas.models.Vendedor;
import net.lanbelio.mesas.rest.MesasServices;
import net.lanbelio.mesas.rest.ServicesClient;

import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AutenticarVendedorDialogFragment extends BottomSheetDialogFragment {
    OnAutenticarVendedorListener mListener;
    View content;
    TextView txtSenha;
    Button btnCancelar;
    ProgressBar progressBar;
    SwitchCompat switchLembrar;

    /**
     * Read from the arguments in onCreate: false when a seller was given, true otherwise. It
     * decides whether the remember switch is shown and which listener receives the result.
     */
    private Boolean elevate;
    private OnElevatePrivilegesListener onElevatePrivilegesListener;

    private static final String ARG_VENDEDOR = "vendedor";
    private static final String ARG_ELEVATE = "elevate";
    private boolean isFetching = false;

    Vendedor vendedor;

    public void setOnElevatePrivilegesListener(OnElevatePrivilegesListener onElevatePrivilegesListener) {
        this.onElevatePrivilegesListener = onElevatePrivilegesListener;
    }

    /**
     * Hides the form with INVISIBLE rather than GONE, so the sheet keeps its height while the
     * progress bar shows. Before onCreateView has run, content is null and only the flag changes.
     */
    private void setIsFetching(boolean isFetching) {
        this.isFetching = isFetching;
        if (content != null) {
            if (isFetching) {
                content.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public AutenticarVendedorDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Example: newInstance(null) stores only elevate=true and no seller, so there is no seller
     * code to put in the request later.
     */
    public static AutenticarVendedorDialogFragment newInstance(Vendedor vendedor) {
        AutenticarVendedorDialogFragment fragment = new AutenticarVendedorDialogFragment();
        Bundle args = new Bundle();
        if (vendedor != null) {
            args.putParcelable(ARG_VENDEDOR, Parcels.wrap(vendedor));
            args.putBoolean(ARG_ELEVATE, false);
        } else {
            args.putBoolean(ARG_ELEVATE, true);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken from the activity, not from the context argument. If the activity
        // does not implement the interface, the exception is dropped and mListener stays null.
        try {
            mListener = (OnAutenticarVendedorListener) getActivity();
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            vendedor = Parcels.unwrap(getArguments().getParcelable(ARG_VENDEDOR));
            elevate = getArguments().getBoolean(ARG_ELEVATE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Asks for the soft keyboard to be shown as soon as the sheet opens, so the password
            // can be typed straight away.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_autenticar_vendedor, null);

        content = view.findViewById(R.id.content);
        txtSenha = view.findViewById(R.id.txtSenha);
        btnCancelar = view.findViewById(R.id.btnCancelar);
        progressBar = view.findViewById(R.id.progressBar);
        switchLembrar = view.findViewById(R.id.switchLembrar);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        txtSenha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the done action submits. Returning true consumes it, and any other action
                // goes on to the default handling.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    autenticarVendedor();
                    return true;
                }
                return false;
            }
        });

        // INVISIBLE keeps the switch's space in the layout. In elevation mode the switch state is
        // never passed to a listener.
        if (elevate) {
            switchLembrar.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void autenticarVendedor() {
        setIsFetching(true);

        MesasServices services = ServicesClient.create(MesasServices.class);

        final AutenticarVendedorRequest request = new AutenticarVendedorRequest();
        // In login mode the seller's code goes with the password. The password is whatever is in
        // the field, possibly empty.
        if (vendedor != null) {
            request.setCodigo(vendedor.getCodigo());
        }
        request.setSenha(txtSenha.getText().toString());

        services.autenticarVendedor(request, new Callback<Vendedor>() {
            @Override
            public void success(Vendedor vendedor, Response response) {
                setIsFetching(false);
                if (!elevate) {
                    mListener.onVendedorAutenticado(vendedor, switchLembrar.isChecked(), request.getSenha());
                } else if (onElevatePrivilegesListener != null) {
                    onElevatePrivilegesListener.onElevatePrivileges(vendedor);
                }
                dismiss();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                setIsFetching(false);

                String mensagem = null;

                // Only a 400 response is read as a ServiceException body whose message is shown.
                // Any other status, or no response at all such as a network failure, gets the
                // fixed message.
                if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 400) {
                    ServiceException exception = (ServiceException) retrofitError.getBodyAs(ServiceException.class);
                    mensagem = exception.getMessage();
                } else {
                    mensagem = "Não foi possível comunicar-se com o servidor.";
                }

                // A screen that was left has no activity to show the error in.
                if (getContext() == null) {
                    return;
                }

                Toast.makeText(getContext(), mensagem, Toast.LENGTH_LONG).show();

                // Focus returns to the password so the user can correct it and submit again.
                txtSenha.requestFocus();
            }
        });
    }

    public interface OnElevatePrivilegesListener {
        void onElevatePrivileges(Vendedor vendedor);
    }

    public interface OnAutenticarVendedorListener {
        /**
         * remember carries the state of the remember switch.
         */
        void onVendedorAutenticado(Vendedor vendedor, boolean remember, String senha);
    }
}
