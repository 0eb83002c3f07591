package com.renlelin.app3.home;

import com.renlelin.app3.helpers.NetworkTypeUtils;

/**
 * <p>
 * Provides mapping for {@link NetworkTypeUtils.NetworkType} values
 *
 * @see NetworkTypeUtils
 */
public final class NetworkTypeMapping {
    /**
     * Indexed by NetworkType ordinal. WIFI, MOBILE and NONE map to 1, 2 and 3, and any other
     * ordinal stays 0.
     */
    public static final int[] $SwitchMap$com$hnhh$app3$helpers$NetworkTypeUtils$NetworkType = new int[NetworkTypeUtils.NetworkType.values().length];

    static {
        $SwitchMap$com$hnhh$app3$helpers$NetworkTypeUtils$NetworkType[NetworkTypeUtils.NetworkType.WIFI.ordinal()] = 1;
        $SwitchMap$com$hnhh$app3$helpers$NetworkTypeUtils$NetworkType[NetworkTypeUtils.NetworkType.MOBILE.ordinal()] = 2;
        $SwitchMap$com$hnhh$app3$helpers$NetworkTypeUtils$NetworkType[NetworkTypeUtils.NetworkType.NONE.ordinal()] = 3;
    }
}
