/*
 * Carries a LerEventosRequest through an Android Parcel. writeToParcel writes an int marker, -1
 * for a null request or 1 otherwise, followed by the single ultimaConsulta Date written with
 * writeSerializable. The Parcel constructor, reached through CREATOR, reads the marker and, when
 * it is not -1, rebuilds the request from that one value.
 */
package net.lanbelio.mesas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.ParcelWrapper;

public class LerEventosRequest$$Parcelable implements Parcelable, ParcelWrapper<LerEventosRequest> {

    private LerEventosRequest lerEventosRequest$$0;

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<LerEventosRequest$$Parcelable> CREATOR = new Parcelable.Creator<LerEventosRequest$$Parcelable>() {
        @Override
        public LerEventosRequest$$Parcelable createFromParcel(Parcel parcel) {
            return new LerEventosRequest$$Parcelable(parcel);
        }

        @Override
        public LerEventosRequest$$Parcelable[] newArray(int size) {
            return new LerEventosRequest$$Parcelable[size];
        }
    };

    public LerEventosRequest$$Parcelable(Parcel parcel) {
        LerEventosRequest request;
        // Any marker other than -1 is treated as present, so only -1 signals null.
        if (parcel.readInt() == -1) {
            request = null;
        } else {
            request = readLerEventosRequest(parcel);
        }
        lerEventosRequest$$0 = request;
    }

    public LerEventosRequest$$Parcelable(LerEventosRequest request) {
        lerEventosRequest$$0 = request;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (lerEventosRequest$$0 == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeLerEventosRequest(lerEventosRequest$$0, parcel, flags);
        }
    }

    private LerEventosRequest readLerEventosRequest(Parcel parcel) {
        LerEventosRequest request = new LerEventosRequest();
        // Cast back to Date because readSerializable returns Serializable; this is the only value
        // stored after the marker.
        request.ultimaConsulta = (Date) parcel.readSerializable();
        return request;
    }

    private void writeLerEventosRequest(LerEventosRequest request, Parcel parcel, int flags) {
        parcel.writeSerializable(request.ultimaConsulta);
    }

    @Override
    public LerEventosRequest getParcel() {
        return lerEventosRequest$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
