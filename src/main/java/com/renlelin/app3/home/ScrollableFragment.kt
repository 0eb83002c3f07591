/*
 * Shows a paged, pull-to-refresh RecyclerView list backed by a BaseList model, with one ad slot
 * and optional latest/trending tabs and a grid/list switch. onCreate registers a receiver for
 * ListUpdated broadcasts, and onResume asks the model for its first page. When the model reports
 * that parsing is finished, the receiver either keeps fetching until the model offset reaches
 * startPage or updates the adapter. It also fetches again while fewer than pageSize items are
 * loaded. During scrolling, binding rows near the end calls the load-more listener, and the
 * isLoadingInProgress flag limits it to one fetch until the next finished broadcast. The tab and
 * grid controls belong to the parent HomeFragment and are rebound whenever a tab becomes visible.
 */
package com.renlelin.app3.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.AdView
import com.renlelin.app3.R
import com.renlelin.app3.adapters.UpdateListener
import com.renlelin.app3.content.Analytics
import com.renlelin.app3.content.EntityUtils
import com.renlelin.app3.content.ServiceLocator
import com.renlelin.app3.feed.BroadcastAction
import com.renlelin.app3.feed.ListEvent
import com.renlelin.app3.fragments.model.FragmentPageTag
import com.renlelin.app3.list.BaseList
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent
import com.renlelin.app3.utils.communicator.generated.GreenListItem
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import timber.log.Timber

/**
 * Base fragment for a paginated, refreshable list of entities.
 */
