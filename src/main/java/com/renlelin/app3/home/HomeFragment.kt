/*
 * Builds the home screen: a tab strip bound to a view pager of pages from HomePagerAdapter, under
 * an app bar the user cannot drag. onCreateView finds the views, reads the selected page from
 * saved state and hands tab changes to HomeTabSelectionListener, whose callback stores
 * selectedPage, sets the title text and hides the toolbar on the last page. restoreSelectedPage,
 * syncActivityPage and expandAppBar use lateinit views and so need onCreateView to have run first.
 * The trackedPages table from onCreate decides whether the restored tab's list is reloaded when
 * the view is created.
 */
package com.renlelin.app3.home

import android.os.Bundle
import android.os.Handler
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.renlelin.app3.R
import com.renlelin.app3.adapters.HomePagerAdapter
import com.renlelin.app3.adapters.HomeTabSelectionListener
import com.renlelin.app3.content.Analytics
import com.renlelin.app3.content.ServiceLocator
import com.renlelin.app3.feed.EntityList
import com.renlelin.app3.fragments.model.FragmentMainContent
import com.renlelin.app3.fragments.model.FragmentMainContent.FragmentType
import com.renlelin.app3.fragments.model.FragmentMainContent.MenuType

class HomeFragment : FragmentMainContent() {
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager

    lateinit var buttonsLayout: LinearLayoutCompat

    private lateinit var homePageAdapter: HomePagerAdapter
    /**
     * Index of the current pager page, 0 by default; written only by the tab callback and by the
     * saved-state read in onCreateView.
     */
    private var selectedPage = 0

    private lateinit var tabSelectedListener: HomeTabSelectionListener

    /**
     * Keyed by tab position plus one, not by tab position; its entries are filled in onCreate.
     */
    private val trackedPages = SparseBooleanArray(6)

    protected var fragmentName: AppCompatTextView? = null

    override var pageTitle: String = ""
    /**
     * Both overrides return the private fields below, which start as HOME and are not reassigned
     * here.
     */
    override val menuType: MenuType
        get() = sectionType
    override val fragmentType: FragmentType
        get() = pageType
    override var toolbarLayout: LinearLayoutCompat? = null

    private var pageType = FragmentType.HOME
    private var sectionType = MenuType.HOME

