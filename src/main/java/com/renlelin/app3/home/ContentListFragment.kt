/*
 * Shows a scrollable list of content entities for one tag, or for a search inside it, and opens a
 * detailed page when a row is tapped. onCreate reads the tag key and content key from the
 * arguments, installs a ContentAdapter and asks it to reload. Reload picks a TagList or SearchList
 * model and fetches a page, and updateItems merges the new entities into the adapter on the UI
 * thread. onQueryChanged stores the typed text and reloads the same way. Each row builds its
 * placeholder off the main thread and drops that result if the row was bound to another entity
 * meanwhile.
 */
package com.renlelin.app3.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.renlelin.app3.R
import com.renlelin.app3.adapters.layoutmanagers.HNHHGridLayoutManager
import com.renlelin.app3.adapters.layoutmanagers.HNHHLinearLayoutManager
import com.renlelin.app3.content.EntityUtils
import com.renlelin.app3.feed.EntityKey
import com.renlelin.app3.helpers.transform.BitmapUtils
import com.renlelin.app3.fragments.model.FragmentMainContent
import com.renlelin.app3.list.SearchList
import com.renlelin.app3.list.TagList
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent
import com.renlelin.app3.widgets.TimeTextView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import timber.log.Timber

class ContentListFragment : ScrollableFragment() {
    /**
     * Backs the content property; it stays null unless onAttach finds a TagSearchFragment parent
     * or a caller sets content.
     */
    private var parentPage: FragmentMainContent? = null
    override var content: FragmentMainContent?
        get() = parentPage
        set(parent) {
            parentPage = parent
        }

    override fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(context)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checked on every attach: under a TagSearchFragment that fragment becomes the content,
        // and under any other parent content keeps its earlier value.
        val parent = parentFragment

