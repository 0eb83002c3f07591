/*
 * Shows one tag as a chip: the constructor inflates a layout holding a title and a close button,
 * and setTag fills in the title. A tap on the chip body opens the tag screen, passing the tag in a
 * Bundle under the key from getTagKey. A tap on the close button calls the listener set through
 * setOnTagCloseClickListener. setClosable chooses whether the close button appears.
 */
package com.renlelin.app3.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.renlelin.app3.R
import com.renlelin.app3.fragments.model.FragmentMainContent
import com.renlelin.app3.home.FragmentNavigator
import com.renlelin.app3.utils.communicator.generated.GreenEntityTag

@SuppressLint("ViewConstructor")
class TagChipView(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet), View.OnClickListener {

    private var tagCloseListener: TagCloseListener? = null

    private var tag: GreenEntityTag? = null

    internal var root: LinearLayout
    internal var tag_close: AppCompatImageButton
    internal var text_tag: AppCompatTextView

    init {
        LayoutInflater.from(context).inflate(R.layout.item_tag_chip, this)

        // These lookups must come after the inflate above, because the child views exist only once
        // the layout is attached to this view.
        root = findViewById(R.id.root)
        tag_close = findViewById(R.id.tag_close)
        text_tag = findViewById(R.id.text_tag)

        root.setOnClickListener(this)
        tag_close.setOnClickListener(this)

        if (tag != null) {
            updateText(false)
        }
    }

    private fun updateText(bindingDataAction: Boolean) {
        // A null tag sets null text, which the TextView shows as empty.
        text_tag.text = tag?.title
    }

    fun setTag(tag: GreenEntityTag?, bindingDataAction: Boolean) {
        this.tag = tag
        updateText(bindingDataAction)
    }

    override fun onClick(v: View?) {
        if (v == root) {
            val bundle = Bundle()
            // If no tag has been set, null is stored under the key.
            bundle.putSerializable(getTagKey(), tag)
            FragmentNavigator.showFragment(FragmentMainContent.FragmentType.TAG, bundle)
        } else if (v == tag_close) {
            // Nothing happens if no listener has been registered.
            tagCloseListener?.onClose()
        }
    }

    fun setClosable(isClosable: Boolean) {
        if (isClosable) {
            tag_close.visibility = View.VISIBLE
            text_tag.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        } else {
            // GONE removes the button from layout, so the text takes up its space.
            tag_close.visibility = View.GONE
        }
    }

    fun setOnTagCloseClickListener(tagCloseListener: TagCloseListener) {
        this.tagCloseListener = tagCloseListener
    }

    interface TagCloseListener {
        fun onClose()
    }

    companion object {
        // Bundle key under which the clicked tag is passed to the tag screen
        private val RELATED_TAG_KEY = "related_tag"
        fun getTagKey() = RELATED_TAG_KEY
    }
}
