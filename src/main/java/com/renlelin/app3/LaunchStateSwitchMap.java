package com.renlelin.app3;

import com.renlelin.app3.launch.LaunchChecker;

// Maps each LaunchState ordinal to its case index for switch statements.
public final class LaunchStateSwitchMap {

	public static final int[] $EnumSwitchMapping$0;

	static 
	{
		// Sized by values().length so every ordinal has a slot; a state left out here stays 0,
		// which matches no case.
		int[] mapping = new int[LaunchChecker.LaunchState.values().length];
		mapping[LaunchChecker.LaunchState.FIRST_TIME.ordinal()] = 1;
		mapping[LaunchChecker.LaunchState.FIRST_TIME_VERSION.ordinal()] = 2;
		mapping[LaunchChecker.LaunchState.NORMAL.ordinal()] = 3;
		$EnumSwitchMapping$0 = mapping;
	}
}
