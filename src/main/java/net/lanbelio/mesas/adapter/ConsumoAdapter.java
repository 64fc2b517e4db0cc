/*
 * Builds a RecyclerView list of a table's consumed items, split into groups by pedido, with a
 * header row before each group. setConsumo turns the Consumo list into a flat list of header and
 * item rows in mItems, while mConsumo keeps the plain Consumo list. adicionar and remover then
 * change both lists in step and send the matching insert or remove notifications. Each row's
 * ListItem gives its view type, which decides whether onCreateViewHolder builds a header holder or
 * an item holder. Item rows report taps and context-menu choices to OnConsumoListener by adapter
 * position, and show their extras through a nested ConsumoAdicionalAdapter.
 */
package net.lanbelio.mesas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lanbelio.mesas.R;
import net.lanbelio.mesas.models.Consumo;

public class ConsumoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final OnConsumoListener mOnConsumoListener;
    private int mNumero;
    /**
     * Flat rows shown on screen, with headers mixed among items. It stays null until setConsumo
     * runs, so getItemCount and the other accessors need that call first.
     */
    private List<ListItem> mItems;
    /**
     * The same list object that was passed to setConsumo, so adicionar and remover also change the
     * caller's list, and that list must allow add and remove.
     */
    private List<Consumo> mConsumo;

    private LayoutInflater mLayoutInflater;

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_CONSUMO = 1;

    public ConsumoAdapter(Context context, int numero, OnConsumoListener onConsumoListener) {
        mNumero = numero;
        mContext = context;
        mOnConsumoListener = onConsumoListener;
    }

    /**
     * Rebuilds every row from scratch, adding a header whenever a consumo's pedido differs from
     * the one before it. For pedidos 1, 1, 2 the rows are header 1, item, item, header 2, item. A
     * pedido that appears again after a different one gets a second header. Leading items with
     * pedido 0 get no header because lastPedido starts at 0. Headers built here are never novo.
     */
    public void setConsumo(List<Consumo> consumo) {
        mConsumo = consumo;
        mItems = new ArrayList<>();

        int lastPedido = 0;
        for (Consumo c : consumo) {
            if (c.getPedido() != lastPedido) {
                mItems.add(new HeaderItem(mNumero, c.getPedido(), c.getVendedorNome(), false));
                lastPedido = c.getPedido();
            }

            mItems.add(new ConsumoItem(c));
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public List<ListItem> getItems() {
        return mItems;
    }

    public List<Consumo> getConsumo() {
        return mConsumo;
    }

    /**
     * Returns the Consumo shown at a row, or null when that row is a header, so a caller holding a
     * header position must handle null.
     */
    public Consumo getConsumo(int position) {
        if (getItemViewType(position) == VIEW_TYPE_CONSUMO) {
            return ((ConsumoItem) getItems().get(position)).getConsumo();
        }

        return null;
    }

    /**
     * Appends a consumo at the end of the list. A pedido of 0 means none is set yet: the consumo
     * joins a header marked novo if one exists, and the last such header wins. Otherwise it gets
     * the highest header pedido plus one, and a new novo header is appended first; headers 1 and
     * 2, for example, give pedido 3. A consumo that already has a pedido is appended with no
     * header check.
     */
    public void adicionar(Consumo consumo) {
        int pedido = consumo.getPedido();
        if (pedido == 0) {
            // tenta agrupar em algum pedido em aberto existente
            int maxPedido = 0;
            for (ListItem li : getItems()) {
                if (li.getViewType() == VIEW_TYPE_HEADER) {
                    HeaderItem header = (HeaderItem) li;
                    // Sets the pedido on the consumo itself, and the check below reads it back to
                    // decide whether a new header is needed.
                    if ((header.isNovo())) consumo.setPedido(header.getPedido());

                    if (header.getPedido() > maxPedido) maxPedido = header.getPedido();
                }
            }

            if (consumo.getPedido() == 0) {
                pedido = maxPedido + 1;
                consumo.setPedido(pedido);


                ListItem header = new HeaderItem(mNumero, pedido, consumo.getVendedorNome(), true);
                mItems.add(header);

                // Sent before the item row is added, while the new header is still the last row.
                notifyItemInserted(getItemCount() - 1);
            }
        }

        // Both lists are changed together so that mConsumo and the rows stay in step.
        mConsumo.add(consumo);

        ListItem item = new ConsumoItem(consumo);
        mItems.add(item);

        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Removes the item row at position, which must be an item row since it is cast to ConsumoItem.
     * It then drops the group's header if no consumo with that pedido is left. Removing the only
     * item of pedido 2 therefore removes two rows, first the item and then its header, each with
     * its own notification.
     */
    public void remover(int position) {
        Consumo consumo = ((ConsumoItem) getItems().get(position)).getConsumo();

        mConsumo.remove(consumo);
        getItems().remove(position);
        notifyItemRemoved(position);

        // Searches the remaining consumos, not the rows, for another one with the same pedido.
        boolean pedidoEncontrado = false;
        for (Consumo c : mConsumo) {
            if (c.getPedido() == consumo.getPedido()) {
                pedidoEncontrado = true;
                break;
            }
        }

        if (!pedidoEncontrado) {
            for (ListItem item : mItems) {
                if (item instanceof HeaderItem && ((HeaderItem) item).getPedido() == consumo.getPedido()) {
                    // The header's index is looked up again because it has no fixed relation to
                    // the removed item's position.
                    position = mItems.indexOf(item);

                    getItems().remove(position);
                    notifyItemRemoved(position);

                    break;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // The inflater is made once from the first parent's context and reused for later rows.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }

        if (viewType == VIEW_TYPE_HEADER) {
            view = mLayoutInflater.inflate(R.layout.consumo_header_row, parent, false);
            return new HeaderViewHolder(view);
        } else {
            view = mLayoutInflater.inflate(R.layout.consumo_list_row, parent, false);
            return new ConsumoViewHolder(view, mOnConsumoListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ListItem item = mItems.get(position);

        if (item.getViewType() == VIEW_TYPE_HEADER) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.bind((HeaderItem) item);
        } else {
            ConsumoViewHolder consumoViewHolder = (ConsumoViewHolder) viewHolder;
            consumoViewHolder.bind((ConsumoItem) item);
        }
    }

    public interface OnConsumoListener {
        void onItemClicked(int position);
        void onEditarClicked(int position);
        void onExcluirClicked(int position);
        void onMarcarEntregueClicked(int position);
    }

    /**
     * Shows a group header, and its color tells novo groups apart from the others.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        Context mContext;

        ImageView imageView;
        TextView txtPedido;
        TextView txtVendedor;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            txtPedido = itemView.findViewById(R.id.txtPedido);
            txtVendedor = itemView.findViewById(R.id.txtVendedor);

            mContext = itemView.getContext();
        }

        public void bind(HeaderItem header) {
            txtPedido.setText(header.getGroupName());
            txtVendedor.setText(header.getVendedor());

            // Novo headers take the primary color on both icon and text, and the others get a
            // fixed translucent dark color. Both branches set the colors because a recycled view
            // keeps the previous row's tint.
            if (header.isNovo()) {
                imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                txtPedido.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            } else {
                imageView.setColorFilter(Color.parseColor("#89000000"), PorterDuff.Mode.MULTIPLY);
                txtPedido.setTextColor(Color.parseColor("#89000000"));
            }
        }
    }

    /**
     * Item row that passes a tap and three context-menu actions to the listener, each with the
     * position the row holds when the event happens.
     */
    static class ConsumoViewHolder extends RecyclerView.ViewHolder implements
            View.OnCreateContextMenuListener,
            MenuItem.OnMenuItemClickListener {

        View content;
        TextView txtNome;
        TextView txtPreco;
        TextView txtPrecoTotal;
        RecyclerView lstAdicionais;
        ImageView imageViewEntregue;
        ImageView imageView;

        Context mContext;
        OnConsumoListener mListener;

        TypedValue selectableItemBackground = new TypedValue();

        public ConsumoViewHolder(View itemView, OnConsumoListener onConsumoListener) {
            super(itemView);

            content = itemView.findViewById(R.id.content);
            txtNome = itemView.findViewById(R.id.txtNome);
            txtPreco = itemView.findViewById(R.id.txtPreco);
            txtPrecoTotal = itemView.findViewById(R.id.txtPrecoTotal);
            lstAdicionais = itemView.findViewById(R.id.lstAdicionais);
            imageView = itemView.findViewById(R.id.imageView);
            imageViewEntregue = itemView.findViewById(R.id.imageViewEntregue);

            mContext = itemView.getContext();
            mListener = onConsumoListener;

            itemView.setLongClickable(true);
            itemView.setOnCreateContextMenuListener(this);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows later inserts and
                    // removals; it can be RecyclerView.NO_POSITION while the row is being removed.
                    onConsumoListener.onItemClicked(getBindingAdapterPosition());
                }
            });

            mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableItemBackground, true);
        }

        /**
         * Fills the row from its Consumo, joining description and observations as HTML with the
         * observations in grey. Prices use two decimals and the quantity three: preco 12.5 and
         * quantidade 2 give R$ 12.50 x 2.000, with the quantity in bold. A total of 25 gives R$
         * 25.00. The decimal mark follows the default locale.
         */
        public void bind(ConsumoItem item) {
            txtNome.setText(
                    Html.fromHtml(
                            item.getConsumo().getDescricao() + " <font color='#999999'>" + item.getConsumo().getObservacoes() + "</font>"
                    )
            );
            txtPreco.setText(
                    Html.fromHtml(
                            "R$ " + String.format("%.2f", item.getConsumo().getPreco()) + " x <b>" + String.format("%.3f", item.getConsumo().getQuantidade()) + "</b>"
                    )
            );
            txtPrecoTotal.setText("R$ " + String.format("%.2f", item.getConsumo().getPrecoTotal()));

            // A new horizontal adapter is set on each bind. The nested list is set to GONE when
            // there are no extras, so it takes no space.
            if (!item.getConsumo().getAdicionais().isEmpty()) {
                lstAdicionais.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                lstAdicionais.setAdapter(new ConsumoAdicionalAdapter(mContext, item.getConsumo().getAdicionais()));
                lstAdicionais.setVisibility(View.VISIBLE);
            } else {
                lstAdicionais.setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
            // between delivered and pending items.
            if (item.getConsumo().isEntregue()) {
                imageViewEntregue.setVisibility(View.VISIBLE);
            } else {
                imageViewEntregue.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle("Ações");
            // group, id, order, title
            menu.add(0, 0, 0, "Editar quantidade").setOnMenuItemClickListener(this);
            menu.add(0, 1, 2, "Marcar/desmarcar como entregue").setOnMenuItemClickListener(this);
            menu.add(0, 2, 2, "Excluir").setOnMenuItemClickListener(this);
        }

        /**
         * Returning false leaves the click marked as not consumed after the listener has been
         * called.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // 0 - Editar, 1 - Marcar entregue, 2 - Excluir
            if (item.getItemId() == 0) {
                mListener.onEditarClicked(getBindingAdapterPosition());
            } else if (item.getItemId() == 1) {
                mListener.onMarcarEntregueClicked(getBindingAdapterPosition());
            } else if (item.getItemId() == 2) {
                mListener.onExcluirClicked(getBindingAdapterPosition());
            }

            return false;
        }

    }

    public static interface ListItem {
        int getViewType();
    }

    /**
     * Header row data for one pedido. Only adicionar creates headers with novo set, and later
     * consumos without a pedido join them.
     */
    public static class HeaderItem implements ListItem {

        private int mNumero;
        private int mPedido;
        private String mVendedor;
        private boolean mNovo;   // responsável por dizer se o pedido está aberto para add novos itens

        public HeaderItem(int numero, int pedido, String vendedor, boolean novo) {
            mNumero = numero;
            mPedido = pedido;
            mVendedor = vendedor;
            mNovo = novo;
        }

        public int getPedido() {
            return mPedido;
        }

        public String getVendedor() {
            return mVendedor;
        }

        public boolean isNovo() {
            return mNovo;
        }

        /**
         * For numero 12 and pedido 3 this gives PEDIDO 12/3.
         */
        public String getGroupName() {
            return "PEDIDO " + mNumero + "/" + mPedido;
        }

        @Override
        public int getViewType() {
            return ConsumoAdapter.VIEW_TYPE_HEADER;
        }

    }

    /**
     * Item row wrapping one Consumo. mConsumo holds the same object, which is how remover finds
     * and removes it from both lists.
     */
    public static class ConsumoItem implements ListItem {

        private Consumo mConsumo;

        public ConsumoItem(Consumo consumo) {
            mConsumo = consumo;
        }

        public Consumo getConsumo() {
            return mConsumo;
        }

        @Override
        public int getViewType() {
            return ConsumoAdapter.VIEW_TYPE_CONSUMO;
        }
    }
}
