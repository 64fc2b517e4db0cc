/*
 * Dialog that edits the server host stored under the "host" key in the default shared preferences.
 * It shows the stored value, or a built-in default when none is stored. The Ok button writes the
 * field back only after verificarErros accepts it. dialogResult records whether a save happened
 * and is passed to the closed listener when the dialog is cancelled or dismissed.
 */
package net.lanbelio.mesas.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.lanbelio.mesas.R;

public class ConfigurarDialogFragment extends DialogFragment {
    OnDialogClosedListener dialogClosedListener;
    EditText txtHost;
    /**
     * Reset to false each time the dialog is built and set to true just before dismissing after a
     * save, so the listener sees true only after Ok stored a host.
     */
    boolean dialogResult;

    public void setDialogClosedListener(OnDialogClosedListener listener) {
        dialogClosedListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_configurar, null);

        txtHost = view.findViewById(R.id.txtHost);

        dialogResult = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        txtHost.setText(prefs.getString("host", "http://server:8000/VB060/Mesas"));

        // Passing null as the positive listener leaves room for onShow to install its own handler,
        // which keeps the dialog open when validation fails.
        builder.setView(view)
                .setTitle("Configurar")
                .setPositiveButton("Ok", null)
                .setNegativeButton("Fechar", null);

        final AlertDialog dialog = builder.create();

        // The dialog's buttons can only be fetched once it is shown, so the positive handler is
        // replaced here rather than in the builder.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog alertDialog = (AlertDialog)dialogInterface;

                // The positive button only closes the dialog once the host is valid
                Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (verificarErros()) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("host", txtHost.getText().toString());
                            // commit writes synchronously, so the new host is stored before
                            // dismiss triggers the closed listener.
                            editor.commit();

                            dialogResult = true;
                            dismiss();
                        }
                    }
                });

                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            }
        });
        // Touching outside does not close the dialog, so it can only be left through its buttons
        // or by cancelling.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private boolean verificarErros() {
        boolean erro = false;

        // Only an empty field counts as an error. Setting the error to null removes an earlier
        // message once the user has filled the field.
        if (txtHost.getText().toString().equals("")) {
            erro = true;
            txtHost.setError("Host inválido.");
        } else {
            txtHost.setError(null);
        }

        return (!erro);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialogClosedListener != null) {
            dialogClosedListener.onDialogClosed(dialogResult);
        }

        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialogClosedListener != null) {
            dialogClosedListener.onDialogClosed(dialogResult);
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // Drops the reference to the field once the view is destroyed, so the fragment keeps no
        // view that is no longer shown.
        txtHost = null;
        super.onDestroyView();
    }

    public interface OnDialogClosedListener {
        void onDialogClosed(boolean value);
    }
}
