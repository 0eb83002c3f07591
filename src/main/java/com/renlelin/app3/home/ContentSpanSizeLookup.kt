/*
 * Gives every grid item a span of one, one column each.
 */
package com.renlelin.app3.home

import androidx.recyclerview.widget.GridLayoutManager

class ContentSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(i: Int): Int {
        return 1
    }
}
