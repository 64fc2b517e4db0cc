package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class AutenticarVendedorRequest {
    /**
     * Left null, and so out of the JSON, when no seller is given: the server then looks the
     * seller up by the password alone.
     */
    @SerializedName("Codigo")
    Integer codigo;

    @SerializedName("Senha")
    String senha;

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }
}
