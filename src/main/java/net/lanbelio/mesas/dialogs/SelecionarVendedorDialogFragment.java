/*
 * Dialog that loads the list of sellers from the server and lets the user pick one, reporting the
 * pick to the hosting activity. Each time the fragment resumes, fetchVendedores hides the list
 * behind a progress bar and requests the sellers. On success a new adapter is built whose item
 * clicks notify the activity and close the dialog. On failure the list is shown again and an alert
 * gives the error.
 */
package net.lanbelio.mesas.dialogs;

import android.app.Dialog;
import android.content.Context;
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
import net.lanbelio.mesas.adapter.VendedorAdapter;
import net.lanbelio.mesas.models.ServiceException;
import net.lanbelio.mesas.models.Vendedor;
import net.lanbelio.mesas.rest.MesasServices;
import net.lanbelio.mesas.rest.ServicesClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SelecionarVendedorDialogFragment extends DialogFragment {
    /**
     * Set from the activity in onAttach, which throws a ClassCastException naming the activity if
     * it does not implement OnVendedorSelecionadoListener.
     */
    OnVendedorSelecionadoListener mListener;
    RecyclerView lstVendedores;
    ProgressBar progressBar;

    private boolean isFetching = false;

    /**
     * Uses GONE for the list so the progress bar takes its place. The null check covers calls made
     * before onCreateDialog has looked up the views.
     */
    private void setIsFetching(boolean isFetching) {
        this.isFetching = isFetching;
        if (lstVendedores != null) {
            if (isFetching) {
                lstVendedores.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                lstVendedores.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public SelecionarVendedorDialogFragment() {

    }

    public static SelecionarVendedorDialogFragment newInstance() {
        return new SelecionarVendedorDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnVendedorSelecionadoListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnVendedorSelecionadoListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_selecionar_vendedor, null);

        lstVendedores = view.findViewById(R.id.lstVendedores);
        progressBar = view.findViewById(R.id.progressBar);

        // Cancelar has no handler of its own; pressing it just closes the dialog.
        builder.setView(view)
            .setTitle("Selecionar Vendedor")
            .setNegativeButton("Cancelar", null);

        return builder.create();
    }

    /**
     * Fetching here means the list is requested again each time the fragment resumes, not only the
     * first time.
     */
    @Override
    public void onResume() {
        super.onResume();

        fetchVendedores();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void fetchVendedores() {
        setIsFetching(true);

        MesasServices services = ServicesClient.create(MesasServices.class);

        services.lerVendedores(new Callback<List<Vendedor>>() {
            @Override
            public void success(List<Vendedor> vendedores, Response response) {
                setIsFetching(false);

                // The layout manager and adapter are set anew on each successful load, replacing
                // any earlier list.
                lstVendedores.setLayoutManager(new LinearLayoutManager(getContext()));

                VendedorAdapter adapter = new VendedorAdapter(getActivity(), vendedores, new VendedorAdapter.OnItemClickedListener() {
                    @Override
                    public void onItemClicked(Vendedor vendedor) {
                        // The activity is told of the choice first, then the dialog closes.
                        mListener.onVendedorSelecionado(vendedor);
                        dismiss();
                    }
                });
                lstVendedores.setAdapter(adapter);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                setIsFetching(false);

                String mensagem = null;

                // A 400 response carries the server's message in a ServiceException body. Anything
                // else, including no response at all, gets the fixed message.
                if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 400) {
                    ServiceException exception = (ServiceException) retrofitError.getBodyAs(ServiceException.class);
                    mensagem = exception.getMessage();
                } else {
                    mensagem = "Não foi possível comunicar-se com o servidor.";
                }

                // A screen that was left has no activity to show the error in.
                if (getActivity() == null) {
                    return;
                }

                // This uses the framework AlertDialog builder, not the androidx one from
                // onCreateDialog. The alert's single Ok button only closes it.
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
                alert.setTitle("Ocorreu um erro");
                alert.setMessage(mensagem);
                alert.setNeutralButton("Ok", null);
                alert.create().show();
            }
        });
    }

    public interface OnVendedorSelecionadoListener {
        void onVendedorSelecionado(Vendedor vendedor);
    }
}
