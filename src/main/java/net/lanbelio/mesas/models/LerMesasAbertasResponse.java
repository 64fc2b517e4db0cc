package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class LerMesasAbertasResponse {
    @SerializedName("DataConsulta")
    Date dataConsulta;

    @SerializedName("Mesas")
    List<Mesa> mesas;

    public Date getDataConsulta() {
        return dataConsulta;
    }

    public List<Mesa> getMesas() {
        return mesas;
    }
}
