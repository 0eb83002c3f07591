package com.renlelin.app3.adapters

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.renlelin.app3.feed.EntityKey
import com.renlelin.app3.feed.EntityList
import com.renlelin.app3.home.ContentListFragment
import com.renlelin.app3.home.FragmentFactory
import com.renlelin.app3.home.FragmentFactory.FragmentSpec
import com.renlelin.app3.home.ScrollableFragment
import java.util.WeakHashMap

class TabPagerAdapter(
    private val fragmentManager: FragmentManager,
    private val entityKey: EntityKey
) : FragmentPagerAdapter(fragmentManager) {
    private val fragments : WeakHashMap<Int, ContentListFragment> = WeakHashMap()
    private val tabs : ArrayList<FragmentSpec>
    private var query: String? = null

    init {
        // List order fixes each tab's position, which getItem, getPageTitle and the fragments map
        // all use as their key.
        tabs = arrayListOf(
            FragmentSpec(
                "Songs",
                EntityList.ListType.Tag,
                FragmentFactory.FragmentKey.FRAGMENT_TAG,
                "song"
            ),
            FragmentSpec(
                "News",
                EntityList.ListType.Tag,
                FragmentFactory.FragmentKey.FRAGMENT_TAG,
                "article"
            ),
            FragmentSpec(
                "Mixtapes",
                EntityList.ListType.Tag,
                FragmentFactory.FragmentKey.FRAGMENT_TAG,
                "mixtape"
            ),
            FragmentSpec(
                "Videos",
                EntityList.ListType.Tag,
                FragmentFactory.FragmentKey.FRAGMENT_TAG,
                "video"
            )
        )
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val transaction = fragmentManager.beginTransaction()
        // instantiateItem has cached the fragment for this position, restored ones as well.
        transaction.remove(fragments[position]!!)
        transaction.commit()
        // With the entry gone, the next getItem for this position builds a fresh fragment instead
        // of reusing this one.
        fragments.remove(position)

        super.destroyItem(container, position, obj)
    }

    override fun getCount(): Int {
        return tabs.size
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)

        for (integer in fragments.keys) {
            // Only cached fragments that implement ScrollableFragment are told. The flag is true
            // just for the shown position.
            val scrollableFragment = fragments[integer] as? ScrollableFragment ?: continue
            scrollableFragment.onStateChanged(integer == position)
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A fragment restored by its tag is taken without getItem, so it is cached here too.
        val fragment = super.instantiateItem(container, position)
        fragments[position] = fragment as ContentListFragment
        return fragment
    }

    override fun getItem(position: Int): Fragment {
        // Each tab's fragment is built once and then reused until destroyItem drops it. The cast
        // throws if the factory returns another type. A tab built after a search starts with it.
        if (!fragments.containsKey(position)) {
            val fragment = FragmentFactory.createFragment(
                tabs[position].fragment,
                tabs[position].type,
                entityKey,
                null
            ) as ContentListFragment
            query?.let { fragment.onQueryChanged(it) }
            fragments[position] = fragment
        }

        return fragments[position]!!
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabs[position].title
    }

    fun search(query: String) {
        // The tabs cached right now get the query, and a tab created later starts with it.
        this.query = query
        for (key in fragments.keys) {
            fragments[key]?.onQueryChanged(query)
        }
    }
}
