/*
 * Lists Adicional items as rows with a description, a price and a switch, which is shown only when
 * the adapter is checkable. Checked state lives in a single list, mCheckedItems, rather than in
 * the rows. Binding a row sets its switch from that list, and toggling the switch adds or removes
 * the item and passes the whole list to the optional listener.
 */
package net.lanbelio.mesas.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.lanbelio.mesas.R;
import net.lanbelio.mesas.models.Adicional;

public class AdicionalAdapter extends RecyclerView.Adapter<AdicionalAdapter.AdicionalViewHolder> {
    private List<Adicional> mItems;
    private LayoutInflater mLayoutInflater;
    private final Context mContext;
    private boolean mIsCheckable;
    private List<Adicional> mCheckedItems;
    private OnCheckedStateChangedListener mOnCheckedStateChangedListener;

    public AdicionalAdapter(Context context, List<Adicional> items, List<Adicional> checkedItems, boolean isCheckable, OnCheckedStateChangedListener onCheckedStateChangedListener) {
        mItems = items;
        mContext = context;
        mIsCheckable = isCheckable;
        mOnCheckedStateChangedListener = onCheckedStateChangedListener;
        // A list passed in is kept and modified in place, so the caller sees every change without
        // asking; null starts an empty list.
        if (checkedItems != null) {
            mCheckedItems = checkedItems;
        } else {
            mCheckedItems = new ArrayList<Adicional>();
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public List<Adicional> getCheckedItems() {
        return mCheckedItems;
    }

    @Override
    public AdicionalViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The inflater is created once, from the parent's context, on the first holder and reused
        // after that.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(viewGroup.getContext());
        }
        View view = mLayoutInflater.inflate(R.layout.adicional_list_row, viewGroup, false);
        return new AdicionalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdicionalViewHolder adicionalViewHolder, int position) {
        final Adicional item = mItems.get(position);
        adicionalViewHolder.bind(item, mIsCheckable);
        // Recycled holders still carry the previous row's listener, so it is removed before
        // setChecked; otherwise restoring the state would add or remove the previous row's item.
        adicionalViewHolder.chkAdicional.setOnCheckedChangeListener(null);
        // Membership uses List.contains, so it depends on Adicional's equals.
        adicionalViewHolder.chkAdicional.setChecked(mCheckedItems.contains(item));
        adicionalViewHolder.chkAdicional.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckedItems.add(item);
                } else {
                    // remove(Object) removes only the first equal element in the list.
                    mCheckedItems.remove(item);
                }
                if (mOnCheckedStateChangedListener != null) {
                    // The listener receives the live list, not a copy.
                    mOnCheckedStateChangedListener.onCheckedStateChanged(mCheckedItems);
                }
            }
        });
    }

    static class AdicionalViewHolder extends RecyclerView.ViewHolder {
        TextView txtDescricao;
        TextView txtPreco;
        SwitchCompat chkAdicional;

        Context mContext;

        public AdicionalViewHolder(View itemView) {
            super(itemView);
            txtDescricao = itemView.findViewById(R.id.txtDescricao);
            txtPreco = itemView.findViewById(R.id.txtPreco);
            chkAdicional = itemView.findViewById(R.id.chkAdicional);
            mContext = itemView.getContext();
        }

        public void bind(Adicional adicional, boolean isCheckable) {
            // GONE hides the switch and frees its space, but the checked state is still bound from
            // mCheckedItems.
            if (isCheckable) {
                chkAdicional.setVisibility(View.VISIBLE);
            } else {
                chkAdicional.setVisibility(View.GONE);
            }
            txtDescricao.setText(String.valueOf(adicional.getDescricao()));
            // Two decimals in the default locale, in bold. For example, 3.5 becomes "R$ 3.50", or
            // "R$ 3,50" under a Portuguese (Brazil) locale.
            txtPreco.setText(Html.fromHtml("<b>R$ " + String.format("%.2f", adicional.getPreco()) + "</b>"));
        }
    }

    public interface OnCheckedStateChangedListener {
        void onCheckedStateChanged(List<Adicional> checkedItems);
    }
}
