/*
 * Shows the product catalog as a grouped, searchable list with one tab per group, and keeps the
 * tabs and the list's scroll position in step. onCreate wires up the views and then requests the
 * products through MesasServices. On success it builds a ProdutoAdapter, attaches it, and creates
 * the tabs from the distinct group names; on failure it shows an error dialog. Choosing a tab
 * smooth-scrolls the list to that group, and scrolling the list selects the tab of the group at
 * the top, with preventFireTabSelected stopping that selection from scrolling the list back.
 * Tapping a product opens AdicionarProdutoDialogFragment, and the toolbar search text filters the
 * adapter.
 */
package net.lanbelio.mesas;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.lanbelio.mesas.adapter.ProdutoAdapter;
import net.lanbelio.mesas.dialogs.AdicionarProdutoDialogFragment;
import net.lanbelio.mesas.models.Produto;
import net.lanbelio.mesas.models.ServiceException;
import net.lanbelio.mesas.rest.MesasServices;
import net.lanbelio.mesas.rest.ServicesClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProdutosActivity extends AppCompatActivity {
    RecyclerView lstProdutos;
    ProdutoAdapter lstProdutosAdapter;
    TabLayout tabs;
    ProgressBar progressBar;
    View content;
    private boolean isFetching = false;
    /**
     * Set by the scroll listener just before it selects a tab itself, so that the onTabSelected
     * call this triggers clears the flag and skips its scroll instead of moving the list under the
     * user's finger.
     */
    private boolean preventFireTabSelected = false;

    /**
     * Swaps the list container and the progress bar so only one is visible; the views are only
     * touched once lstProdutos has been looked up in onCreate.
     */
    private void setIsFetching(boolean isFetching) {
        this.isFetching = isFetching;
        if (this.lstProdutos != null) {
            if (isFetching) {
                this.content.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.VISIBLE);
            } else {
                this.content.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produtos);
        content = findViewById(R.id.content);
        tabs = findViewById(R.id.tabs);
        lstProdutos = findViewById(R.id.lstProdutos);
        progressBar = findViewById(R.id.progressBar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A null tab or a selection made by the scroll listener does nothing except reset
                // the flag, so the next tab the user taps scrolls again.
                if (tab == null || preventFireTabSelected) {
                    preventFireTabSelected = false;
                    return;
                }
                String selectedGroupName = tab.getText().toString();
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) lstProdutos.getLayoutManager();
                // SNAP_TO_START puts the target item at the top of the list rather than scrolling
                // only until it is just visible.
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(ProdutosActivity.this) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                // The target is the adapter position that ProdutoAdapter returns for the tab's
                // group name, which is the text the tab was created with in success.
                smoothScroller.setTargetPosition(lstProdutosAdapter.getGroupPosition(selectedGroupName));
                linearLayoutManager.startSmoothScroll(smoothScroller);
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
                // canScrollVertically(1) is true while there is still content below. At the
                // bottom, the last tab is selected instead, because no further scrolling can bring
                // a later item to the top.
                if (lstProdutos.canScrollVertically(1)) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // The first fully visible row decides the group. A header row gives its own
                    // description, and a product row gives its product's group, so a list scrolled
                    // into the middle of a group still names that group.
                    int firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int viewType = lstProdutosAdapter.getItemViewType(firstVisibleItem);
                    String groupName = "";
                    if (viewType == ProdutoAdapter.VIEW_TYPE_HEADER) {
                        groupName = ((ProdutoAdapter.HeaderItem) lstProdutosAdapter.getItems().get(firstVisibleItem)).getDescricao();
                    } else {
                        groupName = ((ProdutoAdapter.ProdutoItem) lstProdutosAdapter.getItems().get(firstVisibleItem)).getProduto().getGrupo();
                    }
                    int selectedGroupPosition = tabs.getSelectedTabPosition();
                    // Tabs are only changed when the selected tab's text differs from the top
                    // group, so steady scrolling within one group leaves the tabs alone.
                    if (!tabs.getTabAt(selectedGroupPosition).getText().equals(groupName)) {
                        for (int i = 0; i < tabs.getTabCount(); i++) {
                            if (tabs.getTabAt(i).getText().equals(groupName)) {
                                preventFireTabSelected = true;
                                tabs.selectTab(tabs.getTabAt(i));
                                break;
                            }
                        }
                    }
                } else {
                    tabs.selectTab(tabs.getTabAt(tabs.getTabCount() - 1));
                }
            }
        });

        // The request runs asynchronously; both callbacks call setIsFetching(false) before doing
        // anything else.
        setIsFetching(true);

        MesasServices services = ServicesClient.create(MesasServices.class);
        services.lerProdutos(new Callback<List<Produto>>() {

            @Override
            public void success(List<Produto> produtos, Response response) {
                setIsFetching(false);

                // The adapter exists only after a successful load, which is why the search
                // listener checks it for null.
                lstProdutosAdapter = new ProdutoAdapter(
                        ProdutosActivity.this,
                        produtos,
                        new ProdutoAdapter.OnProdutoClickListener() {
                            @Override
                            public void onProdutoClick(Produto produto) {
                                AdicionarProdutoDialogFragment.newInstance(produto)
                                        .show(getSupportFragmentManager(), "adicionar");
                            }
                        });

                lstProdutos.setLayoutManager(new LinearLayoutManager(ProdutosActivity.this));
                lstProdutos.setAdapter(lstProdutosAdapter);

                // Collects each group once, in order of first appearance. For example, products in
                // groups A, B, A, C give the tabs A, B, C.
                List<String> grupos = new ArrayList<String>();
                for (Produto produto : produtos) {
                    if (!grupos.contains(produto.getGrupo())) {
                        grupos.add(produto.getGrupo());
                    }
                }
                for (String grupo : grupos) {
                    TabLayout.Tab tab = tabs.newTab();
                    tab.setText(grupo);
                    tabs.addTab(tab);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                setIsFetching(false);

                String message;
                // Only a 400 response has its body parsed as a ServiceException and its message
                // shown. Any other status, or no response at all (such as a network failure), gets
                // the generic message.
                if (error.getResponse() != null && error.getResponse().getStatus() == 400) {
                    ServiceException serviceException = (ServiceException) error.getBodyAs(ServiceException.class);
                    message = serviceException.getMessage();
                } else {
                    message = "Não foi possível comunicar-se com o servidor.";
                }

                AlertDialog.Builder b = new AlertDialog.Builder(ProdutosActivity.this);
                b.setTitle("Ocorreu um erro");
                b.setMessage(message);
                b.setNeutralButton("Ok", null);
                b.create().show();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_produto, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        // Caps the expanded search field at the current measured width of the header container.
        searchView.setMaxWidth(this.findViewById(R.id.header_container).getMeasuredWidth());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves a submitted query to the SearchView's default handling;
                // filtering already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter's filter runs on every keystroke. Returning false keeps the
                // SearchView's default handling. The adapter only exists once the products have
                // been loaded.
                if (lstProdutosAdapter != null) {
                    lstProdutosAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        return true;
    }
}
