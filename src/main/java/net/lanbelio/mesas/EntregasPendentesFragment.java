/*
 * Shows the pending deliveries as a searchable list with pull-to-refresh, and lets the user mark
 * single items or whole orders as delivered on the server. Each load replaces `source` with the
 * server's list. `filtrar` then rebuilds `entregas`, the list the adapter displays, from the
 * current query and the "only mine" checkbox. The adapter's item and "all" callbacks send
 * mark-delivered requests and change the local lists only when a request succeeds. An adapter data
 * observer shows the `noResults` view whenever the displayed list becomes empty after a full
 * change or a removal.
 */
package net.lanbelio.mesas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.lanbelio.mesas.adapter.EntregaAdapter;
import net.lanbelio.mesas.adapter.EntregaItemAdapter;
import net.lanbelio.mesas.models.EntregaPendente;
import net.lanbelio.mesas.models.EntregaPendenteProduto;
import net.lanbelio.mesas.models.MarcarEntregueRequest;
import net.lanbelio.mesas.models.MarcarTodosEntreguesRequest;
import net.lanbelio.mesas.models.ServiceException;
import net.lanbelio.mesas.rest.MesasServices;
import net.lanbelio.mesas.rest.ServicesClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EntregasPendentesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    View noResults;
    RecyclerView lstEntregas;
    EntregaAdapter adapter;
    CheckBox chkMostrarSomenteMeus;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * `source` holds the full server list. `entregas` is the filtered subset and is the same list
     * instance the adapter displays, so it is always changed in place and never reassigned.
     */
    ArrayList<EntregaPendente> source = new ArrayList<>();
    ArrayList<EntregaPendente> entregas = new ArrayList<>();

    /**
     * Last search text, kept so that a refresh or a checkbox change reapplies it. It stays null
     * until the search view reports a change.
     */
    private String query;
    private boolean isFetching = false;

    /**
     * The spinner is only touched once `onCreateView` has run, which is when `lstEntregas` and
     * `swipeRefreshLayout` get assigned together.
     */
    private void setIsFetching(boolean fetching) {
        isFetching = fetching;

        if (lstEntregas != null) {
            if (isFetching) {
                swipeRefreshLayout.setRefreshing(true);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    public EntregasPendentesFragment() {
    }

    public static EntregasPendentesFragment newInstance() {
        return new EntregasPendentesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entregas_pendentes, container, false);

        lstEntregas = view.findViewById(R.id.lstEntregas);
        lstEntregas.setLayoutManager(new LinearLayoutManager(getContext()));

        // The callback's `adapter` parameter is the per-order item adapter and shadows the field.
        // That is why the outer list adapter is reached through
        // `EntregasPendentesFragment.this.adapter`.
        adapter = new EntregaAdapter(getActivity(), entregas, new EntregaAdapter.OnEntregaListener() {
            @Override
            public void onItemChecked(final EntregaItemAdapter adapter, final EntregaPendente entrega, final EntregaPendenteProduto item, final boolean entregue) {
                // Marking requires a logged-in seller. Without one, the item leaves the syncing
                // collection and its row is redrawn, so the checkbox reverts to the model's
                // unchanged state.
                if (MesasApplication.getInstance().getVendedor() == null) {
                    Toast.makeText(getActivity(), "Vendedor não informado.", Toast.LENGTH_LONG).show();

                    EntregasPendentesFragment.this.adapter.getSyncingItems().remove(item);
                    adapter.notifyItemChanged(entrega.getProdutos().indexOf(item));

                    return;
                }

                MesasServices services = ServicesClient.create(MesasServices.class);
                // The request carries the order code, the item id and the new state. The local
                // `entregue` flag changes only on success, so a failed call leaves the model as it
                // was.
                services.marcarEntregue(new MarcarEntregueRequest(entrega.getCodigo(), item.getItem(), entregue), new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        item.setEntregue(entregue);

                        EntregasPendentesFragment.this.adapter.getSyncingItems().remove(item);

                        boolean todosEntregues = true;
                        for (EntregaPendenteProduto p: entrega.getProdutos()) {
                            if (!p.isEntregue()) {
                                todosEntregues = false;
                                break;
                            }
                        }

                        // The row is located by the item's position in the order's product list,
                        // so that list's order must match the item adapter's rows.
                        adapter.notifyItemChanged(entrega.getProdutos().indexOf(item));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the model is left untouched, and redrawing the row restores
                        // the checkbox to the stored state.
                        EntregasPendentesFragment.this.adapter.getSyncingItems().remove(item);
                        adapter.notifyItemChanged(entrega.getProdutos().indexOf(item));

                        showError(error);

                        Log.e("Mesas", "Ocorreu um erro ao marcar o item como entregue.", error);
                    }
                });
            }

            @Override
            public void onTodosChecked(final EntregaPendente entrega) {
                if (MesasApplication.getInstance().getVendedor() == null) {
                    Toast.makeText(getActivity(), "Vendedor não informado.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Marking a whole order removes it from the list, so it needs confirmation first.
                // "Desistir" has no listener and only dismisses the dialog.
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(getActivity());
                confirmBuilder.setTitle("Entregar todos")
                        .setMessage("Tem certeza que deseja entregar todos os itens deste pedido? Este pedido deixará de ser exibido na lista de pendentes.")
                        .setPositiveButton("Entregar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MesasServices services = ServicesClient.create(MesasServices.class);
                                services.marcarTodosEntregues(new MarcarTodosEntreguesRequest(entrega.getCodigo(), entrega.getPedido()), new Callback<Response>() {
                                    @Override
                                    public void success(Response result, Response response) {
                                        // The position must be read before removal, because
                                        // afterwards `indexOf` returns -1. The order also leaves
                                        // `source`, so it does not come back the next time
                                        // `filtrar` runs.
                                        int pos = entregas.indexOf(entrega);
                                        entregas.remove(entrega);
                                        source.remove(entrega);
                                        // This removal reaches the observer's
                                        // `onItemRangeRemoved`, which re-checks whether the list
                                        // became empty.
                                        adapter.notifyItemRemoved(pos);
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        showError(error);
                                        Log.e("Mesas", "Ocorreu um erro ao marcar o pedido como entregue.", error);
                                    }
                                });
                            }
                        }).setNegativeButton("Desistir", null).show();
            }
        });
        lstEntregas.setAdapter(adapter);

        noResults = view.findViewById(R.id.noResults);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        // `filtrar` notifies with `notifyDataSetChanged` (which calls `onChanged`) and whole-order
        // removal uses `notifyItemRemoved`. Forwarding the removal to `onChanged` makes both paths
        // update the empty-state view.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                if (adapter.getItemCount() == 0) {
                    noResults.setVisibility(View.VISIBLE);
                } else {
                    noResults.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        });

        chkMostrarSomenteMeus = view.findViewById(R.id.chkMostrarSomenteMeus);
        // Toggling the checkbox refilters with the stored query, without fetching again.
        chkMostrarSomenteMeus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filtrar(query, isChecked);
            }
        });

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Pendentes");

        // Without this, `onCreateOptionsMenu` is never called and the search action is not added.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("Mesas", "Iniciando leitura de mesas e atualização de eventos.");
        // The list is reloaded every time the fragment resumes, including on returning from
        // another screen.
        fetchEntregasPendentes();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_main, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView)menuItem.getActionView();
        // Lets the expanded search field grow to the width of the activity's header container.
        searchView.setMaxWidth(getActivity().findViewById(R.id.header_container).getMeasuredWidth());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submission to SearchView's default handling. Filtering
                // has already happened on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filtrar(s, chkMostrarSomenteMeus.isChecked());
                return true;
            }
        });
    }

    private void fetchEntregasPendentes() {
        setIsFetching(true);

        // The empty view is hidden while loading. The `notifyDataSetChanged` inside `filtrar`
        // shows it again if the result is empty.
        noResults.setVisibility(View.GONE);

        MesasServices services = ServicesClient.create(MesasServices.class);
        services.lerEntregasPendentes(new Callback<List<EntregaPendente>>() {
            @Override
            public void success(List<EntregaPendente> result, Response response) {
                setIsFetching(false);

                // The previous list is dropped and replaced whole. Reapplying the current query
                // and checkbox keeps the visible subset consistent with the new data.
                source.clear();
                if (result.size() > 0) {
                    source.addAll(result);
                }
                filtrar(query, chkMostrarSomenteMeus.isChecked());
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure, `source` and `entregas` keep their previous contents, so the old
                // list stays on screen.
                setIsFetching(false);

                showError(error);

                Log.e("Mesas", "Ocorreu um erro ao ler as entregas pendentes.", error);
            }
        });
    }

    @Override
    public void onRefresh() {
        fetchEntregasPendentes();
    }

    private void showError(RetrofitError error) {
        String message = "Não foi possível comunicar-se com o servidor.";
        // Only an HTTP 400 response carries a server message, parsed from the body as a
        // `ServiceException`. Any other error shows the generic text.
        if (error.getResponse() != null && error.getResponse().getStatus() == 400) {
            ServiceException exception = (ServiceException) error.getBodyAs(ServiceException.class);
            message = exception.getMessage();
        }

        // A screen that was left has no activity to show the error in.
        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle("Ocorreu um erro");
        alertBuilder.setMessage(message);
        alertBuilder.setNeutralButton("Ok", null);
        alertBuilder.create().show();
    }

    private void filtrar(String query, boolean apenasMinhas) {
        this.query = query;
        entregas.clear();

        // With no seller logged in, `vendedorId` stays 0, so "only mine" keeps just the entries
        // whose seller code is 0.
        int vendedorId = 0;
        if (MesasApplication.getInstance().getVendedor() != null) {
            vendedorId = MesasApplication.getInstance().getVendedor().getCodigo();
        }

        // Fast path: with no seller filter and no query, the full list is copied unchanged.
        if (!apenasMinhas && (this.query == null || this.query.isEmpty())) {
            entregas.addAll(source);
            adapter.notifyDataSetChanged();
            return;
        }

        for (EntregaPendente m : source) {
            boolean matches = true;

            if (apenasMinhas) {
                matches = m.getVendedor() == vendedorId;
            }

            if (matches && this.query != null && !this.query.isEmpty()) {

                // Only the parameter is lowercased, while `this.query` keeps the user's casing.
                // The text is lowercased as well, so matching ignores case.
                query = query.toLowerCase();

                // Number, order and seller name are joined with spaces and searched as one string.
                // For example, number 12 and order 345 give "12 345 …", so the query "2 34"
                // matches across the boundary.
                if ((m.getNumero() + " " + m.getPedido() + " " + m.getVendedorNome()).toLowerCase().contains(query)) {
                    matches = true;
                } else {
                    matches = false;
                    // If the header text does not match, the order still matches when any
                    // product's description or notes contain the query.
                    for (EntregaPendenteProduto p : m.getProdutos()) {
                        if ((p.getDescricao() + " " + p.getObservacoes()).toLowerCase().contains(query)) {
                            matches = true;
                            break;
                        }
                    }
                }
            }

            if (matches) {
                entregas.add(m);
            }
        }

        adapter.notifyDataSetChanged();
    }

}
