/*
 * Shows a form for opening a table and, once the number is filled in and the ABRIR_MESA permission
 * check supplies a Vendedor, builds a Mesa from the fields and sends it with
 * MesasServices.abrirMesa. The Abrir button gets its own click handler when the dialog is shown,
 * so a click validates first and never closes the dialog by itself. On success the server's codigo
 * is copied into the Mesa, the listener set through setMesaAbertaListener is told, and the dialog
 * closes. On failure a toast shows the error and the form stays open. The EditText fields are
 * bound in onCreateDialog and cleared in onDestroyView.
 */
package net.lanbelio.mesas.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.lanbelio.mesas.MesasApplication;
import net.lanbelio.mesas.PermissionRunnable;
import net.lanbelio.mesas.R;
import net.lanbelio.mesas.models.AbrirMesaResponse;
import net.lanbelio.mesas.models.Mesa;
import net.lanbelio.mesas.models.Permissao;
import net.lanbelio.mesas.models.ServiceException;
import net.lanbelio.mesas.models.Vendedor;
import net.lanbelio.mesas.rest.MesasServices;
import net.lanbelio.mesas.rest.ServicesClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AbrirMesaDialogFragment extends DialogFragment {
    /**
     * Optional. When it is null, an opened table just closes the dialog with no notice to the
     * host. The success callback reads it when the response arrives, so it must be set before
     * that.
     */
    private OnMesaAbertaListener onMesaAbertaListener;

    EditText txtNumero;

    EditText txtNome;

    EditText txtPessoas;

    EditText txtObservacoes;

    /**
     * Lets the host receive the Mesa with the codigo assigned by the server, plus the values typed
     * in the form.
     */
    public interface OnMesaAbertaListener {
        void onMesaAberta(Mesa mesa);
    }

    public void setMesaAbertaListener(OnMesaAbertaListener onMesaAbertaListener) {
        this.onMesaAbertaListener = onMesaAbertaListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_abrir_mesa, null);
        txtNumero = view.findViewById(R.id.txtNumero);
        txtNome = view.findViewById(R.id.txtNome);
        txtPessoas = view.findViewById(R.id.txtPessoas);
        txtObservacoes = view.findViewById(R.id.txtObservacoes);

        // Both buttons get a null listener here, and the positive one is wired in onShow below. A
        // listener given to the builder would close the dialog on every click, even with invalid
        // input. Cancelar keeps the default behaviour of just closing.
        builder.setView(view)
                .setTitle("Abrir mesa")
                .setPositiveButton("Abrir", null)
                .setNegativeButton("Cancelar", null);

        // Create the AlertDialog object and return it
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                // An AlertDialog only has its buttons after it is shown, which is why this lookup
                // lives in the show listener.
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View callerView) {
                        // On invalid input verificarErros marks the field, nothing is sent, and
                        // the dialog stays open.
                        if (verificarErros()) {
                            MesasApplication.getInstance().executeWithPermission(
                                    Permissao.ABRIR_MESA,
                                    getActivity(),
                                    new PermissionRunnable() {
                                        @Override
                                        public void run(Vendedor vendedor) {
                                            final Mesa mesa = new Mesa();
                                            mesa.setNumero(Integer.parseInt(txtNumero.getText().toString()));
                                            mesa.setNome(txtNome.getText().toString());
                                            // The seller recorded on the table is the Vendedor
                                            // passed to the permission block.
                                            mesa.setVendedor(vendedor.getCodigo());

                                            // An empty Pessoas field means one person: blank gives
                                            // 1, while "4" gives 4.
                                            if (!txtPessoas.getText().toString().equals("")) {
                                                mesa.setPessoas(Integer.parseInt(txtPessoas.getText().toString()));
                                            } else {
                                                mesa.setPessoas(1);
                                            }

                                            mesa.setObservacoes(txtObservacoes.getText().toString());

                                            // A new service proxy is made for each request. The
                                            // call is asynchronous and answers in one of the two
                                            // callbacks below.
                                            MesasServices mesasServices = ServicesClient.create(MesasServices.class);
                                            mesasServices.abrirMesa(mesa, new Callback<AbrirMesaResponse>() {
                                                @Override
                                                public void success(AbrirMesaResponse abrirMesaResponse, Response response) {
                                                    // Only the codigo is taken from the response; every
                                                    // other field keeps the value that was sent.
                                                    mesa.setCodigo(abrirMesaResponse.getCodigo());
                                                    if (onMesaAbertaListener != null) {
                                                        onMesaAbertaListener.onMesaAberta(mesa);
                                                    }
                                                    // The dialog is dismissed only on success. On
                                                    // failure it stays open with its input intact so the
                                                    // user can retry. The answer may come after the
                                                    // screen was stopped, or after this dialog was left.
                                                    if (isAdded()) {
                                                        dismissAllowingStateLoss();
                                                    }
                                                }

                                                @Override
                                                public void failure(RetrofitError error) {
                                                    String errorMessage = "Não foi possível comunicar-se com o servidor.";

                                                    // Only a 400 is read as a ServiceException body, and
                                                    // its message replaces the generic one. Other
                                                    // statuses, or no response at all, keep the generic
                                                    // text.
                                                    if (error.getResponse() != null && error.getResponse().getStatus() == 400) {
                                                        ServiceException serviceError = (ServiceException) error.getBodyAs(ServiceException.class);
                                                        errorMessage = serviceError.getMessage();
                                                    }

                                                    // A screen that was left has no activity to show the error in.
                                                    if (getActivity() == null) {
                                                        return;
                                                    }

                                                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                            );
                        }
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * Returns true when the input is acceptable, and only the number is required. An empty number
     * sets an error on its field. A filled one clears any earlier error, so a stale mark does not
     * linger after a fix.
     */
    private boolean verificarErros() {
        boolean error = false;

        if (txtNumero.getText().toString().equals("")) {
            txtNumero.setError("Número inválido.");
            error = true;
        } else {
            txtNumero.setError(null);
        }

        return !error;
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references lets the destroyed layout be released while the fragment
        // instance itself lives on.
        txtNumero = null;
        txtNome = null;
        txtPessoas = null;
        txtObservacoes = null;

        super.onDestroyView();
    }
}
