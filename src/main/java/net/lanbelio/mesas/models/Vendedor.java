/*
 * Holds codigo, nome, temSenha and a permissoes bitmask under their Gson keys; temPermissao tests
 * one Permissao bit against that mask.
 */
package net.lanbelio.mesas.models;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class Vendedor {
    @SerializedName("Codigo")
    int codigo;

    @SerializedName("Nome")
    String nome;

    @SerializedName("Permissoes")
    int permissoes;

    @SerializedName("TemSenha")
    boolean temSenha;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public boolean temSenha() {
        return temSenha;
    }

    public int getPermissoes() {
        return permissoes;
    }

    public void setPermissoes(int permissoes) {
        this.permissoes = permissoes;
    }

    /**
     * A nonzero AND means the bit is set. With permissoes 0x5, ABRIR_MESA (0x1) gives 1, so true,
     * and FECHAR_MESA (0x2) gives 0, so false.
     */
    public boolean temPermissao(Permissao permissao) {
        return (this.permissoes & permissao.getCode()) > 0;
    }
}
