/*
 * Lists the supported ad networks, each with a fixed name string returned by getName.
 */
package ads.mediation;

/**
 * Describes supported ad networks
 */
public enum NetworkType {
    ADMOB("Admob_LSMSDK"),
    DIRECT("LSMSDK");

    private final String mName;

    private NetworkType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
