/*
 * Lists sellers in a RecyclerView, each row showing the name beside a grey circle tinted with a
 * colour picked from the row position. The click listener given to the adapter goes to each
 * ViewHolder at creation, and bind attaches it so a tap reports that row's Vendedor.
 */
package net.lanbelio.mesas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.lanbelio.mesas.R;
import net.lanbelio.mesas.models.Vendedor;

public class VendedorAdapter extends RecyclerView.Adapter<VendedorAdapter.VendedorViewHolder> {
    private List<Vendedor> mItems;
    private LayoutInflater mLayoutInflater;
    private OnItemClickedListener mOnSelecionarVendedorListener;
    private final Context mContext;

    public VendedorAdapter(Context context, List<Vendedor> items, OnItemClickedListener onClicked) {
        mItems = items;
        mContext = context;
        mOnSelecionarVendedorListener = onClicked;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public VendedorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }

        View view = mLayoutInflater.inflate(R.layout.vendedor_list_row, parent, false);
        return new VendedorAdapter.VendedorViewHolder(view, mOnSelecionarVendedorListener);
    }

    @Override
    public void onBindViewHolder(VendedorAdapter.VendedorViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    static class VendedorViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView txtNome;
        Context mContext;
        OnItemClickedListener mOnItemClicked;
        /**
         * Six tints cycled by position, so neighbouring rows get different colours and the pattern
         * repeats every six rows.
         */
        private final int[] colors = {
                Color.rgb(42,   173,  215), //blue
                Color.rgb(75,   182,  135), //green
                Color.rgb(209,  88,   85 ), //red
                Color.rgb(162,  94,   157), //purple
                Color.rgb(226,  117,  30 ),  //orange
                Color.rgb(208,  180,  77 ), //yellow
        };

        public VendedorViewHolder(View itemView, OnItemClickedListener mOnItemClicked) {
            super(itemView);

            txtNome = itemView.findViewById(R.id.txtNome);
            imageView = itemView.findViewById(R.id.imageView);
            mContext = itemView.getContext();
            this.mOnItemClicked = mOnItemClicked;
        }

        public void bind(final Vendedor item) {
            txtNome.setText(item.getNome());

            // The colour follows the row position, not the seller. Position 7 gives 7 % 6 = 1, the
            // second tint, and a seller moved to another row changes colour on rebind.
            int colorIndex = this.getBindingAdapterPosition() % colors.length;
            int color = colors[colorIndex];

            // The grey circle resource is loaded and tinted on each bind and set as the image
            // view's background, not its image source.
            Drawable tintableDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(mContext, R.drawable.dw_circle_grey));
            DrawableCompat.setTint(tintableDrawable, color);
            DrawableCompat.setTintMode(tintableDrawable, PorterDuff.Mode.SRC_OVER);
            imageView.setBackgroundDrawable(tintableDrawable);


            // Replaced on each bind so a recycled row reports the seller it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClicked.onItemClicked(item);
                }
            });
        }
    }

    /**
     * Receives the Vendedor of the tapped row.
     */
    public interface OnItemClickedListener {
        public void onItemClicked(Vendedor item);
    }
}
