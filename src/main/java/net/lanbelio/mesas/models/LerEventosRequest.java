/*
 * Holds the ultimaConsulta Date under the Gson JSON key "UltimaConsulta";
 * LerEventosRequest$$Parcelable carries it through a Parcel.
 */
package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class LerEventosRequest {
    @SerializedName("UltimaConsulta")
    Date ultimaConsulta;

    public Date getUltimaConsulta() {
        return ultimaConsulta;
    }

    public void setUltimaConsulta(Date ultimaConsulta) {
        this.ultimaConsulta = ultimaConsulta;
    }
}
