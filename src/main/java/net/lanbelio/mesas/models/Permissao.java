/*
 * Defines permissions as single-bit flags; Vendedor.temPermissao tests one of them against its
 * permissoes bitmask through getCode.
 */
package net.lanbelio.mesas.models;

public enum Permissao {
    ABRIR_MESA(0x1), FECHAR_MESA(0x2), EXCLUIR_MESA(0x4),
    REABRIR_MESA(0x8), LANCAR_CONSUMO(0x10), ALTERAR_CONSUMO(0x20),
    EXCLUIR_CONSUMO(0x40);

    int code;

    Permissao(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
