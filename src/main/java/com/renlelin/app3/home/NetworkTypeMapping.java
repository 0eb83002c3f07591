package com.renlelin.app3.home;

import com.renlelin.app3.content.NetworkStatusChecker;

/**
 * <p>
 * Provides mapping for {@link NetworkStatusChecker.NetworkType} values
 *
 * @see NetworkStatusChecker
 */
public final class NetworkTypeMapping {
    /**
     * Indexed by NetworkType ordinal. WIFI, MOBILE and NONE map to 1, 2 and 3, and any other
     * ordinal stays 0.
     */
    public static final int[] $SwitchMap$com$hnhh$app3$helpers$NetworkTypeUtils$NetworkType = new int[NetworkStatusChecker.NetworkType.values().length];

    static {
        $SwitchMap$com$hnhh$app3$helpers$NetworkTypeUtils$NetworkType[NetworkStatusChecker.NetworkType.WIFI.ordinal()] = 1;
        $SwitchMap$com$hnhh$app3$helpers$NetworkTypeUtils$NetworkType[NetworkStatusChecker.NetworkType.MOBILE.ordinal()] = 2;
        $SwitchMap$com$hnhh$app3$helpers$NetworkTypeUtils$NetworkType[NetworkStatusChecker.NetworkType.NONE.ordinal()] = 3;
    }
}
