/*
 * Carries a MarcarEntregueRequest through an Android Parcel as a presence marker, -1 for null or 1
 * otherwise, followed by three ints: item, mesa and entregue. writeToParcel and the Parcel
 * constructor reached through CREATOR must keep that order, because a Parcel stores values without
 * names.
 */
package net.lanbelio.mesas.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class MarcarEntregueRequest$$Parcelable implements Parcelable, ParcelWrapper<MarcarEntregueRequest> {

    private MarcarEntregueRequest marcarEntregueRequest$$0;

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<MarcarEntregueRequest$$Parcelable> CREATOR = new Parcelable.Creator<MarcarEntregueRequest$$Parcelable>() {
        @Override
        public MarcarEntregueRequest$$Parcelable createFromParcel(Parcel parcel) {
            return new MarcarEntregueRequest$$Parcelable(parcel);
        }

        @Override
        public MarcarEntregueRequest$$Parcelable[] newArray(int size) {
            return new MarcarEntregueRequest$$Parcelable[size];
        }
    };

    public MarcarEntregueRequest$$Parcelable(Parcel parcel) {
        MarcarEntregueRequest request;
        // -1 means null and nothing follows it; any other marker leads to
        // readMarcarEntregueRequest.
        if (parcel.readInt() == -1) {
            request = null;
        } else {
            request = readMarcarEntregueRequest(parcel);
        }
        marcarEntregueRequest$$0 = request;
    }

    public MarcarEntregueRequest$$Parcelable(MarcarEntregueRequest request) {
        marcarEntregueRequest$$0 = request;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (marcarEntregueRequest$$0 == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeMarcarEntregueRequest(marcarEntregueRequest$$0, parcel, flags);
        }
    }

    private MarcarEntregueRequest readMarcarEntregueRequest(Parcel parcel) {
        MarcarEntregueRequest request = new MarcarEntregueRequest();
        request.item = parcel.readInt();
        request.mesa = parcel.readInt();
        // entregue travels as an int: true is written as 1, and only a read value of exactly 1
        // gives true, so 0 or any other number gives false.
        request.entregue = parcel.readInt() == 1;
        return request;
    }

    private void writeMarcarEntregueRequest(MarcarEntregueRequest request, Parcel parcel, int flags) {
        // item is written before mesa, unlike their order in MarcarEntregueRequest, and
        // readMarcarEntregueRequest reads them in this same order.
        parcel.writeInt(request.item);
        parcel.writeInt(request.mesa);
        parcel.writeInt(request.entregue ? 1 : 0);
    }

    @Override
    public MarcarEntregueRequest getParcel() {
        return marcarEntregueRequest$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