abstract class ScrollableFragment : FragmentPageTag(),
    View.OnClickListener {

    companion object {
        /**
         * Bundle key for the layout manager state that onSaveInstanceState stores.
         */
        private const val STATE_KEY = "LIST_STATE"
    }

    /**
     * Set after the first fetch in onResume, so later resumes fetch again only if the adapter is
     * missing.
     */
    private var loaded = false
    /**
     * Only true together with trending mode does it matter: then the adapter adds an end row and
     * onBindViewHolder does nothing.
     */
    private var refreshing = false
    /**
     * Tab state, true for latest and false for trending; only onClick changes it.
     */
    private var showingLatest = true
    protected var isViewCreated = false
    /**
     * Picks the ad layout when holders are created, sets the switcher's checked state and appears
     * in the tracked screen name.
     */
    protected var isGridMode = false
    protected lateinit var swipeRefreshLayout: SwipeRefreshLayout
    protected lateinit var recyclerView: RecyclerView
    protected lateinit var emptyListView: AppCompatTextView
    /**
     * The three controls are views inside the parent HomeFragment's buttonsLayout, shared by all
     * tabs. They are only assigned in onCreateView for HomeFeedFragment or in setUserVisibleHint,
     * so reading them earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var latestButton: AppCompatTextView
    protected lateinit var trendingButton: AppCompatTextView
    protected lateinit var gridListSwitcher: AppCompatCheckBox
    protected lateinit var loadingCircle: ProgressBar
    protected lateinit var emptyListText: AppCompatTextView
    private val defaultAdPosition = 6

    /**
     * The receiver keeps fetching pages without touching the UI while the model offset is below
     * this value.
     */
    protected open var startPage: Int = 1
    /**
     * Used twice: the receiver fetches more while fewer items are loaded, and binding triggers a
     * load once fewer than half of it, 10 by default, remain after the bound position.
     */
    protected open val pageSize = 20

    /**
     * Must be set through setModelValue before onResume or any broadcast arrives, because every
     * fetch and the receiver read it.
     */
    lateinit var model: BaseList
    /**
     * Set by the load-more listener and cleared only when a parsing-finished broadcast for this
     * model arrives.
     */
    protected var isLoadingInProgress = false
    var loadMoreListener: UpdateListener? = null
        private set

    /**
     * Each subclass's receiver gets every ListUpdated broadcast, and model.matchesIntent filters
     * out those meant for other lists.
     */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val adapter = recyclerView.adapter as ContentAdapter?
            val type = intent.getIntExtra("state", 0)
            if (model.matchesIntent(intent)) {
                if ( type == ListEvent.ENTITIES_PARSING_FINISHED.value) {

                    isLoadingInProgress = false
                    // For example, with startPage 3 and offset 1, this fetches again and skips the
                    // UI update until the offset reaches 3.
                    if ((model.offset < startPage)) {
                        model.fetchNextPage()
                    } else {
                        setLoadingVisible(false)
                        setRefreshingOnUi(false)
                        adapter?.updateItems()
                        // if we don't have enough loaded yet, load more
                        if (model.listItems.size < pageSize) {
                            // For example, 12 loaded items with the default pageSize 20 trigger
                            // one more fetch.
                            model.fetchNextPage()
                        }
                    }

                    // A fresh listener is installed after every finished parse.
                    setLoadMoreListener()
                    createAdapter()?.updateItems()
                } else if (type == ListEvent.EMPTY_RESPONSE.value ) {
                    // Forwarded to the subclass hook; the list state is left unchanged.
                    onEmptyResponse()
                }
            }
        }
    }

    /**
     * Hook for a response with no entities; empty by default.
     */
    open fun onEmptyResponse () {
    }

    /**
     * The listener fetches only when no load is running and then sets the flag. Repeated binds
     * during one load therefore cause one fetch.
     */
    private fun setLoadMoreListener() {
            loadMoreListener = object : UpdateListener {
                override fun onUpdate() {
                    if (!isLoadingInProgress) {
                        model.fetchNextPage()
                        isLoadingInProgress = true
                    }
                }
            }
    }


    /**
     * Used when switching tabs before the new fetch: it shows the spinner, lets the subclass drop
     * its content, installs a new listener and scrolls back to the top.
     */
    private fun resetList() {
        loadingCircle.visibility = View.VISIBLE
        clearContent()
        setLoadMoreListener()
        recyclerView.smoothScrollToPosition(0)
    }

    /**
     * The selected tab gets white text and elevation 4, and the other tab gets colorPrimaryLight
     * and elevation 0. Elevation is only set on Lollipop and later, and the method returns early
     * when the fragment has no context.
     */
    private fun updateTabColors() {
        val ctx = context ?: return

        if (showingLatest) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                latestButton.elevation = 4f
                trendingButton.elevation = 0f
            }
            latestButton.setTextColor(Color.WHITE)
            trendingButton.setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimaryLight))

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                trendingButton.elevation = 4f
                latestButton.elevation = 0f
            }
            trendingButton.setTextColor(Color.WHITE)
            latestButton.setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimaryLight))
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetches when nothing has been loaded yet or the RecyclerView has no adapter, for example
        // 12 of 20 loaded still counts as loaded.
        if (!loaded || recyclerView.adapter == null) {
            model.fetchNextPage()
            loaded = true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val listState = recyclerView.layoutManager?.onSaveInstanceState()
        outState.putParcelable(STATE_KEY, listState)
    }

    /**
     * Open so subclasses can move the ad. Item types, extraItemCount and adjustForAdPosition all
     * read it.
     */
    protected open val adPosition = defaultAdPosition

    /**
     * Maps an adapter position to an entity index by skipping the single ad slot. With
     * adPosition 6, position 7 gives 6 and position 5 stays 5.
     */
    fun adjustForAdPosition(relativePosition: Int): Int {
        return if (relativePosition >= adPosition) relativePosition - 1 else relativePosition
    }

    protected fun isRefreshing() = refreshing
    protected fun isShowingLatest() = showingLatest
    protected fun getLatestButtonView() = latestButton
    protected fun getTrendingButtonView() = trendingButton
    protected fun getLoadingCircleView() = loadingCircle
    protected fun getEmptyListTextView() = emptyListText

    /**
     * Apart from this, only the swipe listener changes refreshing, and it always sets it to false.
     */
    protected fun setRefreshing(refresh: Boolean) {
        refreshing = refresh
    }

    /**
     * Jumps without animation, and also expands the app bar when the stored content is a
     * HomeFragment.
     */
    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
        if (content is HomeFragment){
            (content as HomeFragment).expandAppBar()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Only these home tabs require a HomeFragment parent, which is stored in content. They
        // throw if the parent is anything else, and other subclasses leave content as it is.
        if (this is HomeSongsFragment || this is Top100Fragment || this is NewsFragment ||
                this is HomeFeedFragment || this is MixtapesFragment || this is HomeVideosFragment) {
            if (parentFragment is HomeFragment) {
                content = parentFragment as HomeFragment
            } else {
                throw RuntimeException("The parent fragment must be a FragmentHome and we shouldn't reach this point anyways.")
            }
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread. It does nothing when the
     * fragment has no activity.
     */
    protected fun setRefreshingOnUi(isRefreshing: Boolean) {
        val activity = this.activity
        activity?.runOnUiThread { swipeRefreshLayout.isRefreshing = isRefreshing }

    }


    fun setModelValue(value: BaseList) {
        model = value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver is registered in onCreate and removed in onDestroy.
        ServiceLocator.instance.broadcastManager.registerReceiver(updateReceiver, IntentFilter(BroadcastAction.ListUpdated.name))
    }

    /**
     * Called before isGridMode is updated, so the subclass sees the old mode in isGridMode and the
     * new one in its argument.
     */
    abstract fun onGridToggled (isChecked : Boolean)

    protected fun setLoadingVisible(visibility: Boolean) {
    }

    /**
     * Changes how far the receiver prefetches before showing items.
     */
    protected open fun setStartPageValue(value: Int) {startPage = value}

    /**
     * The order matters: views are found first, then HomeFeedFragment binds the parent's controls
     * (content was set in onAttach), then the swipe and list are set up. The spinner stays visible
     * until rows are bound.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_recycler, container, false)

        this.emptyListView = view.findViewById(R.id.empty_list)

        if (this is HomeFeedFragment) {
            latestButton = (content as HomeFragment).buttonsLayout.findViewById(R.id.button_latest)
            trendingButton = (content as HomeFragment).buttonsLayout.findViewById(R.id.button_trending)
            gridListSwitcher = (content as HomeFragment).buttonsLayout.findViewById(R.id.grid_list_switcher)

            updateTabColors()
            latestButton.setOnClickListener(this)
            trendingButton.setOnClickListener(this)
            gridListSwitcher.setOnClickListener(this)
            // Restores the switcher from the fragment's own mode, because the checkbox is shared
            // with the other tabs.
            gridListSwitcher.isChecked = this@ScrollableFragment.isGridMode
        }

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_container)
        loadingCircle = view.findViewById(R.id.content_loading_bar)
        emptyListText = view.findViewById(R.id.empty_list_text)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        swipeRefreshLayout.isRefreshing = false

        // Pull to refresh clears the model and adapter and fetches the first page again. The
        // fragment's refreshing flag is set to false, not true.
        swipeRefreshLayout.setOnRefreshListener {
            refreshing = false
            loadingCircle.visibility = View.INVISIBLE
            model.reset()
            model.fetchNextPage()
            createAdapter()?.reset()

            // hide the refresh indicator after a fixed delay
            Handler().postDelayed({ swipeRefreshLayout.isRefreshing = false }, 4000)
        }

        recyclerView = view.findViewById(R.id.list_recycler_view)
        // createAdapter may return null, in which case the list has no adapter and onResume
        // fetches again.
        recyclerView.adapter = createAdapter()
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.setHasFixedSize(true)
        val layoutManager = createLayoutManager()
        recyclerView.layoutManager = layoutManager



        loadingCircle.visibility = View.VISIBLE
        setLoadMoreListener()
        isViewCreated = true
        return view
    }

    /**
     * Paired with the registration in onCreate, so the receiver lives as long as the fragment
     * instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        ServiceLocator.instance.broadcastManager.unregisterReceiver(updateReceiver)
    }

    /**
     * A click on the tab that is already selected does nothing. Switching tabs resets the list,
     * recolors the tabs and fetches from the model.
     */
    override fun onClick(v: View?) {
        if (v == latestButton) {
            if (!showingLatest) {
                showingLatest = true
                resetList()
                updateTabColors()
                model.fetchNextPage()
            }
        } else if (v == trendingButton) {
            if (showingLatest) {
                showingLatest = false
                resetList()
                updateTabColors()
                model.fetchNextPage()
            }
        } else if (v == gridListSwitcher) {
            onGridToggled(gridListSwitcher.isChecked)

            isGridMode = gridListSwitcher.isChecked
        }
    }

    // Re-binds the shared home buttons when this tab becomes visible.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (this.content is HomeFragment && isVisibleToUser) {

            // The controls are shared, so each tab that becomes visible takes over their click
            // listeners and recolors them from its own state.
            latestButton = (content as HomeFragment).buttonsLayout.findViewById(R.id.button_latest)
            trendingButton = (content as HomeFragment).buttonsLayout.findViewById(R.id.button_trending)
            gridListSwitcher = (content as HomeFragment).buttonsLayout.findViewById(R.id.grid_list_switcher)

            updateTabColors()

            if (this is HomeFeedFragment) {
                // do not display buttons on HomeFeedFragment
                latestButton.visibility = View.GONE
                trendingButton.visibility = View.GONE
            }

            latestButton.setOnClickListener(this)
            trendingButton.setOnClickListener(this)
            gridListSwitcher.setOnClickListener(this)
            gridListSwitcher.isChecked = isGridMode

            // For example, pageTitle "songs" in grid mode on latest gives the screen name "Songs
            // (Grid|New)".
            Analytics.INSTANCE.trackScreen(activity, (pageTitle?.capitalize() ?: null) + " (" + (if (isGridMode) "Grid" else "List") + "|" + (if (showingLatest) "New" else "Hot") + ")", pageTitle)
        }
    }

    fun onStateChanged (toState: Boolean){

    }

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    object ViewTypes {
        private const val TYPE_END = 1
        private const val TYPE_ITEM = 3
        private const val TYPE_AD = 4

        val endType: Int get() = TYPE_END
        val itemType: Int get() = TYPE_ITEM
        val adType: Int get() = TYPE_AD
    }

    protected abstract fun createAdapter(): ContentAdapter?
    protected abstract fun createLayoutManager(): LinearLayoutManager
    abstract fun clearContent()

    /**
     * Inner class, so it reads the fragment's model, tab and refresh state, adPosition and spinner
     * directly.
     */
    abstract inner class ContentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        protected val listItems = mutableListOf<GreenListItem>()
        // Grows only through updateItems and is emptied by reset.
        val entities = mutableListOf<GreenEntityContent>()

        init {
            // Stable ids combined with getItemId returning the position, so an id always equals
            // the row's position.
            setHasStableIds(true)
        }

        // Extra rows past the entities. Once there are at least adPosition entities, there is
        // one slot, for the ad. Below that there is no ad slot, plus one end row when trending is
        // shown during a refresh. For example, 10 entities give 11 items, while 4 entities on
        // "latest" give 4.
        val extraItemCount: Int
            get() {
                var added = 1
                if (entities.size < adPosition) {
                    added = 0
                    if (!isShowingLatest() && isRefreshing())
                        added++
                }
                return added
            }

        // Empties both lists at once and redraws; called by the swipe refresh after the model is
        // reset.
        fun reset () {
            listItems.clear()
            entities.clear()
            notifyDataSetChanged()
        }


        open fun updateItems() {
            // The query runs on a background thread. The merge, the notify and the scroll run on
            // the UI thread.
            doAsync {
                val items = model.queryItems()
                if (!items.isEmpty()) {
                    // Takes only the model's entities past those already held. For example, 20
                    // held and 35 in the model copy indices 20 to 34. The model list is assumed to
                    // be at least as long as entities.
                    val newEntities = ArrayList(model.entityContents.subList(entities.size, model.entityContents.size))
                    uiThread {
                        EntityUtils.mergeContents(entities, newEntities)
                        notifyDataSetChanged()

                        try {
                            // A one-pixel scroll after the redraw; any exception is logged and
                            // ignored.
                            recyclerView.scrollBy(0, 1)
                        } catch (e: Exception) {
                            Timber.d(e, "Exception on scroll")
                        }

                    }

                }
            }

        }

        override fun getItemCount(): Int {
            // For example, 10 entities with adPosition 6 give 11 rows.
            return entities.size + extraItemCount
        }

        override fun getItemViewType(position: Int): Int {
            return when {
                // The ad always sits at position adPosition, which getItemCount only covers
                // once enough entities exist.
                position == adPosition -> ViewTypes.adType
                // The last row is the end row only in trending mode while refreshing. For example,
                // 4 entities give 5 rows, and position 4 is the end row.
                position == entities.size + extraItemCount - 1 && !isShowingLatest() && isRefreshing() -> ViewTypes.endType
                else -> ViewTypes.itemType
            }
        }

        override fun getItemId(position: Int): Long {
            // Ids equal positions, so moving a row changes its id.
            return position.toLong()
        }

        // Holder for every row that is neither an ad nor the end row, inflated from an empty
        // layout.
        inner class EmptyViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            /**
             * Nothing is bound while trending is refreshing, not even the ad.
             */
            if (!isShowingLatest() && isRefreshing()) return
            /**
             * For example, with 20 entities and position 11, 9 remain, which is under 10, so a
             * load is requested unless the spinner is already showing.
             */
            if (entities.size - position < pageSize / 2 && loadingCircle.visibility != View.VISIBLE) {
                loadMoreListener?.onUpdate()
            }

            /**
             * The spinner shows once the last entity, or any row after it, is bound outside a
             * refresh, and hides for earlier rows.
             */
            if (position >= entities.size - 1 && !isRefreshing()) {
                loadingCircle.visibility = View.VISIBLE
            } else {
                loadingCircle.visibility = View.INVISIBLE
            }

            if (holder.itemViewType == ViewTypes.adType) {
                val adViewHolder = holder as AdViewHolder
                val adRequestBuilder = ServiceLocator.instance.advertisingInfo
                // Each bind of the ad row requests a new ad from the shared request builder.
                adViewHolder.adView.loadAd(adRequestBuilder?.build())
            }

        }

        inner class EndOfContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val goToTopText: AppCompatTextView = itemView.findViewById(R.id.txt_go_to_top)
        }

        // Holds the AdView that onBindViewHolder loads.
        inner class AdViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val adView : AdView = itemView.findViewById(R.id.adView)
        }

        // The ad layout depends on isGridMode at creation time, so holders created earlier keep
        // their old layout after the switch.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val HolderView : RecyclerView.ViewHolder
            if (viewType == ViewTypes.adType) {
                val view = LayoutInflater.from(parent.context).inflate(
                        if (isGridMode) R.layout.item_browse_ad_grid else R.layout.item_browse_ad_list, parent, false
                )
                HolderView = AdViewHolder(view)
            } else if (viewType == ViewTypes.endType) {
                val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.item_end_of_content, parent, false
                )
                HolderView = EndOfContentViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.none, parent, false
                )
                HolderView = EmptyViewHolder(view)
            }
            return HolderView
        }

    }
}
