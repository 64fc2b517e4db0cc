/*
 * Carries a Vendedor through an Android Parcel as a -1/1 presence marker followed by permissoes,
 * codigo, temSenha and nome. writeToParcel writes these values, and the Parcel constructor reached
 * through CREATOR reads them, in that exact order, because the Parcel holds only values.
 */
package net.lanbelio.mesas.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class Vendedor$$Parcelable implements Parcelable, ParcelWrapper<Vendedor> {

    private Vendedor vendedor$$0;

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<Vendedor$$Parcelable> CREATOR = new Parcelable.Creator<Vendedor$$Parcelable>() {
        @Override
        public Vendedor$$Parcelable createFromParcel(Parcel parcel) {
            return new Vendedor$$Parcelable(parcel);
        }

        @Override
        public Vendedor$$Parcelable[] newArray(int size) {
            return new Vendedor$$Parcelable[size];
        }
    };

    public Vendedor$$Parcelable(Parcel parcel) {
        Vendedor vendedor;
        // -1 marks a null Vendedor; no fields follow it, and readVendedor is skipped.
        if (parcel.readInt() == -1) {
            vendedor = null;
        } else {
            vendedor = readVendedor(parcel);
        }
        vendedor$$0 = vendedor;
    }

    public Vendedor$$Parcelable(Vendedor vendedor) {
        vendedor$$0 = vendedor;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (vendedor$$0 == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeVendedor(vendedor$$0, parcel, flags);
        }
    }

    private Vendedor readVendedor(Parcel parcel) {
        Vendedor vendedor = new Vendedor();
        vendedor.permissoes = parcel.readInt();
        vendedor.codigo = parcel.readInt();
        // temSenha is stored as an int: it is written as 1 for true and 0 for false, and only 1
        // reads back as true.
        vendedor.temSenha = parcel.readInt() == 1;
        vendedor.nome = parcel.readString();
        return vendedor;
    }

    private void writeVendedor(Vendedor vendedor, Parcel parcel, int flags) {
        // permissoes is kept as the whole bitmask, so every Permissao flag set on the Vendedor
        // survives the trip.
        parcel.writeInt(vendedor.permissoes);
        parcel.writeInt(vendedor.codigo);
        parcel.writeInt(vendedor.temSenha ? 1 : 0);
        parcel.writeString(vendedor.nome);
    }

    @Override
    public Vendedor getParcel() {
        return vendedor$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
