/*
 * Moves a SubTitleLayout header along with an AppBarLayout inside a CoordinatorLayout. Each time
 * the app bar moves, the header's collapse fraction is worked out from the bar's y and its scroll
 * range. That fraction sets the header's vertical position and widens its left margin. Margin
 * dimensions are read from resources on the first change. Below Lollipop, the header is hidden
 * when fully collapsed and shown again when the bar reopens.
 */
package com.renlelin.app3.animation

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout
import com.renlelin.app3.R
import com.renlelin.app3.widgets.SubTitleLayout

/**
 * This behavior works on header views. It anchors the header view to the AppBarLayout and moves it on scroll.
 */
class HeaderViewBehavior : CoordinatorLayout.Behavior<SubTitleLayout> {

    /**
     * Taken from the constructor, and used for the theme and for the dimension resources.
     */
    private lateinit var context: Context
    private var startMarginLeft: Int = 0
    private var endMarginLeft: Int = 0
    private var endMarginRight: Int = 0
    private var startMarginBottom: Int = 0
    private var wasHidden: Boolean = false

    /**
     * CoordinatorLayout uses this (Context, AttributeSet) constructor when the behavior is
     * declared in XML. A null context throws here.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        this.context = context!!
        startMarginLeft = 0
        endMarginLeft = 0
        startMarginBottom = 0
        endMarginRight = 0
    }

    /**
     * Resolves the theme's actionBarSize on every read, giving 0 when the theme does not define
     * it.
     */
    private val actionBarHeight: Int
        get() {
            val result: Int
            val tv = TypedValue()
            result = if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
            } else 0
            return result
        }

    /**
     * Zero means not loaded yet. A dimension whose value really is 0 is read again on every call.
     */
    private fun loadDimensions() {
        if (startMarginLeft == 0) {
            startMarginLeft =
                context.resources.getDimensionPixelOffset(R.dimen.header_view_start_margin_left)
        }

        if (endMarginLeft == 0) {
            endMarginLeft =
                context.resources.getDimensionPixelOffset(R.dimen.header_view_end_margin_left)
        }

        if (startMarginBottom == 0) {
            startMarginBottom =
                context.resources.getDimensionPixelOffset(R.dimen.header_view_start_margin_bottom)
        }

        if (endMarginRight == 0) {
            endMarginRight =
                context.resources.getDimensionPixelOffset(R.dimen.header_view_end_margin_right)
        }
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: SubTitleLayout, dependency: View): Boolean {
        // Making the app bar the dependency is what makes CoordinatorLayout call
        // onDependentViewChanged each time it moves.
        return dependency is AppBarLayout
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: SubTitleLayout,
        dependency: View
    ): Boolean {
        loadDimensions()

        val depAppBarLayout = dependency as AppBarLayout
        val maxScrollDistance = depAppBarLayout.totalScrollRange
        // y runs from 0 down to -totalScrollRange, so 0 means expanded and 1 means collapsed.
        // Example: a range of 300 with y at -150 gives 0.5.
        val scrollPercentage = Math.abs(depAppBarLayout.y) / maxScrollDistance

        val range = depAppBarLayout.height + depAppBarLayout.y
        val childHeight = child.height
        // Example: bar height 400 and y -150 give range 250. With a child of 40, an action bar of
        // 56, fraction 0.5 and startMarginBottom 16: 250 - 40 - 16*0.5/2 - 16*0.5 = 198.
        val newY = range - childHeight - (actionBarHeight - childHeight) * scrollPercentage / 2 -
                startMarginBottom * (1 - scrollPercentage)

        val params = child.layoutParams as CoordinatorLayout.LayoutParams

        // The left margin grows from startMarginLeft when expanded to startMarginLeft +
        // endMarginLeft when collapsed.
        params.leftMargin = startMarginLeft + (scrollPercentage * endMarginLeft).toInt()
        params.rightMargin = endMarginRight

        child.layoutParams = params

        child.y = newY

        // Pre-Lollipop: hide the view when fully collapsed and show it again otherwise
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // wasHidden makes visibility change only when the fraction crosses into or out of full
            // collapse, not on every move.
            if (!wasHidden && scrollPercentage == 1f) {
                child.visibility = View.GONE
                wasHidden = true
            } else if (wasHidden && scrollPercentage < 1) {
                child.visibility = View.VISIBLE
                wasHidden = false
            }
        }

        // Returning true tells CoordinatorLayout that the child's position changed.
        return true
    }
}
