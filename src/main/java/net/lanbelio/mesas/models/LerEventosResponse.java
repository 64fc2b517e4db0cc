package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class LerEventosResponse {
    @SerializedName("DataConsulta")
    Date dataConsulta;

    @SerializedName("Eventos")
    List<Evento> eventos;

    public Date getDataConsulta() {
        return dataConsulta;
    }

    public List<Evento> getEventos() {
        return eventos;
    }
}
