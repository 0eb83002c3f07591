/*
 * Base for pages nested inside a FragmentMainContent parent; onAttach checks the parent fragment's
 * type, throws if it is anything else, and otherwise stores the parent in content for subclasses.
 */
package com.renlelin.app3.fragments.model

import android.content.Context

abstract class FragmentPageTag : MainActivityFragment() {
    enum class PageKind {
        DETAILED, FRAGMENT_HOME_SONGS, FRAGMENT_HOME_HOME,
        FRAGMENT_HOME_TOP100, FRAGMENT_HOME_NEWS, FRAGMENT_HOME_MIXTAPES,
        FRAGMENT_HOME_VIDEOS, FRAGMENT_HOME_MENU;
    }

    open var content: FragmentMainContent? = null
    abstract val pageTitle: String?
    public override fun onAttach(context: Context) {
        super.onAttach(context)
        // A fragment added directly to the activity has a null parent, which also fails this
        // check.
        if (parentFragment !is FragmentMainContent) {
            throw RuntimeException("The parent fragment must be a FragmentMainContent.")
        } else {
            content = parentFragment as FragmentMainContent
        }
    }
}
