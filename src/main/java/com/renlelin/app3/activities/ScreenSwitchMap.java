/*
 * Builds lookup tables at class load that turn an enum constant's ordinal into a fixed case number
 * from 1 upward, for page kinds, fragment types and player display modes. A switch can index a
 * table by ordinal() and branch on the number it gets back.
 */
package com.renlelin.app3.activities;

import com.renlelin.app3.fragments.model.FragmentMainContent;
import com.renlelin.app3.fragments.model.FragmentPageTag;
import com.renlelin.app3.player.PlayerManager;

// Maps enum ordinals to case indexes for switch statements in the activities.
public final class ScreenSwitchMap {

	public static final int[] $EnumSwitchMapping$0;

	public static final int[] $EnumSwitchMapping$1;

	public static final int[] $EnumSwitchMapping$2;

	static 
	{
		// Each table is sized by values().length, so every ordinal is a valid index. Any constant
		// not listed here keeps Java's default of 0, which matches no case number because the
		// numbering starts at 1.
		int[] homeMapping = new int[FragmentPageTag.PageKind.values().length];
		homeMapping[FragmentPageTag.PageKind.FRAGMENT_HOME_SONGS.ordinal()] = 1;
		homeMapping[FragmentPageTag.PageKind.FRAGMENT_HOME_HOME.ordinal()] = 2;
		homeMapping[FragmentPageTag.PageKind.FRAGMENT_HOME_TOP100.ordinal()] = 3;
		homeMapping[FragmentPageTag.PageKind.FRAGMENT_HOME_NEWS.ordinal()] = 4;
		homeMapping[FragmentPageTag.PageKind.FRAGMENT_HOME_MIXTAPES.ordinal()] = 5;
		homeMapping[FragmentPageTag.PageKind.FRAGMENT_HOME_VIDEOS.ordinal()] = 6;
		$EnumSwitchMapping$0 = homeMapping;

		// An example lookup: BROWSER.ordinal() indexes this table and yields 5, whatever that
		// constant's position is in the enum itself.
		int[] fragmentMapping = new int[FragmentMainContent.FragmentType.values().length];
		fragmentMapping[FragmentMainContent.FragmentType.DETAILED_LIST.ordinal()] = 1;
		fragmentMapping[FragmentMainContent.FragmentType.DETAILED_ALONE.ordinal()] = 2;
		fragmentMapping[FragmentMainContent.FragmentType.COMMENTS.ordinal()] = 3;
		fragmentMapping[FragmentMainContent.FragmentType.SEARCH.ordinal()] = 4;
		fragmentMapping[FragmentMainContent.FragmentType.BROWSER.ordinal()] = 5;
		fragmentMapping[FragmentMainContent.FragmentType.SETTINGS.ordinal()] = 6;
		fragmentMapping[FragmentMainContent.FragmentType.TAG.ordinal()] = 7;
		fragmentMapping[FragmentMainContent.FragmentType.LOGIN.ordinal()] = 8;
		fragmentMapping[FragmentMainContent.FragmentType.HTML_VIEWER.ordinal()] = 9;
		fragmentMapping[FragmentMainContent.FragmentType.FLAT_GALLERY.ordinal()] = 10;
		$EnumSwitchMapping$1 = fragmentMapping;

		// Three display modes map to the numbers 1, 2 and 3, from HIDDEN through EXPANDED.
		int[] panelMapping = new int[PlayerManager.DisplayMode.values().length];
		panelMapping[PlayerManager.DisplayMode.HIDDEN.ordinal()] = 1;
		panelMapping[PlayerManager.DisplayMode.COLLAPSED.ordinal()] = 2;
		panelMapping[PlayerManager.DisplayMode.EXPANDED.ordinal()] = 3;
		$EnumSwitchMapping$2 = panelMapping;
	}
}
