/*
 * Shows a swipeable pager of detail pages, opened on one selected entity. onCreate runs first and
 * keeps the preloaded content from the arguments when they flag it. onCreateView then reads its
 * values from the arguments on first creation, or from the bundle that onSaveInstanceState wrote
 * on re-creation. It builds the pager adapter from them and positions the pager on the selected
 * entity, or on a one-page list holding only that entity. If the entity's stored content has an
 * external URL, a browser fragment is shown as well. Window insets reaching the pager are passed
 * on to each of its child pages.
 */
package com.renlelin.app3.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager

import com.renlelin.app3.R
import com.renlelin.app3.adapters.ItemPagerAdapter
import com.renlelin.app3.content.ServiceLocator
import com.renlelin.app3.content.SharedElementTransition
import com.renlelin.app3.feed.EntityKey
import com.renlelin.app3.feed.EntityList
import com.renlelin.app3.fragments.model.FragmentMainContent
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent
import com.renlelin.app3.utils.communicator.generated.GreenListItem

class ItemsDetailFragment : FragmentMainContent() {
    private var title: String? = null
    override val pageTitle: String?
        get() = title

    override val menuType: MenuType
        get() = viewMode

    override val fragmentType: FragmentType
        get() = contentType

    private val contentType: FragmentType = FragmentType.DETAILED_LIST
    private val viewMode = MenuType.DETAILED_LIST
    private var viewPager: ViewPager? = null
    override var toolbarLayout: LinearLayoutCompat? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_items_detail, container, false)

        viewPager = rootView?.findViewById(R.id.view_pager);
        // The saved bundle holds sourceTag and sourceName as plain strings, so the restore branch
        // reads them with getString while the arguments branch reads every value with
        // getSerializable.
        if (savedInstanceState == null) {
            selectedKey = arguments?.getSerializable(DetailedFragment.getItemKeyArg()) as EntityKey?
            mode = arguments?.getSerializable(DetailedFragment.getListContextArg()) as? EntityList.ListType
            sourceTag = arguments?.getSerializable(DetailedFragment.getListSearchArg()) as? String
            initialKey = arguments?.getSerializable(DetailedFragment.getListTagArg()) as? EntityKey
            sourceName = arguments?.getSerializable(DetailedFragment.getListNameArg()) as? String
        } else {
            selectedKey = savedInstanceState.getSerializable(DetailedFragment.getItemKeyArg()) as? EntityKey
            mode = savedInstanceState.getSerializable(DetailedFragment.getListContextArg()) as EntityList.ListType?
            sourceTag = savedInstanceState.getString(DetailedFragment.getListSearchArg())
            initialKey = savedInstanceState.getSerializable(DetailedFragment.getListTagArg()) as EntityKey?
            sourceName = savedInstanceState.getString(DetailedFragment.getListNameArg())
        }
        // preloadedContent is already set here, because onCreate runs before onCreateView.
        pagerAdapter = ItemPagerAdapter(childFragmentManager, sourceName, preloadedContent)
        // Missing values get defaults: empty search text, EntityKey(0) and ListType.None.
        pagerAdapter?.setSearchText(sourceTag ?: "")
        pagerAdapter?.setSelectedId(initialKey ?: EntityKey(0))
        pagerAdapter?.setSavedState(arguments?.getBundle(SharedElementTransition.getSrcBundleKey()))
        pagerAdapter?.setSearchType(mode ?: EntityList.ListType.None)
        // A restore brings back the pages' saved states (the adapter itself is rebuilt above).
        pagerAdapter?.restoreState(savedInstanceState?.getParcelable(ItemPagerAdapter.Companion.getAdapterKey()), ItemPagerAdapter::class.java.classLoader)
        // A result of -1 takes the single-entity branch; any other index is used directly as the
        // starting page below.
        if (pagerAdapter?.indexOfEntity(selectedKey) == -1) {
            // The selected entity is not part of the list: page through it alone
            pagerAdapter?.setSearchType(EntityList.ListType.None)
            val singleItemList = ArrayList<GreenListItem>()
            // Only the selected entity's iid comes from real data; every other field of this list
            // item is a fixed filler value.
            singleItemList.add(GreenListItem(0, selectedKey?.iid, 0, 0, true, "", "", "", 0, -1, 0, 0, 0, 0))
            pagerAdapter?.setItems(singleItemList)
            viewPager?.adapter = pagerAdapter
            // The ViewPager's own state saving is turned off because the adapter's state is
            // written separately in onSaveInstanceState.
            viewPager?.setSaveEnabled(false)
            viewPager?.setCurrentItem(0, false)
        } else {

            viewPager?.adapter = pagerAdapter
            val pagerIndex = pagerAdapter?.indexOfEntity(selectedKey)
            viewPager?.setSaveEnabled(false)
            // pagerIndex is null only when pagerAdapter is null, and in that case the pager falls
            // back to page 0.
            viewPager?.setCurrentItem(pagerIndex ?: 0, false)


        }
        val daoAmnesiaSession = ServiceLocator.daoAmnesiaSession
        // The stored content of the selected entity is loaded on the calling thread, which is the
        // main thread during onCreateView.
        val content: GreenEntityContent? = daoAmnesiaSession.greenEntityContentDao.load(selectedKey?.iid)
        // Both null content and a null or empty URL make this false, so only a non-empty
        // externalUrl opens the browser.
        if (content?.externalUrl.isNullOrEmpty() == false) {
            val args = Bundle()
            args.putString(BrowserFragment.Companion.fallbackUriKey, content?.externalUrl)
            FragmentNavigator.showFragment(FragmentType.BROWSER, args)
        }
        ViewCompat.setOnApplyWindowInsetsListener(
            viewPager!!
        ) { view, insets ->
            val res = ViewCompat.onApplyWindowInsets(view, insets)
            // Insets that the pager itself consumed are returned as they are, without being passed
            // to the pages.
            if (res.isConsumed) {
                return@setOnApplyWindowInsetsListener res
            }
            var consumed = false
            var i = 0
            val size = viewPager?.childCount as Int
            // Every child page receives the same insets object; if any child leaves it consumed,
            // the pager reports its system window insets as consumed.
            while (i < size) {
                ViewCompat.dispatchApplyWindowInsets(viewPager?.getChildAt(i)!!, res)
                if (res.isConsumed) {
                    consumed = true
                }
                i++
            }
            if (consumed) {
                res.consumeSystemWindowInsets()
            } else {
                res
            }
        }
        return rootView
    }

    /**
     * It writes the adapter state and the five values under the same keys that the restore branch
     * of onCreateView reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(ItemPagerAdapter.Companion.getAdapterKey(), pagerAdapter?.saveState())
        outState.putSerializable(DetailedFragment.getItemKeyArg(), selectedKey)
        outState.putSerializable(DetailedFragment.getListContextArg(), mode)
        outState.putString(DetailedFragment.getListSearchArg(), sourceTag)
        outState.putSerializable(DetailedFragment.getListTagArg(), initialKey)
        outState.putString(DetailedFragment.getListNameArg(), sourceName)
    }

    private var pagerAdapter: ItemPagerAdapter? = null
    private var mode: EntityList.ListType? = null
    private var initialKey: EntityKey? = null
    private var sourceTag: String? = null
    private var sourceName: String? = null
    private var selectedKey: EntityKey? = null
    /**
     * This is true only when the arguments carry LONELY_KEY set to true.
     */
    private var preloaded = false
    private var preloadedContent: GreenEntityContent? = null

    /**
     * The public getters expose the argument keys so that callers can fill the bundle this
     * fragment reads in onCreate.
     */
    companion object {
        private const val PRELOADED_KEY = "preloaded"
        val preloadedKey: String
            get() = PRELOADED_KEY

        val lonelyKey: String
            get() = LONELY_KEY
        private const val LONELY_KEY = "lonely"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // preloadedContent is read from PRELOADED_KEY only when the LONELY_KEY flag is true;
        // otherwise it stays null and the adapter receives null.
        preloaded = arguments?.getBoolean(LONELY_KEY, false) == true
        if (preloaded) {
            preloadedContent = arguments?.getSerializable(PRELOADED_KEY) as GreenEntityContent?
        }
    }
}
