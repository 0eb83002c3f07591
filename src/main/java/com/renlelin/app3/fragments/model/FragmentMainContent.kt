/*
 * Base class for the activity's main content fragments; each subclass supplies its menu type,
 * fragment type, toolbar layout and page title. onViewCreated passes the toolbar setup to the main
 * activity before the base call. onCreate turns on the options menu, and onCreateOptionsMenu
 * clears the menu and inflates the menu resource only when menuType has a real id. Menu item
 * clicks reach the base handler only while the fragment is visible.
 */
package com.renlelin.app3.fragments.model

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat

abstract class FragmentMainContent : MainActivityFragment() {
    enum class FragmentType {
        HOME, LIBRARY, COMMENTS, DETAILED_LIST, DETAILED_ALONE, SEARCH, BROWSER, LOGIN, SETTINGS, TAG, HTML_VIEWER, FLAT_GALLERY;

        /**
         * Matching is exact and case-sensitive ("home" gives null); with no argument it looks up
         * the constant's own name and returns itself.
         */
        fun fromString(tag: String = toString()): FragmentType? {
            return when (tag) {
                "HOME" -> HOME
                "LIBRARY" -> LIBRARY
                "COMMENTS" -> COMMENTS
                "DETAILED_LIST" -> DETAILED_LIST
                "DETAILED_ALONE" -> DETAILED_ALONE
                "SEARCH" -> SEARCH
                "BROWSER" -> BROWSER
                "LOGIN" -> LOGIN
                "SETTINGS" -> SETTINGS
                "TAG" -> TAG
                "HTML_VIEWER" -> HTML_VIEWER
                "FLAT_GALLERY" -> FLAT_GALLERY
                else -> null
            }
        }

        /**
         * The when covers every constant with no else branch, so a new constant will not compile
         * until it gets a branch here.
         */
        fun toString(fragmentType: FragmentType = this): String {
            return when (fragmentType) {
                HOME -> "HOME"
                LIBRARY -> "LIBRARY"
                COMMENTS -> "COMMENTS"
                DETAILED_LIST -> "DETAILED_LIST"
                DETAILED_ALONE -> "DETAILED_ALONE"
                SEARCH -> "SEARCH"
                BROWSER -> "BROWSER"
                LOGIN -> "LOGIN"
                SETTINGS -> "SETTINGS"
                TAG -> "TAG"
                HTML_VIEWER -> "HTML_VIEWER"
                FLAT_GALLERY -> "FLAT_GALLERY"
            }
        }
    }

    /**
     * Every constant starts at noMenuId, so no menu is inflated until a menuId is assigned to it.
     */
    enum class MenuType(var menuId: Int) {
        NONE(noMenuId),
        HOME(noMenuId),
        LIBRARY(noMenuId),
        COMMENTS(noMenuId),
        DETAILED_LIST(noMenuId),
        DETAILED_ALONE(noMenuId),
        SEARCH(noMenuId),
        BROWSER(noMenuId),
        LOGIN(noMenuId),
        SETTINGS(noMenuId),
        TAG(noMenuId),
        HTML_VIEWER(noMenuId),
        FLAT_GALLERY(noMenuId);
    }

    companion object {
        /**
         * Marks "no menu"; onCreateOptionsMenu skips inflating when it sees this value.
         */
        val noMenuId: Int = -1
    }

    abstract val menuType: MenuType
    abstract val fragmentType: FragmentType
    abstract val toolbarLayout: LinearLayoutCompat?
    abstract val pageTitle: String?
    // Added and shown in the activity's fragment manager.
    val isDisplayed: Boolean
        get() = isAdded
    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.mainActivity.setupToolbar(fragmentType, toolbarLayout, pageTitle)
        super.onViewCreated(view, savedInstanceState)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.run {
            // The activity's menu is shared, so clearing first keeps items added elsewhere from
            // staying next to this fragment's own.
            menu.clear()
            if (menuType.menuId != noMenuId) {
                inflate(menuType.menuId, menu)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A hidden fragment reports the item as handled without acting on it.
        return if (this.isVisible) {
            super.onOptionsItemSelected(item)
        } else true
    }
}
