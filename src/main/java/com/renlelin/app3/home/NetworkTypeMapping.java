/*
 * Maps each NetworkStatusChecker.NetworkType, by its ordinal, to a fixed number: WIFI 1, MOBILE 2,
 * NONE 3.
 */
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
     * Sized to the enum, so any constant without an entry maps to 0.
     */
    public static final int[] NETWORK_TYPE_SWITCH_MAP = new int[NetworkStatusChecker.NetworkType.values().length];

    static {
        NETWORK_TYPE_SWITCH_MAP[NetworkStatusChecker.NetworkType.WIFI.ordinal()] = 1;
        NETWORK_TYPE_SWITCH_MAP[NetworkStatusChecker.NetworkType.MOBILE.ordinal()] = 2;
        NETWORK_TYPE_SWITCH_MAP[NetworkStatusChecker.NetworkType.NONE.ordinal()] = 3;
    }
}
