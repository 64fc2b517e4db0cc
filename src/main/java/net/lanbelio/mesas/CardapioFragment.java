/*
 * Shows the product menu as a list grouped by category, with one tab per group that stays in step
 * with the scroll position. Once the view exists, fetchProdutos shows the progress bar, loads the
 * products through the REST client, then builds the adapter and adds one tab per group. A failed
 * load shows an error dialog instead. Tapping a tab smooth-scrolls the list to that group, and
 * scrolling selects the tab of the first fully visible row; preventFireTabSelected keeps these two
 * listeners from triggering each other. The search field filters the adapter once it exists.
 */
package net.lanbelio.mesas;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.lanbelio.mesas.adapter.ProdutoAdapter;
import net.lanbelio.mesas.dialogs.AdicionaisDialogFragment;
import net.lanbelio.mesas.models.Produto;
import net.lanbelio.mesas.models.ServiceException;
import net.lanbelio.mesas.rest.MesasServices;
import net.lanbelio.mesas.rest.ServicesClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CardapioFragment extends Fragment {

    TabLayout tabs;
    RecyclerView lstProdutos;
    ProgressBar progressBar;

    View content;

    ProdutoAdapter lstProdutosAdapter;

    private boolean isFetching = false;

    /**
     * Set just before a programmatic selectTab so the onTabSelected call that follows clears it
     * instead of scrolling the list; it holds for exactly one selection event.
     */
    private boolean preventFireTabSelected = false;

    /**
     * Visibility is left alone until onCreateView has run, because content and progressBar are
     * assigned there at the same time as lstProdutos.
     */
    private void setIsFetching(boolean value) {

        isFetching = value;

        if(lstProdutos != null) {
            if (isFetching) {
                content.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public static CardapioFragment newInstance() {

        return new CardapioFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cardapio, container, false);

        content = view.findViewById(R.id.content);
        tabs = view.findViewById(R.id.tabs);
        lstProdutos = view.findViewById(R.id.lstProdutos);
        progressBar = view.findViewById(R.id.progressBar);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Cardápio");

        setHasOptionsMenu(true);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The else branch handles both a null tab and a suppressed selection, and resets
                // the flag so that only one event is skipped.
                if(tab != null && !preventFireTabSelected) {

                    String grupo = tab.getText().toString();

                    LinearLayoutManager layoutManager = (LinearLayoutManager) lstProdutos.getLayoutManager();

                    // SNAP_TO_START puts the group's header at the top instead of merely scrolling
                    // it into view, so the scroll listener then sees that header as the first
                    // fully visible row and leaves this tab selected.
                    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                        @Override
                        protected int getVerticalSnapPreference() {
                            return LinearSmoothScroller.SNAP_TO_START;
                        }
                    };

                    // Tab text is the group name, so the adapter can map it to the group's row
                    // position.
                    smoothScroller.setTargetPosition(lstProdutosAdapter.getGroupPosition(grupo));

                    layoutManager.startSmoothScroll(smoothScroller);

                } else {

                    preventFireTabSelected = false;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        lstProdutos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // Once the list cannot scroll further down, the last tab is selected, so the final
                // group is marked even if its first item never reaches the top. The flag is set
                // only when the selection changes, since a reselection fires no onTabSelected.
                if(!lstProdutos.canScrollVertically(1)) {

                    // Example with 4 tabs: if tab 1 is selected, the flag becomes true and
                    // selecting tab 3 fires onTabSelected, which clears it; if tab 3 is already
                    // selected, the flag stays false.
                    preventFireTabSelected = tabs.getSelectedTabPosition() != tabs.getTabCount() - 1;
                    tabs.selectTab(tabs.getTabAt(tabs.getTabCount() - 1));

                } else {

                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    // Example: header "Bebidas" half scrolled off and its first product fully
                    // shown gives that product's position, and its group is read from the product
                    // itself.
                    int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                    String grupo;

                    // Header rows carry the group name directly, while product rows carry it on
                    // their Produto.
                    if(lstProdutosAdapter.getItemViewType(firstVisibleItemPosition) == ProdutoAdapter.VIEW_TYPE_HEADER){

                        grupo = ((ProdutoAdapter.HeaderItem)lstProdutosAdapter.getItems().get(firstVisibleItemPosition)).getDescricao();

                    } else {

                        grupo = ((ProdutoAdapter.ProdutoItem)lstProdutosAdapter.getItems().get(firstVisibleItemPosition)).getProduto().getGrupo();
                    }

                    // Repeated scroll events within the same group change nothing, so tab
                    // selection only happens on a group boundary.
                    if(!tabs.getTabAt(tabs.getSelectedTabPosition()).getText().equals(grupo)) {

                        // Takes the first tab whose text matches; group names are unique because
                        // the tabs are built from a de-duplicated list.
                        for(int i = 0; i < tabs.getTabCount(); i++){

                            if(tabs.getTabAt(i).getText().equals(grupo)){

                                preventFireTabSelected = true;
                                tabs.selectTab(tabs.getTabAt(i));
                                break;
                            }

                        }

                    }

                }
            }
        });

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Loading starts only after the view exists, so setIsFetching can switch the views and the
        // success callback can fill the list.
        fetchProdutos();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_produto, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // Lets the expanded search field grow to the width of the activity's header container.
        searchView.setMaxWidth(getActivity().findViewById(R.id.header_container).getMeasuredWidth());

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false keeps the SearchView's default submit handling; filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // the adapter only exists once the products have been loaded
                if(lstProdutosAdapter != null) {
                    lstProdutosAdapter.getFilter().filter(newText);
                }

                return false;
            }
        });

    }

    private void fetchProdutos() {

        setIsFetching(true);

        ServicesClient.create(MesasServices.class).lerProdutos(new Callback<List<Produto>>() {
            @Override
            public void success(final List<Produto> items, Response response) {

                setIsFetching(false);

                lstProdutosAdapter = new ProdutoAdapter(getActivity(), items, new ProdutoAdapter.OnProdutoClickListener() {
                    @Override
                    public void onProdutoClick(Produto produto) {

                        if(produto != null) {

                            if(produto.isTemAdicionais()) {
                                // Only products with add-ons open the add-ons dialog, keyed by
                                // product code; a click on any other product does nothing.
                                AdicionaisDialogFragment dialog = AdicionaisDialogFragment.newInstance(produto.getCodigo());

                                dialog.show(getFragmentManager(), "fragment_adicionais");
                            }

                        }

                    }
                });

                lstProdutos.setLayoutManager(new LinearLayoutManager(getContext()));
                lstProdutos.setAdapter(lstProdutosAdapter);

                // Collects distinct groups in order of first appearance. For example, products in
                // groups A, B, A, C give the tabs A, B, C.
                List<String> grupos = new ArrayList<>();

                for(Produto produto : items){

                    if(!grupos.contains(produto.getGrupo())){
                        grupos.add(produto.getGrupo());
                    }

                }

                for(String grupo : grupos) {

                    TabLayout.Tab tab = tabs.newTab();
                    tab.setText(grupo);

                    tabs.addTab(tab);
                }

            }

            @Override
            public void failure(RetrofitError error) {

                setIsFetching(false);

                String mensagem;

                // A 400 response carries a ServiceException body whose message is shown; any other
                // failure, including one with no response at all, gets the generic message.
                if(error.getResponse() != null && error.getResponse().getStatus() == 400){

                    mensagem = ((ServiceException) error.getBodyAs(ServiceException.class)).getMessage();

                } else {

                    mensagem = "Não foi possível comunicar-se com o servidor.";
                }

                // A screen that was left has no activity to show the error in.
                if(getActivity() == null) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Ocorreu um erro");
                builder.setMessage(mensagem);
                // A neutral button with a null listener simply dismisses the dialog.
                builder.setNeutralButton("Ok", null);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

}