        if (parent is TagSearchFragment)
            content = parent
    }

    /**
     * Row holder for the item_news_grid layout. Its click handler reads listSource, contentKey and
     * query from the fragment when tapped, not when bound, so a query changed after binding is the
     * one passed on.
     */
    inner class ContentViewHolder(private val root: View) : RecyclerView.ViewHolder(root) {
        val cover: AppCompatImageView = root.findViewById(R.id.cover)
        private val title: AppCompatTextView = root.findViewById(R.id.title)
        private val commentsCount: AppCompatTextView = root.findViewById(R.id.label_comments_count)
        private val timeAgo: TimeTextView = root.findViewById(R.id.time_ago)

        val commentsCountView: AppCompatTextView
            get() = commentsCount

        val timeView: TimeTextView
            get() = timeAgo

        // The entity of the latest bind; a recycled row drops the results of earlier binds.
        private var boundEntity: GreenEntityContent? = null

        /**
         * The title and click listener are set at once. The time, cover and comment count are set
         * only after the background placeholder work returns, so until then a reused row still
         * shows those values from its previous entity.
         */
        fun bind(entity: GreenEntityContent) {
            title.text = entity.title
            boundEntity = entity

            doAsync {
                val colors = BitmapUtils.createPlaceholder(entity.colors)

                uiThread {
                    // This compares by identity. If the holder was bound again before the
                    // background work finished, even to an equal copy, this older result is
                    // skipped so it cannot overwrite the newer row.
                    if (boundEntity !== entity) return@uiThread
                    timeView.setTimestamp(entity.posted, false)

                    // The request is tied to the cover view's context, and the colour placeholder
                    // shows until the image arrives; DiskCacheStrategy.ALL keeps both the source
                    // and the resized image on disk.
                    val request = Glide.with(cover.context)
                            .load(entity.cover)
                            .apply(RequestOptions()
                                    .placeholder(colors)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))

                    request.transition(DrawableTransitionOptions.withCrossFade())
                    // into starts the load on the cover view and clears any earlier Glide request
                    // aimed at the same view.
                    request.into(cover)

                    commentsCountView.text = entity.comments.toInt().toString()
                }
            }

            // The listener is replaced at every bind, so a recycled row opens the entity it now
            // shows. The bundle passes the entity key with the list type, content key, tag key and
            // query to the DETAILED_ALONE page.
            root.setOnClickListener {
                val bundle = Bundle()
                bundle.putSerializable(DetailedFragment.getItemKeyArg(), entity.key)
                bundle.putSerializable(DetailedFragment.getListContextArg(), model.list.listType)
                bundle.putString(DetailedFragment.getListNameArg(), contentKey)
                bundle.putSerializable(DetailedFragment.getListTagArg(), listSource)
                bundle.putString(DetailedFragment.getListSearchArg(), query)

                FragmentNavigator.showFragment(FragmentMainContent.FragmentType.DETAILED_ALONE, bundle)
            }
        }
    }

    /**
     * listSource and contentKey come from the arguments in onCreate, and query is set only by
     * onQueryChanged; reload and the row clicks read all three.
     */
    private var listSource: EntityKey? = null
    private var contentKey: String? = null
    private var query: String? = null
    /**
     * Set by setAdapter in onCreate and handed back by createAdapter, so it is null until onCreate
     * has run.
     */
    private var adapter: ContentAdapter? = null
    private val tagName = ""

    /**
     * Always returns tagName, a val that nothing here reassigns.
     */
    override val pageTitle: String
        get() = tagName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing LIST_KEY leaves listSource null, and reload then skips loading.
        listSource = arguments?.getSerializable(LIST_KEY) as EntityKey?
        contentKey = arguments?.getString(CONTENT_KEY) as String
        // The adapter must exist before reload, because createAdapter only returns what setAdapter
        // stored.
        setAdapter(ContentAdapter())
        createAdapter()?.reload()
    }

    override fun clearContent() {

    }

    override fun onGridToggled(grid: Boolean) {
        if (grid) {
            // Two columns, with ContentSpanSizeLookup giving every item one column.
            val manager = HNHHGridLayoutManager(activity, 2)
            manager.spanSizeLookup = ContentSpanSizeLookup()
            recyclerView.layoutManager = manager
        } else
            recyclerView.layoutManager = HNHHLinearLayoutManager(activity)

        // Setting the adapter again after the layout manager swap rebinds the rows under the new
        // layout.
        recyclerView.adapter = createAdapter()
    }

    /**
     * This never builds an adapter. It returns the one set by setAdapter, which is null before
     * onCreate.
     */
    override fun createAdapter(): ContentAdapter? {
        return adapter
    }

    /**
     * Reload rebuilds the model from listSource and contentKey, searching the query text when one
     * is given.
     */
    fun onQueryChanged(query: String) {
        // Stored first because reload reads this.query to choose the model; an empty string counts
        // as no query and goes back to the tag list.
        this.query = query
        createAdapter()?.reload()
    }

    fun setAdapter(adapter: ContentAdapter) {
        this.adapter = adapter
    }

    companion object {
        /**
         * Names of the argument entries that newInstance writes and onCreate reads.
         */
        val LIST_KEY = "list_key"
        val CONTENT_KEY = "content_key"

        /**
         * Either value may be null; with a null listSource or contentKey, reload never loads
         * anything.
         */
        fun newInstance(listSource: EntityKey?, contentKey: String?): ContentListFragment {
            val fragment = ContentListFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.putSerializable(LIST_KEY, listSource)
            fragment.arguments?.putString(CONTENT_KEY, contentKey)
            return fragment
        }
    }

    /**
     * Works on the base adapter's model and entities; adjustForAdPosition maps a row position to
     * an entity index.
     */
    inner class ContentAdapter : ScrollableFragment.ContentAdapter() {
        /**
         * queryItems runs on a background thread, and only the tail of model.entityContents past
         * the current entities counts as new.
         */
        override fun updateItems() {
            Timber.d("refresh called for instance ${this@ContentListFragment} || for adapterViewPagerHome $this")
            doAsync {
                // Nothing is merged or refreshed when the query returns no items.
                // The new entities are copied here and merged on the UI thread, right before
                // notifyDataSetChanged.
                if (!model.queryItems().isEmpty()) {
                    // Worked case: 20 entities already shown and 35 in the model copies items 20
                    // to 34, so 15 rows are merged.
                    val newEntities = ArrayList(model.entityContents.subList(entities.size, model.entityContents.size))

                    uiThread {
                        EntityUtils.mergeContents(entities, newEntities)
                        notifyDataSetChanged()
                    }
                }
            }
        }

        /**
         * Does nothing until both listSource and contentKey are set. Otherwise it swaps in a fresh
         * model, clears it and the rows, fetches a page and merges the result through updateItems.
         */
        fun reload() {
            if (listSource != null && contentKey != null) {
                // A typed query searches that text, otherwise the tag's own list is shown.
                model = if (query.isNullOrEmpty()) TagList(listSource!!, contentKey!!) else SearchList(query!!, contentKey!!)
                model.reset()
                // The rows of the previous list go too.
                reset()
                model.fetchNextPage()
                updateItems()
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is ContentViewHolder -> {
                    // Positions past the end and entities with an id of zero or less are not
                    // bound. The base class still runs for every holder.
                    // Rows past the ad row show the entity one index back.
                    val index = adjustForAdPosition(position)
                    if (entities.size > index && entities[index].id > 0)
                        holder.bind(entities[index])
                }
            }

            super.onBindViewHolder(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Only item rows get a ContentViewHolder; every other view type is built by the base
            // adapter.
            if (viewType == ViewTypes.itemType)
                return ContentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_news_grid, parent, false))

            return super.onCreateViewHolder(parent, viewType)
        }
    }
}
