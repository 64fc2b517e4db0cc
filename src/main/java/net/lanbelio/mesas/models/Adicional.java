package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.parceler.Parcel;

@Parcel
public class Adicional {
    @SerializedName("Descricao")
    String descricao;

    @SerializedName("Preco")
    float preco;

    public String getDescricao() {
        return descricao;
    }

    public float getPreco() {
        return preco;
    }

    /**
     * Equal by data, so the add-ons of an item being edited are found among those read again
     * from the server.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Adicional)) return false;
        Adicional outro = (Adicional) o;
        return Float.compare(preco, outro.preco) == 0 && Objects.equals(descricao, outro.descricao);
    }

    @Override
    public int hashCode() {
        return Objects.hash(descricao, preco);
    }
}
