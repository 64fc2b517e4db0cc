/*
 * Lets an Evento travel through an Android Parcel. writeToParcel flattens the wrapped Evento and
 * its nested Mesa field by field, and the Parcel constructor, reached through CREATOR, rebuilds
 * them by reading the same values in the same order. Each nullable object is preceded by an int
 * marker, -1 for null or 1 for present, so the write and read sequences must match exactly.
 */
package net.lanbelio.mesas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.ParcelWrapper;

public class Evento$$Parcelable implements Parcelable, ParcelWrapper<Evento> {

    /**
     * The wrapped Evento, possibly null; set by either constructor and returned by getParcel.
     */
    private Evento evento$$0;

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<Evento$$Parcelable> CREATOR = new Parcelable.Creator<Evento$$Parcelable>() {
        @Override
        public Evento$$Parcelable createFromParcel(Parcel parcel) {
            return new Evento$$Parcelable(parcel);
        }

        @Override
        public Evento$$Parcelable[] newArray(int size) {
            return new Evento$$Parcelable[size];
        }
    };

    public Evento$$Parcelable(Parcel parcel) {
        Evento evento;
        // Reads the presence marker written by writeToParcel; -1 means a null Evento was written
        // and no fields follow it.
        if (parcel.readInt() == -1) {
            evento = null;
        } else {
            evento = readEvento(parcel);
        }
        evento$$0 = evento;
    }

    public Evento$$Parcelable(Evento evento) {
        evento$$0 = evento;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (evento$$0 == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeEvento(evento$$0, parcel, flags);
        }
    }

    private Evento readEvento(Parcel parcel) {
        Mesa mesa;
        Evento evento = new Evento();
        // tipo is read before the Mesa marker because writeEvento writes it first; swapping the
        // two would misalign every later read.
        evento.tipo = parcel.readInt();
        if (parcel.readInt() == -1) {
            mesa = null;
        } else {
            mesa = readMesa(parcel);
        }
        evento.mesa = mesa;
        return evento;
    }

    private Mesa readMesa(Parcel parcel) {
        Mesa mesa = new Mesa();
        mesa.pessoas = parcel.readInt();
        mesa.observacoes = parcel.readString();
        mesa.codigo = parcel.readInt();
        mesa.vendedor = parcel.readInt();
        mesa.numero = parcel.readInt();
        mesa.nome = parcel.readString();
        // The cast is needed because readSerializable returns Serializable; writeMesa filled this
        // slot with writeSerializable.
        mesa.dataAbertura = (Date) parcel.readSerializable();
        return mesa;
    }

    private void writeEvento(Evento evento, Parcel parcel, int flags) {
        parcel.writeInt(evento.tipo);
        Mesa mesa = evento.mesa;
        if (mesa == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeMesa(evento.mesa, parcel, flags);
        }
    }

    /**
     * Field order must mirror readMesa exactly: pessoas, observacoes, codigo, vendedor, numero,
     * nome, dataAbertura.
     */
    private void writeMesa(Mesa mesa, Parcel parcel, int flags) {
        parcel.writeInt(mesa.pessoas);
        parcel.writeString(mesa.observacoes);
        parcel.writeInt(mesa.codigo);
        parcel.writeInt(mesa.vendedor);
        parcel.writeInt(mesa.numero);
        parcel.writeString(mesa.nome);
        parcel.writeSerializable(mesa.dataAbertura);
    }

    @Override
    public Evento getParcel() {
        return evento$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
