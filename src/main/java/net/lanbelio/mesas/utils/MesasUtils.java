package net.lanbelio.mesas.utils;

public class MesasUtils {
    /**
     * True when text, lowercased, contains filtro, which the callers pass already lowercased. A
     * null text matches nothing.
     */
    public static boolean contains(String text, String filtro) {
        return text != null && text.toLowerCase().contains(filtro);
    }
}
