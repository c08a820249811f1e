package app.stats;

/**
 * The device's OAID (the advertising id of Chinese handsets, given by the vendor's identity
 * service). This host has no such service, so there is none: null.
 */
public class OaidProvider {

    /**
     * Always null, so every caller must cope with a missing OAID.
     */
    public static String getOaid() {
        return null;
    }
}