    /**
     * Calls the listener directly rather than waiting for a tab event, so the callback still
     * updates selectedPage, the title and toolbar visibility.
     */
    fun restoreSelectedPage() {
        viewPager.currentItem = selectedPage
        val selectedTab = tabLayout.getTabAt(selectedPage)
        if (selectedTab != null) tabSelectedListener.onTabSelected(selectedTab)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun expandAppBar() {
        appBarLayout.setExpanded(true, true)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun syncActivityPage() {
        // With no toolbar layout the activity's toolbar is left unchanged; the title comes from
        // the adapter at selectedPage.
        if (toolbarLayout != null)
            mainActivity.setupToolbar(
                this.fragmentType,
                toolbarLayout,
                this.homePageAdapter.getTitle(this.selectedPage)
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Set up tracked pages
        trackedPages.append(0, true)
        // With the entry above, keys 0 and 2 are true. onCreateView only checks keys 2 to 4, so
        // only key 2 (News) can trigger a reload.
        trackedPages.append(1, false)
        trackedPages.append(2, true)
        trackedPages.append(3, false)
        trackedPages.append(4, false)
        trackedPages.append(5, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_home, container, false)

        appBarLayout = rootView.findViewById(R.id.app_bar_layout)
        toolbarLayout = rootView.findViewById(R.id.toolbar)
        tabLayout = rootView.findViewById(R.id.tab_layout)
        viewPager = rootView.findViewById(R.id.view_pager)
        buttonsLayout = rootView.findViewById(R.id.buttons_layout)

        // fragmentName
        fragmentName = toolbarLayout?.findViewById(R.id.fragment_name)

        // Disable AppBarLayout expanding interactions
        ((appBarLayout.layoutParams as CoordinatorLayout.LayoutParams)).behavior =
            AppBarLayout.Behavior().apply {
                // Returning false blocks touch-dragging of the app bar; expandAppBar can still
                // expand it.
                setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                    override fun canDrag(appBarLayout: AppBarLayout): Boolean = false
                })
            }

        homePageAdapter = HomePagerAdapter(childFragmentManager)
        viewPager.adapter = homePageAdapter
        // Keeps up to six pages alive on each side of the current one, so switching tabs does not
        // destroy and rebuild their pages.
        viewPager.offscreenPageLimit = 6
        // Creates the tabs from the adapter, so it must run after the adapter is set and before
        // getTabAt is used below.
        tabLayout.setupWithViewPager(viewPager)
        pageTitle = homePageAdapter.getTitle(0)
        tabSelectedListener = HomeTabSelectionListener(
            mainActivity, homePageAdapter, tabLayout, viewPager, buttonsLayout,
            object : HomeTabSelectionListener.HomeTabCallback {
                override fun onPositionSelected(position: Int) {
                    selectedPage = position
                    fragmentName?.text = homePageAdapter.getTitle(position)
                    // On the last page the toolbar is hidden; for example, with a count of 6,
                    // position 5 gives GONE and positions 0 to 4 give VISIBLE.
                    toolbarLayout?.visibility =
                        if (position == homePageAdapter.count - 1) View.GONE else View.VISIBLE
                }
            })

        tabLayout.addOnTabSelectedListener(tabSelectedListener)

        if (savedInstanceState != null) selectedPage =
            savedInstanceState.getInt("selected_page", 0)
        viewPager.currentItem = selectedPage

        // Handler() is bound to the current thread's looper, so the screen is tracked one second
        // later on that thread.
        Handler().postDelayed({
            Analytics.INSTANCE.trackScreen(activity, "Home (Grid|New)", null)
        }, 1000)

        val tab = tabLayout.getTabAt(selectedPage)
        if (tab != null) {
            // Called directly so the restored page gets the same title and toolbar handling as a
            // user tap.
            tabSelectedListener.onTabSelected(tab)

            // Reload the list of the selected tab when its page is tracked
            val tabPosition = tab.position
            // Example: tab 1 gives key 2, which is true, so News is reloaded; tab 2 gives key 3,
            // which is false, so nothing loads; tab 0 is never checked.
            if (tabPosition > 0) {
                val adjustedPosition = tabPosition + 1
                if (trackedPages.get(
                        adjustedPosition,
                        false
                    )
                ) { // is the current page supposed to be tracked for updates?
                    when (adjustedPosition) {
                        2 -> ServiceLocator.instance.getCommunicator()
                            .loadList(EntityList.FetchMode(EntityList.ListType.News), 0)
                        3 -> ServiceLocator.instance.getCommunicator()
                            .loadList(EntityList.FetchMode(EntityList.ListType.Mixtapes), 0)
                        4 -> ServiceLocator.instance.getCommunicator()
                            .loadList(EntityList.FetchMode(EntityList.ListType.Videos), 0)
                    }
                }
            }
        }

        // Set buttons
        toolbarLayout?.findViewById<ImageView>(R.id.action_search)
            ?.setOnClickListener(SearchClickListener.instance)

        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search) {
            FragmentNavigator.showFragment(FragmentType.SEARCH, null)
        }
        // The search fragment is shown, but the result still comes from super rather than true.
        return super.onOptionsItemSelected(item)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        // Sets up the toolbar only when the activity does not already hold this fragment's toolbar
        // layout, so repeated visibility calls do not rebuild it.
        if (menuVisible && mainActivity.toolbar != toolbarLayout) {
            mainActivity.setupToolbar(fragmentType, toolbarLayout, pageTitle)
        }
        super.setMenuVisibility(menuVisible)
    }

    private class SearchClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            FragmentNavigator.showFragment(FragmentType.SEARCH, null)
        }

        companion object {
            /**
             * The listener holds no state, so one shared instance serves every click.
             */
            val instance = SearchClickListener()
        }
    }
}
