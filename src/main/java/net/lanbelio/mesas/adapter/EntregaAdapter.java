/*
 * Shows pending deliveries as cards, each listing its products in a nested EntregaItemAdapter.
 * Every card shares one set, mSyncingItems, with all the nested adapters. A product is added to
 * that set when checked, before OnEntregaListener.onItemChecked receives the nested adapter, the
 * pending delivery and the product. getSyncingItems exposes the same set to the owner. The
 * deliver-all button, shown only for the mesa type, reports the whole pending delivery through
 * onTodosChecked.
 */
package net.lanbelio.mesas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.lanbelio.mesas.R;
import net.lanbelio.mesas.models.EntregaPendente;
import net.lanbelio.mesas.models.EntregaPendenteProduto;
import net.lanbelio.mesas.models.Mesa;

public class EntregaAdapter extends RecyclerView.Adapter<EntregaAdapter.ViewHolder> {

    private final Context mContext;
    private final OnEntregaListener mOnEntregaListener;
    private List<EntregaPendente> mItems;
    /**
     * One set for the whole adapter, passed by reference to every row's nested adapter, so an
     * entry added from any card is seen by all of them.
     */
    private Set<EntregaPendenteProduto> mSyncingItems = new HashSet<>();

    private LayoutInflater mLayoutInflater;

    public EntregaAdapter(Context context, List<EntregaPendente> items, OnEntregaListener onEntregaListener) {
        mContext = context;
        mItems = items;
        mOnEntregaListener = onEntregaListener;
    }

    public Set<EntregaPendenteProduto> getSyncingItems() {
        return mSyncingItems;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public List<EntregaPendente> getItems() {
        return mItems;
    }

    /**
     * The id is the String hash of codigo and pedido joined by a slash; codigo 15 and pedido 2,
     * for example, hash the text 15/2. The hash is an int widened to long, so different pairs can
     * share an id.
     */
    @Override
    public long getItemId(int position) {
        EntregaPendente e = mItems.get(position);
        return (e.getCodigo() + "/" + e.getPedido()).hashCode();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }

        view = mLayoutInflater.inflate(R.layout.entrega_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(mItems.get(position), mSyncingItems, mOnEntregaListener);
    }

    public interface OnEntregaListener {
        void onItemChecked(EntregaItemAdapter adapter, EntregaPendente pendente, EntregaPendenteProduto produto, boolean checked);
        void onTodosChecked(EntregaPendente pendente);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        View content;
        TextView txtNumero;
        TextView txtTipo;
        TextView txtDataLancamento;
        TextView txtVendedor;
        TextView txtTempoDecorrido;
        RecyclerView lstItens;
        Button btnEntregarTodos;

        Context mContext;

        public ViewHolder(View itemView) {
            super(itemView);

            content = itemView.findViewById(R.id.content);
            txtNumero = itemView.findViewById(R.id.txtNumero);
            txtTipo = itemView.findViewById(R.id.txtTipo);
            txtDataLancamento = itemView.findViewById(R.id.txtDataLancamento);
            txtVendedor = itemView.findViewById(R.id.txtVendedor);
            txtTempoDecorrido = itemView.findViewById(R.id.txtTempoDecorrido);
            lstItens = itemView.findViewById(R.id.lstItens);
            btnEntregarTodos = itemView.findViewById(R.id.btnEntregarTodos);

            mContext = itemView.getContext();
        }

        /**
         * Fills one card. The nested product list and the button listener are rebuilt on every
         * bind, so they refer to this card's pendente.
         */
        public void bind(EntregaPendente pendente, Set<EntregaPendenteProduto> syncingItems, OnEntregaListener listener) {
            txtNumero.setText(pendente.getNumero() + "/" + pendente.getPedido());

            // The tipo picks the label, the border drawable and whether deliver-all is shown; only
            // the mesa type shows the button.
            if (pendente.getTipo() == Mesa.TIPO_MESA) {
                txtTipo.setText("MESA");
                txtTipo.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dw_border_orange));
                btnEntregarTodos.setVisibility(View.VISIBLE);
            } else if (pendente.getTipo() == Mesa.TIPO_PEDIDO) {
                txtTipo.setText("PEDIDO");
                txtTipo.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dw_border_red));
                btnEntregarTodos.setVisibility(View.GONE);
            } else if (pendente.getTipo() == Mesa.TIPO_DELIVERY) {
                txtTipo.setText("DELIVERY");
                txtTipo.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dw_border_blue));
                btnEntregarTodos.setVisibility(View.GONE);
            }
            // The launch time is shown as day/month and 24-hour time, with no year, in the default
            // locale.
            txtDataLancamento.setText(new SimpleDateFormat("dd/MM HH:mm").format(pendente.getDataLancamento()));
            txtVendedor.setText(pendente.getVendedorNome());

            // Elapsed time since launch is split into whole hours and the minutes left over.
            // 5,400,000 ms is 1 h and 30 min, giving Há 1h e 30min; exactly two hours gives Há 2h;
            // under a minute gives Agora. A launch time in the future leaves the text empty. The
            // text is computed only at bind time, so it changes on screen only when the row is
            // bound again.
            long diffMillis = System.currentTimeMillis() - pendente.getDataLancamento().getTime();
            String tempoDecorrido = "";
            if (diffMillis >= 0) {
                long horas = TimeUnit.MILLISECONDS.toHours(diffMillis);
                // Minutes come from what is left after the whole hours are taken out, so they stay
                // between 0 and 59.
                long minutos = TimeUnit.MILLISECONDS.toMinutes(diffMillis - TimeUnit.HOURS.toMillis(horas));
                if (horas == 0 && minutos == 0) {
                    tempoDecorrido = "Agora";
                } else {
                    tempoDecorrido = "Há ";
                    if (horas > 0) {
                        tempoDecorrido += horas + "h";
                    }
                    if (minutos > 0) {
                        if (horas > 0) tempoDecorrido += " e ";
                        tempoDecorrido += minutos + "min";
                    }
                }
            }
            txtTempoDecorrido.setText(tempoDecorrido);

            lstItens.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            lstItens.setAdapter(new EntregaItemAdapter(
                    mContext,
                    pendente.getTipo(),
                    pendente.getProdutos(),
                    syncingItems,
                    new EntregaItemAdapter.OnItemCheckedListener() {
                        @Override
                        public void onItemChecked(EntregaItemAdapter adapter, EntregaPendenteProduto produto, boolean checked) {
                            // The product goes into the shared set before the listener is told, so
                            // the set already holds it while the listener runs.
                            syncingItems.add(produto);

                            listener.onItemChecked(adapter, pendente, produto, checked);
                        }
                    }
            ));

            // A new listener is set on each bind, so a recycled button reports the pendente of its
            // current card.
            btnEntregarTodos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTodosChecked(pendente);
                }
            });
        }

    }
}
