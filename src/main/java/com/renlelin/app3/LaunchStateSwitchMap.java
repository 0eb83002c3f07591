package com.renlelin.app3;

import com.renlelin.app3.startup.StartupCheck;

// Maps each StartupMode ordinal to its case index for switch statements.
public final class LaunchStateSwitchMap {

	public static final int[] $EnumSwitchMapping$0;

	static 
	{
		// Sized by values().length so every ordinal has a slot; a state left out here stays 0,
		// which matches no case.
		int[] mapping = new int[StartupCheck.StartupMode.values().length];
		mapping[StartupCheck.StartupMode.FIRST_TIME.ordinal()] = 1;
		mapping[StartupCheck.StartupMode.FIRST_TIME_VERSION.ordinal()] = 2;
		mapping[StartupCheck.StartupMode.NORMAL.ordinal()] = 3;
		$EnumSwitchMapping$0 = mapping;
	}
}
