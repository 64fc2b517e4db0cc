/*
 * Shows the extras (Adicional) of one consumo as text rows, one per entry in the list given to the
 * constructor. ConsumoAdapter creates a new instance for each item row it binds and lays it out
 * horizontally. The list is kept as given and read on every count and bind; this adapter sends no
 * change notifications of its own.
 */
package net.lanbelio.mesas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.lanbelio.mesas.R;
import net.lanbelio.mesas.models.Adicional;

public class ConsumoAdicionalAdapter extends RecyclerView.Adapter<ConsumoAdicionalAdapter.ConsumoAdicionalViewHolder> {
    private final Context mContext;

    private List<Adicional> mItems;
    private LayoutInflater mLayoutInflater;

    public ConsumoAdicionalAdapter(Context context, List<Adicional> items) {
        mItems = items;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ConsumoAdicionalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // The inflater is taken from the first parent's context and reused for all later rows.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }

        view = mLayoutInflater.inflate(R.layout.consumo_adicional_list_row, parent, false);
        return new ConsumoAdicionalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConsumoAdicionalViewHolder viewHolder, int position) {
        viewHolder.bind(mItems.get(position));
    }

    static class ConsumoAdicionalViewHolder extends RecyclerView.ViewHolder {
        Context mContext;

        TextView txtDescricao;

        public ConsumoAdicionalViewHolder(View itemView) {
            super(itemView);

            txtDescricao = itemView.findViewById(R.id.txtDescricao);

            mContext = itemView.getContext();
        }

        public void bind(Adicional adicional) {
            // String.valueOf turns a null description into the text null instead of throwing.
            txtDescricao.setText(String.valueOf(adicional.getDescricao()));
        }
    }
}
