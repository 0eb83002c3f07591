package com.renlelin.app3.activities;

import com.renlelin.app3.fragments.model.FragmentModel;
import com.renlelin.app3.fragments.model.HomeFragmentModel;
import com.renlelin.app3.panel.PanelController;

// Maps enum ordinals to case indexes for switch statements in the activities.
public final class ScreenSwitchMap {

	/**
	 * Array 0 covers home fragment types, 1 fragment types and 2 panel states; each is indexed by
	 * the enum constant's ordinal.
	 */
	public static final int[] $EnumSwitchMapping$0;

	public static final int[] $EnumSwitchMapping$1;

	public static final int[] $EnumSwitchMapping$2;

	static 
	{
		// Sized from values().length, so a constant added to the enum gets slot 0 until it is
		// given a case number here, and 0 matches no case.
		int[] homeMapping = new int[HomeFragmentModel.HomeFragmentType.values().length];
		homeMapping[HomeFragmentModel.HomeFragmentType.FRAGMENT_HOME_SONGS.ordinal()] = 1;
		homeMapping[HomeFragmentModel.HomeFragmentType.FRAGMENT_HOME_HOME.ordinal()] = 2;
		homeMapping[HomeFragmentModel.HomeFragmentType.FRAGMENT_HOME_TOP100.ordinal()] = 3;
		homeMapping[HomeFragmentModel.HomeFragmentType.FRAGMENT_HOME_NEWS.ordinal()] = 4;
		homeMapping[HomeFragmentModel.HomeFragmentType.FRAGMENT_HOME_MIXTAPES.ordinal()] = 5;
		homeMapping[HomeFragmentModel.HomeFragmentType.FRAGMENT_HOME_VIDEOS.ordinal()] = 6;
		$EnumSwitchMapping$0 = homeMapping;

		int[] fragmentMapping = new int[FragmentModel.FragmentType.values().length];
		// Case numbers follow the order listed here, not the declaration order, so reordering enum
		// constants leaves them unchanged.
		fragmentMapping[FragmentModel.FragmentType.DETAILED_LIST.ordinal()] = 1;
		fragmentMapping[FragmentModel.FragmentType.DETAILED_ALONE.ordinal()] = 2;
		fragmentMapping[FragmentModel.FragmentType.COMMENTS.ordinal()] = 3;
		fragmentMapping[FragmentModel.FragmentType.SEARCH.ordinal()] = 4;
		fragmentMapping[FragmentModel.FragmentType.BROWSER.ordinal()] = 5;
		fragmentMapping[FragmentModel.FragmentType.SETTINGS.ordinal()] = 6;
		fragmentMapping[FragmentModel.FragmentType.TAG.ordinal()] = 7;
		fragmentMapping[FragmentModel.FragmentType.LOGIN.ordinal()] = 8;
		fragmentMapping[FragmentModel.FragmentType.HTML_VIEWER.ordinal()] = 9;
		fragmentMapping[FragmentModel.FragmentType.FLAT_GALLERY.ordinal()] = 10;
		$EnumSwitchMapping$1 = fragmentMapping;

		int[] panelMapping = new int[PanelController.PanelState.values().length];
		panelMapping[PanelController.PanelState.HIDDEN.ordinal()] = 1;
		panelMapping[PanelController.PanelState.COLLAPSED.ordinal()] = 2;
		panelMapping[PanelController.PanelState.EXPANDED.ordinal()] = 3;
		$EnumSwitchMapping$2 = panelMapping;
	}
}
