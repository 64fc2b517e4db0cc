/*
 * Lists tables in an ArrayAdapter and narrows them with a search filter. source stays the full
 * list and lista is what the rows show. Both start as the same list, and the filter swaps lista
 * for a new filtered list, or back to source when the query is empty. getCount, getItem and
 * getView all read lista, so the visible rows follow the last published filter result.
 */
package net.lanbelio.mesas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lanbelio.mesas.R;
import net.lanbelio.mesas.models.Mesa;
import net.lanbelio.mesas.utils.MesasUtils;

public class MesaAdapter extends ArrayAdapter<Mesa> implements Filterable {
    private List<Mesa> source;
    /**
     * Shown rows; the same object as source until a non-empty filter result replaces it.
     */
    private List<Mesa> lista;
    private final Context context;

    public MesaAdapter(Context context, int textViewResourceId, List<Mesa> objects) {
        super(context, textViewResourceId, objects);
        this.source = objects;
        this.lista = objects;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.lista.size();
    }

    @Override
    public Mesa getItem(int position) {
        return this.lista.get(position);
    }

    /**
     * Removes the table from the full list and from the rows shown now, which differ while a
     * search is on.
     */
    @Override
    public void remove(Mesa mesa) {
        this.lista.remove(mesa);
        super.remove(mesa);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row is reused and only its texts are rewritten; a new one is inflated without
        // a parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.mesa_list_row, null);
        }

        Mesa mesa = this.lista.get(position);
        if (mesa != null) {
            TextView txtNumero = rowView.findViewById(R.id.txtNumero);
            TextView txtNome = rowView.findViewById(R.id.txtNome);
            TextView txtObservacoes = rowView.findViewById(R.id.txtObservacoes);

            txtNumero.setText(String.valueOf(mesa.getNumero()));
            // An empty name or empty observations get fixed placeholder texts instead of an empty
            // field.
            txtNome.setText(mesa.getNome().isEmpty() ? "Sem nome" : mesa.getNome());
            txtObservacoes.setText(mesa.getObservacoes().isEmpty() ? "Nenhuma observação" : mesa.getObservacoes());
        }

        return rowView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence filter, Filter.FilterResults results) {
                // Filter calls this on the UI thread after performFiltering finishes in the
                // background, so lista is only replaced here.
                lista = (List<Mesa>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence filter) {
                FilterResults filterResults = new FilterResults();
                ArrayList<Mesa> filteredArrayList = new ArrayList<>();

                // An empty query publishes source itself rather than a filtered copy.
                if (filter.equals("")) {
                    filterResults.count = source.size();
                    filterResults.values = source;
                } else {
                    String filtro = filter.toString().toLowerCase();
                    for (int i = 0; i < source.size(); i++) {
                        Mesa data = source.get(i);

                        // The number must match exactly, so query 1 finds table 1 but not table
                        // 12. Name and observations go through MesasUtils.contains with the
                        // lowercased query.
                        if (
                                (String.valueOf(data.getNumero()).equals(filtro)) ||
                                        (MesasUtils.contains(data.getNome(), filtro)) ||
                                        (MesasUtils.contains(data.getObservacoes(), filtro))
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
}
