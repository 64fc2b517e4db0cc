package net.lanbelio.mesas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelWrapper;

/**
 * Wraps a Consumo, possibly null, behind a -1/1 presence marker. The fields, and the add-ons with
 * their size-then-markers layout, are written as SalvarConsumoRequest$$Parcelable writes them.
 */
public class Consumo$$Parcelable implements Parcelable, ParcelWrapper<Consumo> {

    private Consumo consumo$$0;

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<Consumo$$Parcelable> CREATOR = new Parcelable.Creator<Consumo$$Parcelable>() {
        @Override
        public Consumo$$Parcelable createFromParcel(Parcel parcel) {
            return new Consumo$$Parcelable(parcel);
        }

        @Override
        public Consumo$$Parcelable[] newArray(int size) {
            return new Consumo$$Parcelable[size];
        }
    };

    public Consumo$$Parcelable(Parcel parcel) {
        Consumo consumo;
        if (parcel.readInt() == -1) {
            consumo = null;
        } else {
            consumo = readConsumo(parcel);
        }
        consumo$$0 = consumo;
    }

    public Consumo$$Parcelable(Consumo consumo) {
        consumo$$0 = consumo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (consumo$$0 == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeConsumo(consumo$$0, parcel, flags);
        }
    }

    private Consumo readConsumo(Parcel parcel) {
        ArrayList<Adicional> adicionais;
        Consumo consumo = new Consumo();
        consumo.item = parcel.readInt();
        consumo.vendedor = parcel.readInt();
        consumo.vendedorNome = parcel.readString();
        consumo.agrupar = parcel.readInt() == 1;
        consumo.novo = parcel.readInt() == 1;
        consumo.unidade = parcel.readString();
        consumo.dataLancamento = parcel.readString();
        consumo.descricao = parcel.readString();
        consumo.preco = parcel.readFloat();
        int size = parcel.readInt();
        if (size < 0) {
            adicionais = null;
        } else {
            adicionais = new ArrayList<Adicional>();
            for (int i = 0; i < size; i++) {
                Adicional adicional;
                if (parcel.readInt() == -1) {
                    adicional = null;
                } else {
                    adicional = new Adicional();
                    adicional.preco = parcel.readFloat();
                    adicional.descricao = parcel.readString();
                }
                adicionais.add(adicional);
            }
        }
        consumo.adicionais = adicionais;
        consumo.observacoes = parcel.readString();
        consumo.produto = parcel.readString();
        consumo.entregue = parcel.readInt() == 1;
        consumo.precoBase = parcel.readFloat();
        consumo.pedido = parcel.readInt();
        consumo.quantidade = parcel.readFloat();
        return consumo;
    }

    private void writeConsumo(Consumo consumo, Parcel parcel, int flags) {
        parcel.writeInt(consumo.item);
        parcel.writeInt(consumo.vendedor);
        parcel.writeString(consumo.vendedorNome);
        parcel.writeInt(consumo.agrupar ? 1 : 0);
        parcel.writeInt(consumo.novo ? 1 : 0);
        parcel.writeString(consumo.unidade);
        parcel.writeString(consumo.dataLancamento);
        parcel.writeString(consumo.descricao);
        parcel.writeFloat(consumo.preco);
        if (consumo.adicionais == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(consumo.adicionais.size());
            for (Adicional adicional : consumo.adicionais) {
                if (adicional == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(1);
                    parcel.writeFloat(adicional.preco);
                    parcel.writeString(adicional.descricao);
                }
            }
        }
        parcel.writeString(consumo.observacoes);
        parcel.writeString(consumo.produto);
        parcel.writeInt(consumo.entregue ? 1 : 0);
        parcel.writeFloat(consumo.precoBase);
        parcel.writeInt(consumo.pedido);
        parcel.writeFloat(consumo.quantidade);
    }

    @Override
    public Consumo getParcel() {
        return consumo$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
