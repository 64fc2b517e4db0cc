package net.lanbelio.mesas.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Wraps a Produto, possibly null, behind a -1/1 presence marker.
 */
public class Produto$$Parcelable implements Parcelable, ParcelWrapper<Produto> {

    private Produto produto$$0;

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<Produto$$Parcelable> CREATOR = new Parcelable.Creator<Produto$$Parcelable>() {
        @Override
        public Produto$$Parcelable createFromParcel(Parcel parcel) {
            return new Produto$$Parcelable(parcel);
        }

        @Override
        public Produto$$Parcelable[] newArray(int size) {
            return new Produto$$Parcelable[size];
        }
    };

    public Produto$$Parcelable(Parcel parcel) {
        Produto produto;
        if (parcel.readInt() == -1) {
            produto = null;
        } else {
            produto = readProduto(parcel);
        }
        produto$$0 = produto;
    }

    public Produto$$Parcelable(Produto produto) {
        produto$$0 = produto;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (produto$$0 == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeProduto(produto$$0, parcel, flags);
        }
    }

    /**
     * Reads the fields in the order writeProduto writes them; booleans travel as ints, 1 for true.
     */
    private Produto readProduto(Parcel parcel) {
        Produto produto = new Produto();
        produto.codigo = parcel.readString();
        produto.descricao = parcel.readString();
        produto.grupo = parcel.readString();
        produto.unidade = parcel.readString();
        produto.preco = parcel.readFloat();
        produto.precoMinimoAdicional = parcel.readFloat();
        produto.agrupar = parcel.readInt() == 1;
        produto.temAdicionais = parcel.readInt() == 1;
        return produto;
    }

    private void writeProduto(Produto produto, Parcel parcel, int flags) {
        parcel.writeString(produto.codigo);
        parcel.writeString(produto.descricao);
        parcel.writeString(produto.grupo);
        parcel.writeString(produto.unidade);
        parcel.writeFloat(produto.preco);
        parcel.writeFloat(produto.precoMinimoAdicional);
        parcel.writeInt(produto.agrupar ? 1 : 0);
        parcel.writeInt(produto.temAdicionais ? 1 : 0);
    }

    @Override
    public Produto getParcel() {
        return produto$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
