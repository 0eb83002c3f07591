package com.renlelin.app3.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SearchView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.renlelin.app3.R
import com.renlelin.app3.adapters.TabPagerAdapter
import com.renlelin.app3.content.EntityUtils
import com.renlelin.app3.content.KeyboardUtils
import com.renlelin.app3.ItemType
import com.renlelin.app3.fragments.model.FragmentMainContent
import com.renlelin.app3.utils.communicator.generated.GreenEntityTag
import com.renlelin.app3.widgets.TagChipView

class TagSearchFragment : FragmentMainContent(), TagChipView.TagCloseListener {

    override var toolbarLayout: LinearLayoutCompat? = null

    private lateinit var searchView: SearchView

    private lateinit var viewPager: ViewPager

    private lateinit var tabLayout: TabLayout

    private lateinit var pagerAdapter: TabPagerAdapter

    private lateinit var tagChipView: TagChipView

    private lateinit var backArrow: AppCompatImageView

    private lateinit var tag: GreenEntityTag

    private val title: String? = null

    override val pageTitle: String?
        get() = title

    override val menuType: MenuType
        get() = MenuType.TAG

    override val fragmentType: FragmentType
        get() = FragmentType.TAG

    /**
     * Closing the chip swaps it for the search view and focuses it so the user can type a new
     * query.
     */
    override fun onClose() {
        tagChipView.visibility = View.GONE
        searchView.visibility = View.VISIBLE
        searchView.requestFocus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tag must be passed in the arguments under TagChipView.tagKey. The non-null cast
        // throws during creation if it is absent or of another type.
        tag = arguments?.getSerializable(TagChipView.tagKey) as GreenEntityTag
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.fragment_tag, container, false)

        toolbarLayout = rootView.findViewById(R.id.toolbar)

        searchView = rootView.findViewById(R.id.search_view)

        tagChipView = rootView.findViewById(R.id.tag_chip_view)

        backArrow = rootView.findViewById(R.id.back_arrow)

        tagChipView.setOnTagCloseClickListener(this)
        tagChipView.setClosable(true)
        tagChipView.setTag(tag, false)

        viewPager = rootView.findViewById(R.id.view_pager)
        pagerAdapter = TabPagerAdapter(childFragmentManager,
                tag.key)
        viewPager.adapter = pagerAdapter
        // This keeps up to three pages on each side of the current one alive, so switching tabs
        // does not rebuild their fragments.
        viewPager.offscreenPageLimit = 3

        tabLayout = rootView.findViewById(R.id.tab_layout)
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // A null submit is consumed without searching. Returning true stops SearchView's
                // default submit handling.
                if (query == null) {
                    return true
                }
                // A typed query gets a fresh tag with dictionary set to ItemType.NONE's ordinal.
                // The fragment's original tag stays unchanged for restoring later.
                val newTag = GreenEntityTag()
                newTag.title = query
                newTag.dictionary = ItemType.NONE.ordinal
                tagChipView.setTag(newTag, true)
                tagChipView.visibility = View.VISIBLE
                pagerAdapter.search(query)
                return true
            }

            // Returning true on every keystroke means a search runs only on submit.
            override fun onQueryTextChange(query: String): Boolean {
                return true
            }
        })
        searchView.setOnCloseListener(object : SearchView.OnCloseListener {
            // Closing the search restores the original tag and reruns its search. Returning true
            // overrides SearchView's default close handling.
            override fun onClose(): Boolean {
                searchView.visibility = View.GONE
                KeyboardUtils.hideKeyboard(context, searchView)
                tagChipView.setTag(tag, false)
                tagChipView.visibility = View.VISIBLE
                pagerAdapter.search(tag.title)
                EntityUtils.hideKeyboard(activity)
                return true
            }
        })

        backArrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mainActivity.onBackPressed()
            }

        })
        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_search -> {
                val query: String = searchView.query.toString()
                // Only a completely empty query is rejected here. A whitespace-only query still
                // reaches search.
                if (query.isEmpty()) {
                    es.dmoral.toasty.Toasty.error(context!!, "You must not provide an empty query").show()
                } else {
                    pagerAdapter.search(query)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
