/*
 * Shows the products of a pending delivery as RecyclerView rows, each with quantity, description,
 * observations and add-ons. The adapter keeps the caller's item list and the set of items being
 * synced, and passes both, with the listener, to each ViewHolder.bind. bind picks a checkbox or a
 * plain text view from the tipo. Ticking a box shows a spinner, disables the box and reports the
 * change through OnItemCheckedListener. The row only becomes enabled again when it is bound anew
 * and its item is no longer in the syncing set.
 */
package net.lanbelio.mesas.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lanbelio.mesas.R;
import net.lanbelio.mesas.models.EntregaPendenteProduto;
import net.lanbelio.mesas.models.Mesa;

public class EntregaItemAdapter extends RecyclerView.Adapter<EntregaItemAdapter.ViewHolder> {
    private List<EntregaPendenteProduto> mItems;
    private LayoutInflater mLayoutInflater;
    /**
     * The constructor replaces this empty set with the caller's own set. Items the caller adds to
     * it or removes from it show up as spinner state the next time a row is bound.
     */
    private Set<EntregaPendenteProduto> mSyncingItems = new HashSet<>();
    private OnItemCheckedListener mListener;
    /**
     * bind compares this with Mesa.TIPO_MESA, and only that value makes rows tickable.
     */
    private int mTipo;
    private final Context mContext;

    public EntregaItemAdapter(Context context, int tipo, List<EntregaPendenteProduto> items, Set<EntregaPendenteProduto> syncingItems, OnItemCheckedListener onItemCheckedListener) {
        mItems = items;
        mSyncingItems = syncingItems;
        mTipo = tipo;
        mListener = onItemCheckedListener;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created once from the first parent's context and reused for every later row.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }

        View view = mLayoutInflater.inflate(R.layout.entrega_item_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(this, mTipo, mItems.get(position), mSyncingItems, mListener);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox chkItem;
        TextView txtItem;
        ProgressBar progressBar;
        Context mContext;

        public ViewHolder(View itemView) {
            super(itemView);

            mContext = itemView.getContext();
            txtItem = itemView.findViewById(R.id.txtItem);
            chkItem = itemView.findViewById(R.id.chkItem);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        public void bind(
                EntregaItemAdapter adapter,
                int tipo,
                EntregaPendenteProduto item,
                Set<EntregaPendenteProduto> syncingItems,
                OnItemCheckedListener listener
        ) {
            // Monta a informação da linha
            List<String> adicionais = new ArrayList<>();
            for (String adicional : item.getAdicionais()) {
                adicionais.add("+ " + adicional);
            }

            // Quantity keeps up to three decimals and drops trailing zeros, so 2.0 shows as 2 and
            // 0.3333 as 0.333. Observations and the add-on lines go inside a grey font span, with
            // each add-on on its own line prefixed by a plus sign. With no add-ons, no line break
            // is added after the observations.
            String text = (new DecimalFormat("0.###")).format(item.getQuantidade()) + " X " + item.getDescricao() + " " +
                    "<font color='#999999'>" +
                    item.getObservacoes() +
                    (adicionais.size() > 0 ? "<br/>" + TextUtils.join("<br/>", adicionais) : "") +
                    "</font>";

            // Table rows get the checkbox so items can be marked delivered; any other tipo only
            // shows the text.
            if (tipo == Mesa.TIPO_MESA) {
                chkItem.setVisibility(View.VISIBLE);
                txtItem.setVisibility(View.GONE);
            } else {
                chkItem.setVisibility(View.GONE);
                txtItem.setVisibility(View.VISIBLE);
            }

            // Renderiza no textview
            chkItem.setText(Html.fromHtml(text));
            txtItem.setText(Html.fromHtml(text));

            // Desabilita o listener para não disparar e atualiza o status do item
            chkItem.setOnCheckedChangeListener(null);
            // A recycled row still holds the previous item's listener, so setChecked here would
            // report a change the user never made.
            chkItem.setChecked(item.isEntregue());
            // Paint flags are set both ways because the view may come from a row whose
            // strike-through was on.
            if (item.isEntregue()) {
                // Tacha o texto
                chkItem.setPaintFlags(chkItem.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // Remove o tachado do texto
                chkItem.setPaintFlags(chkItem.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }

            // Está sincronizando?
            if (syncingItems.contains(item)) {
                // While the item is in the syncing set the box stays disabled, so it cannot be
                // toggled again until a later bind finds the item gone.
                progressBar.setVisibility(View.VISIBLE);
                chkItem.setEnabled(false);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                chkItem.setEnabled(true);
            }

            // Reativa o listener para escutar novas alterações
            chkItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The spinner and the disabled state are not undone inside this callback; only
                    // a later bind clears them.
                    progressBar.setVisibility(View.VISIBLE);
                    chkItem.setEnabled(false);

                    // Only the listener is told of the change; item.isEntregue is not updated
                    // here. A rebind before the listener updates the item would restore the old
                    // check state.
                    listener.onItemChecked(adapter, item, isChecked);

                    if (isChecked) {
                        // Tacha o texto
                        chkItem.setPaintFlags(chkItem.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        // Remove o tachado do texto
                        chkItem.setPaintFlags(chkItem.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    }
                }
            });
        }
    }

    /**
     * Receives user toggles of a row's checkbox but not the setChecked in bind, because the
     * listener is detached while that runs.
     */
    public interface OnItemCheckedListener {
        public void onItemChecked(EntregaItemAdapter adapter, EntregaPendenteProduto item, boolean checked);
    }
}
