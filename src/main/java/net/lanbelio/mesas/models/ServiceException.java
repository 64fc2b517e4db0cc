package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the server's HTTP 400 answer, {"Message": "..."}.
 */
public class ServiceException {
    @SerializedName("Message")
    String message;

    public String getMessage() {
        return message;
    }
}
