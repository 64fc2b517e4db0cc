/*
 * Shows products in a RecyclerView under group header rows and filters them by description or
 * code. initialize flattens a product list into mItems, adding a HeaderItem before the first
 * product of each group. It records that header's row in mGrupos, which getGroupPosition reads to
 * jump to a group. mProdutos keeps the full list from the constructor, and each filter result goes
 * through initialize again, so mItems and mGrupos then describe the shown rows. getViewType tells
 * row kinds apart and drives both holder creation and binding.
 */
package net.lanbelio.mesas.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanbelio.mesas.R;
import net.lanbelio.mesas.models.Produto;
import net.lanbelio.mesas.utils.MesasUtils;

public class ProdutoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_PRODUTO = 1;
    private OnProdutoClickListener mOnProdutoClickListener;
    private List<Produto> mProdutos;
    private LayoutInflater mLayoutInflater;
    /**
     * Flattened rows, HeaderItem and ProdutoItem entries, in display order.
     */
    private List<ListItem> mItems;
    /**
     * Maps each group name to the position of its header in mItems.
     */
    private Map<String, Integer> mGrupos;
    private final Context mContext;

    public ProdutoAdapter(Context context, List<Produto> produtos, OnProdutoClickListener onProdutoClickListener) {
        initialize(produtos);

        mProdutos = produtos;
        mOnProdutoClickListener = onProdutoClickListener;
        mContext = context;
    }

    /**
     * Products keep their input order and a header is added only the first time a group is seen.
     * Input A:x, A:y, B:z gives header A at 0, x, y, header B at 3, z, and mGrupos {A=0, B=3}. A
     * group that shows up again after another group gets no second header, so its product is
     * listed under the header above it.
     */
    private void initialize(List<Produto> produtos) {
        mGrupos = new HashMap<>();
        mItems = new ArrayList<>();

        for (Produto produto : produtos) {
            if (!mGrupos.containsKey(produto.getGrupo())) {
                mGrupos.put(produto.getGrupo(), mItems.size());
                mItems.add(new HeaderItem(produto.getGrupo()));
            }

            mItems.add(new ProdutoItem(produto));
        }
    }

    /**
     * An unknown group falls back to 0, the first row.
     */
    public int getGroupPosition(String grupo) {
        if (mGrupos.containsKey(grupo)) {
            return mGrupos.get(grupo);
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Returns the live list. Publishing a filter result replaces it with a new one, so a reference
     * kept from before no longer matches the shown rows.
     */
    public List<ListItem> getItems() {
        return mItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }

        // Header and product rows use different layouts and holder classes. onBindViewHolder casts
        // by the same view type, so the two methods must stay in step.
        if (viewType == VIEW_TYPE_HEADER) {
            View view = mLayoutInflater.inflate(R.layout.produto_header_row, parent, false);
            return new ProdutoAdapter.HeaderViewHolder(view);
        } else {
            View row = mLayoutInflater.inflate(R.layout.produto_list_row, parent, false);
            return new ProdutoViewHolder(row);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = mItems.get(position);
        if (item.getViewType() == VIEW_TYPE_HEADER) {
            HeaderItem data = (HeaderItem) item;
            ((HeaderViewHolder) holder).bind(data);
        } else {
            ProdutoItem data = (ProdutoItem) item;
            ((ProdutoViewHolder) holder).bind(data, mOnProdutoClickListener);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence filter, Filter.FilterResults results) {
                // Rebuilds mItems and mGrupos from the filtered products, so getGroupPosition then
                // gives positions in the filtered rows. mProdutos stays the full list.
                initialize((List<Produto>) results.values);
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence filter) {
                FilterResults filterResults = new FilterResults();
                ArrayList<Produto> filteredArrayList = new ArrayList<>();

                // An empty query brings back the full product list.
                if (filter.equals("")) {
                    filterResults.count = mProdutos.size();
                    filterResults.values = mProdutos;
                } else {
                    for (int i = 0; i < mProdutos.size(); i++) {
                        String filtro = filter.toString().toLowerCase();
                        Produto data = mProdutos.get(i);

                        // A product matches when MesasUtils.contains finds the lowercased query in
                        // its description, or when its lowercased code equals the query exactly.
                        // So code ABC matches query abc but not ab.
                        if (
                                (MesasUtils.contains(data.getDescricao(), filtro)) ||
                                        (data.getCodigo().toLowerCase().equals(filtro))
                        ) {
                            filteredArrayList.add(data);
                        }
                    }

                    filterResults.count = filteredArrayList.size();
                    filterResults.values = filteredArrayList;
                }

                return filterResults;
            }
        };
    }

    static class ProdutoViewHolder extends RecyclerView.ViewHolder {
        TextView txtNome, txtCodigo, txtPreco;
        ImageView imageContemAdicionais;
        View mainLayout;
        Context mContext;

        public ProdutoViewHolder(View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.mainLayout);
            txtNome = itemView.findViewById(R.id.txtNome);
            txtCodigo = itemView.findViewById(R.id.txtCodigo);
            txtPreco = itemView.findViewById(R.id.txtPreco);
            imageContemAdicionais = itemView.findViewById(R.id.imageContemAdicionais);
            mContext = itemView.getContext();
        }

        public void bind(ProdutoItem item, OnProdutoClickListener onProdutoClickListener) {
            // Attached on every bind so a recycled row reports its current product; a null
            // listener makes clicks do nothing.
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onProdutoClickListener != null) {
                        onProdutoClickListener.onProdutoClick(item.getProduto());
                    }
                }
            });

            txtNome.setText(String.valueOf(item.getProduto().getDescricao()));
            txtCodigo.setText(String.valueOf(item.getProduto().getCodigo()));

            // A price of exactly zero is shown as a starting price taken from
            // getPrecoMinimoAdicional. Amounts use two decimals in the default locale, so 12.5
            // shows as 12.50 or 12,50 depending on the device.
            if (item.getProduto().getPreco() == 0f) {
                txtPreco.setText(Html.fromHtml("<font color='#6f6f6f'><small>A partir de</small></font> <b>R$ " + String.format("%.2f", item.getProduto().getPrecoMinimoAdicional()) + "</b>"));
            } else {
                txtPreco.setText(Html.fromHtml("<b>R$ " + String.format("%.2f", item.getProduto().getPreco()) + "</b>"));
            }

            // The add-ons icon is set on every bind so a recycled row does not keep the previous
            // product's state.
            if (item.getProduto().isTemAdicionais()) {
                imageContemAdicionais.setVisibility(View.VISIBLE);
            } else {
                imageContemAdicionais.setVisibility(View.GONE);
            }
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView txtDescricao;
        Context mContext;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            txtDescricao = itemView.findViewById(R.id.txtDescricao);
            mContext = itemView.getContext();
        }

        public void bind(HeaderItem item) {
            txtDescricao.setText(item.getDescricao());
        }
    }

    public interface OnProdutoClickListener {
        void onProdutoClick(Produto produto);
    }

    /**
     * Common type for the flattened rows. Its view type picks which holder class creates and binds
     * the row.
     */
    public interface ListItem {
        public int getViewType();
    }

    public static class HeaderItem implements ListItem {
        private String mDescricao;

        public HeaderItem(String descricao) {
            mDescricao = descricao;
        }

        public String getDescricao() {
            return mDescricao;
        }

        @Override
        public int getViewType() {
            return VIEW_TYPE_HEADER;
        }
    }

    public static class ProdutoItem implements ListItem {
        private Produto mProduto;

        public ProdutoItem(Produto produto) {
            mProduto = produto;
        }

        public Produto getProduto() {
            return mProduto;
        }

        @Override
        public int getViewType() {
            return VIEW_TYPE_PRODUTO;
        }
    }
}
