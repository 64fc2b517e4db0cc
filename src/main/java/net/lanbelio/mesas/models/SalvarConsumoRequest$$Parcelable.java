/*
 * Carries a SalvarConsumoRequest, its list of Consumo and each Consumo's list of Adicional through
 * an Android Parcel. writeToParcel descends through writeSalvarConsumoRequest, writeConsumo and
 * writeAdicional. The Parcel constructor, reached through CREATOR, climbs back up through the
 * matching read methods, which must consume every value in the order it was written. Single
 * objects are preceded by -1 (null) or 1 (present), lists by -1 (null) or their size, and each
 * list element by its own marker, so null lists and null elements both survive the trip.
 */
package net.lanbelio.mesas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.ParcelWrapper;

public class SalvarConsumoRequest$$Parcelable implements Parcelable, ParcelWrapper<SalvarConsumoRequest> {

    private SalvarConsumoRequest salvarConsumoRequest$$0;

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<SalvarConsumoRequest$$Parcelable> CREATOR = new Parcelable.Creator<SalvarConsumoRequest$$Parcelable>() {
        @Override
        public SalvarConsumoRequest$$Parcelable createFromParcel(Parcel parcel) {
            return new SalvarConsumoRequest$$Parcelable(parcel);
        }

        @Override
        public SalvarConsumoRequest$$Parcelable[] newArray(int size) {
            return new SalvarConsumoRequest$$Parcelable[size];
        }
    };

    public SalvarConsumoRequest$$Parcelable(Parcel parcel) {
        SalvarConsumoRequest request;
        if (parcel.readInt() == -1) {
            request = null;
        } else {
            request = readSalvarConsumoRequest(parcel);
        }
        salvarConsumoRequest$$0 = request;
    }

    public SalvarConsumoRequest$$Parcelable(SalvarConsumoRequest request) {
        salvarConsumoRequest$$0 = request;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (salvarConsumoRequest$$0 == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeSalvarConsumoRequest(salvarConsumoRequest$$0, parcel, flags);
        }
    }

    private SalvarConsumoRequest readSalvarConsumoRequest(Parcel parcel) {
        List<Consumo> produtos;
        SalvarConsumoRequest request = new SalvarConsumoRequest();
        request.codigo = parcel.readInt();
        // size is -1 for a null produtos list and 0 for an empty one, so null and empty lists stay
        // distinct.
        int size = parcel.readInt();
        if (size < 0) {
            produtos = null;
        } else {
            produtos = new ArrayList<Consumo>();
            for (int i = 0; i < size; i++) {
                Consumo consumo;
                // Each element has its own marker, so a null Consumo comes back as null in the
                // same position. For example, the list [c, null] is written as 2, 1, c's fields,
                // -1 and is read back as two entries.
                if (parcel.readInt() == -1) {
                    consumo = null;
                } else {
                    consumo = readConsumo(parcel);
                }
                produtos.add(consumo);
            }
        }
        request.produtos = produtos;
        return request;
    }

    private Consumo readConsumo(Parcel parcel) {
        ArrayList<Adicional> adicionais;
        Consumo consumo = new Consumo();
        consumo.item = parcel.readInt();
        consumo.vendedor = parcel.readInt();
        consumo.vendedorNome = parcel.readString();
        // Booleans travel as ints, and only exactly 1 reads back as true.
        consumo.agrupar = parcel.readInt() == 1;
        consumo.novo = parcel.readInt() == 1;
        consumo.unidade = parcel.readString();
        consumo.dataLancamento = parcel.readString();
        consumo.descricao = parcel.readString();
        consumo.preco = parcel.readFloat();
        // Same scheme as produtos: -1 for a null adicionais list, otherwise the count followed by
        // one marked entry per element.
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
                    adicional = readAdicional(parcel);
                }
                adicionais.add(adicional);
            }
        }
        consumo.adicionais = adicionais;
        // The fields after the adicionais list are read in the order writeConsumo writes them
        // after its list loop; a change to one side must be made on the other as well.
        consumo.observacoes = parcel.readString();
        consumo.produto = parcel.readString();
        consumo.entregue = parcel.readInt() == 1;
        consumo.precoBase = parcel.readFloat();
        consumo.pedido = parcel.readInt();
        consumo.quantidade = parcel.readFloat();
        return consumo;
    }

    private Adicional readAdicional(Parcel parcel) {
        Adicional adicional = new Adicional();
        adicional.preco = parcel.readFloat();
        adicional.descricao = parcel.readString();
        return adicional;
    }

    /**
     * codigo comes first, then the produtos size or -1, then each Consumo behind its own marker.
     */
    private void writeSalvarConsumoRequest(SalvarConsumoRequest request, Parcel parcel, int flags) {
        parcel.writeInt(request.codigo);
        if (request.produtos == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(request.produtos.size());
            for (Consumo consumo : request.produtos) {
                if (consumo == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(1);
                    writeConsumo(consumo, parcel, flags);
                }
            }
        }
    }

    /**
     * This order is the contract with readConsumo: item, vendedor, vendedorNome, agrupar, novo,
     * unidade, dataLancamento, descricao, preco, the adicionais list, observacoes, produto,
     * entregue, precoBase, pedido, quantidade.
     */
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
                    writeAdicional(adicional, parcel, flags);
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

    /**
     * preco comes before descricao, matching readAdicional.
     */
    private void writeAdicional(Adicional adicional, Parcel parcel, int flags) {
        parcel.writeFloat(adicional.preco);
        parcel.writeString(adicional.descricao);
    }

    @Override
    public SalvarConsumoRequest getParcel() {
        return salvarConsumoRequest$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
