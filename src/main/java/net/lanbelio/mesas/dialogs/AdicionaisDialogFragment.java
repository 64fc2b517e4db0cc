/*
 * Shows, in a list, the adicionais the server returns for the product code given to newInstance.
 * Every onResume starts MesasServices.lerAdicionais, with a progress bar taking the list's place
 * while the request runs. Success fills the RecyclerView with a fresh AdicionalAdapter, and
 * failure opens a separate error dialog. The dialog itself has only a title and the list, with no
 * buttons.
 */
package net.lanbelio.mesas.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.lanbelio.mesas.R;
import net.lanbelio.mesas.adapter.AdicionalAdapter;
import net.lanbelio.mesas.models.Adicional;
import net.lanbelio.mesas.models.ServiceException;
import net.lanbelio.mesas.rest.MesasServices;
import net.lanbelio.mesas.rest.ServicesClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AdicionaisDialogFragment extends DialogFragment {
    private static final String ARG_PRODUTO = "produto";

    /**
     * Product code read from the arguments in onCreateDialog. It stays null when the fragment was
     * made without newInstance.
     */
    String produto;

    RecyclerView lstAdicionais;

    ProgressBar progressBar;

    private boolean isFetching = false;

    /**
     * Swaps the list and the progress bar. It touches neither before onCreateDialog has bound
     * them, since it checks lstAdicionais first.
     */
    private void setIsFetching(boolean isFetching) {
        this.isFetching = isFetching;

        if (lstAdicionais != null) {
            if (isFetching) {
                lstAdicionais.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                lstAdicionais.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes the product code through the arguments bundle so it survives the fragment being
     * recreated.
     */
    public static AdicionaisDialogFragment newInstance(String produto) {
        AdicionaisDialogFragment fragment = new AdicionaisDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PRODUTO, produto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_adicionais, null);
        lstAdicionais = view.findViewById(R.id.lstAdicionais);
        progressBar = view.findViewById(R.id.progressBar);

        if (getArguments() != null) {
            produto = getArguments().getString(ARG_PRODUTO);
        }

        builder.setView(view).setTitle("Adicionais");

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here means the list is requested again each time the dialog returns to the
        // foreground, not only once.
        fetchAdicionais();
    }

    private void fetchAdicionais() {
        setIsFetching(true);

        MesasServices mesasServices = ServicesClient.create(MesasServices.class);
        mesasServices.lerAdicionais(produto, new Callback<List<Adicional>>() {
            @Override
            public void success(final List<Adicional> adicionais, Response response) {
                setIsFetching(false);

                lstAdicionais.setLayoutManager(new LinearLayoutManager(getContext()));
                // Uses the same adapter as the add-product dialog, but with no preselected items,
                // the flag false where that dialog passes true, and no listener.
                AdicionalAdapter adicionalAdapter = new AdicionalAdapter(getActivity(), adicionais, null, false, null);
                lstAdicionais.setAdapter(adicionalAdapter);
            }

            @Override
            public void failure(RetrofitError error) {
                setIsFetching(false);

                String errorMessage = "Não foi possível comunicar-se com o servidor.";

                // A 400 carries the server's message; any other failure keeps the generic text.
                if (error.getResponse() != null && error.getResponse().getStatus() == 400) {
                    ServiceException serviceError = (ServiceException) error.getBodyAs(ServiceException.class);
                    errorMessage = serviceError.getMessage();
                }

                // A screen that was left has no activity to show the error in.
                if (getActivity() == null) {
                    return;
                }

                // The error goes into its own platform AlertDialog on top of this one. This dialog
                // stays open with no items listed.
                android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(getActivity());
                dialog.setTitle("Ocorreu um erro");
                dialog.setMessage(errorMessage);
                dialog.setNeutralButton("Ok", null);
                dialog.create().show();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
