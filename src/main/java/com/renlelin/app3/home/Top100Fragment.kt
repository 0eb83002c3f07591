/*
 * Shows up to 100 chart entries in a RecyclerView, either as a list or as a two-column grid. The
 * single Top100Adapter instance starts loading as soon as the fragment is constructed. It queries
 * its Top100List model off the main thread, loads the stored entity for each new item, and merges
 * both lists into the adapter on the UI thread before it notifies. Each row shows the rank, a
 * trend arrow, the weeks in the chart, the title, the cover and artist names that load
 * asynchronously. Tapping a row opens the detail pager for that entity and list type.
 * onGridToggled swaps the layout manager and reattaches the same adapter.
 */
package com.renlelin.app3.home

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.renlelin.app3.R
import com.renlelin.app3.adapters.layoutmanagers.HNHHGridLayoutManager
import com.renlelin.app3.adapters.layoutmanagers.HNHHLinearLayoutManager
import com.renlelin.app3.content.EntityUtils
import com.renlelin.app3.content.ServiceLocator
import com.renlelin.app3.helpers.transform.BitmapUtils
import com.renlelin.app3.fragments.model.FragmentMainContent
import com.renlelin.app3.list.Top100List
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent
import com.renlelin.app3.utils.communicator.generated.GreenListItem

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class Top100Fragment : ScrollableFragment() {
    override var content: FragmentMainContent? = null

    override val pageTitle: String?
        get() = title

    override val adPosition: Int
        get() = chartAdPosition

    /**
     * The default layout manager is a plain vertical list; onGridToggled replaces it with the HNHH
     * managers.
     */
    override fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(context)
    }

    override var startPage = 5
    override fun onCreate(savedInstanceState: Bundle?) {
        // isGridMode is set before super.onCreate, so it is already false when the base class's
        // onCreate runs.
        isGridMode = false
        super.onCreate(savedInstanceState)
    }

    override fun onGridToggled(isGrid: Boolean) {
        val layoutManager: GridLayoutManager
        if (isGrid) {
            // gridSpanCount is 2, so the lookup below gives a chart item half a row and any other
            // view type the whole row.
            layoutManager = HNHHGridLayoutManager(context, gridSpanCount)
            // Chart items take one column, every other row spans the full width
            layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter.getItemViewType(position) == ViewTypes.itemType) 1 else 2
                }
            })
            recyclerView.setLayoutManager(layoutManager)
        } else {
            recyclerView.setLayoutManager(HNHHLinearLayoutManager(context))
        }
        // The adapter is set again after every layout manager change, in both the grid and the
        // list branch.
        recyclerView.setAdapter(adapter)
    }

    /**
     * It returns the same instance on every call, so all of the fragment's state lives in that one
     * adapter.
     */
    override fun createAdapter(): Top100Adapter {
        return adapter
    }

    private val title = "Top 100"
    private val chartAdPosition = 16
    private val gridSpanCount = 2
    /**
     * The adapter is created when the fragment is constructed, and its init block starts the first
     * load at that point.
     */
    private val adapter = Top100Adapter()

    override fun clearContent() {}
    inner class Top100Adapter : ContentAdapter() {
        override fun updateItems() {
            // The query and the DAO loads run off the main thread; the new entries are merged
            // into the adapter's lists on the UI thread, right before the notify.
            doAsync {
                val list = model.queryItems()
                val newItems = mutableListOf<GreenListItem>()
                val newEntities = mutableListOf<GreenEntityContent>()
                // Example: with 95 entries already in listItems and 10 new ones in the query, only
                // the first 5 new ones that have a stored entity are taken. Entries already in
                // listItems are skipped, so a repeated call adds only new ones.
                for (i in list.indices) {
                    val itemIndex = listItems.indexOf(list[i])

                    // The chart holds at most 100 entries
                    if ((itemIndex == -1) && (listItems.size + newItems.size < 100)) {
                        // An entry whose entity is not stored is skipped. The list item and its
                        // entity are taken in the same step, so listItems and entities stay
                        // index-aligned; bind reads both at the same position.
                        val item = ServiceLocator.daoAmnesiaSession.greenEntityContentDao.load(list[i].entityId) ?: continue
                        EntityUtils.mergeListItems(newItems, listOf(list[i]))
                        EntityUtils.mergeContents(newEntities, listOf(item))

                    }
                }
                uiThread {
                    EntityUtils.mergeListItems(listItems, newItems)
                    EntityUtils.mergeContents(entities, newEntities)
                    notifyDataSetChanged()
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, actualPosition: Int) {
            // The adapter position is converted into an index that is used for both entities and
            // listItems.
            val position = adjustForAdPosition(actualPosition)
            if (holder is Top100ViewHolder) {
                // An entity with an id of 0 or less is not bound, and its row keeps whatever it
                // last showed.
                if (entities[position].id > 0) {
                    holder.bind(entities[position], position)
                }
            }
            // The base bind runs for every holder after the chart binding; the loading circle is
            // then hidden on every bind.
            super.onBindViewHolder(holder, actualPosition)
            loadingCircle.visibility = View.INVISIBLE
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == ViewTypes.itemType) {
                // The layout is fixed when the holder is created, based on isGridMode at that
                // moment.
                val layoutResource = if (isGridMode) R.layout.item_top100_grid else R.layout.item_top100_list
                val view = LayoutInflater.from(parent.context).inflate(layoutResource, parent, false)
                Top100ViewHolder(view)
            } else {
                super.onCreateViewHolder(parent, viewType)
            }
        }

        inner class Top100ViewHolder(mItemView: View) : RecyclerView.ViewHolder(mItemView) {
            private val upArrow: AppCompatImageView = itemView.findViewById(R.id.upArrow)
            val coverImageView: AppCompatImageView = itemView.findViewById(R.id.coverImageView)
            private val downArrow: AppCompatImageView = itemView.findViewById(R.id.downArrow)
            val artistsLabel: AppCompatTextView = itemView.findViewById(R.id.artists_label)
            private val positionLabel: AppCompatTextView = itemView.findViewById(R.id.labelPosition)
            private val titleLabel: AppCompatTextView = itemView.findViewById(R.id.entityTitle)
            private val weeksLabel: AppCompatTextView = itemView.findViewById(R.id.weeksInTop)
            // The entity of the latest bind; a recycled row drops the artists of earlier binds.
            private var boundContent: GreenEntityContent? = null

            fun bind(content: GreenEntityContent?, position: Int) {
                boundContent = content
                // The rank is 1-based, so position 0 shows "1".
                positionLabel.text = (position + 1).toString()
                // The trend and the weeks are read from listItems at the same index as the entity,
                // which relies on the two lists staying aligned.
                if (listItems.size > 0) {
                    val item = listItems[position]
                    // Highlight the arrow matching the chart movement
                    if (item.trend == 0) {
                        upArrow.colorFilter = null
                        downArrow.colorFilter = null
                    } else if (item.trend > 0) {
                        upArrow.setColorFilter(Color.WHITE)
                        downArrow.colorFilter = null
                    } else if (item.trend < 0) {
                        upArrow.colorFilter = null
                        downArrow.setColorFilter(Color.WHITE)
                    }
                    // For example, weeksInTop 0 shows "New Entry" and 3 shows "Week 3".
                    weeksLabel.text = if (item.weeksInTop == 0) "New Entry" else "Week " + item.weeksInTop!!
                }
                titleLabel.text = content?.title
                Glide.with(coverImageView.context).load(content?.thumbSq)
                    .apply(
                        RequestOptions().placeholder(BitmapUtils.createPlaceholder(content?.colors)).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    ).into(coverImageView)
                artistsLabel.text = getString(R.string.loading)
                // The artist titles are built off the main thread. The identity check on the UI
                // thread ignores the result if the holder has since been bound to a different
                // entity.
                doAsync {
                    val result = content?.let { EntityUtils.buildArtistTitles(it) }
                    uiThread {
                        if (boundContent === content) artistsLabel.text = result
                    }
                }
                // The listener captures this bind's content, and the bundle uses the item-key and
                // list-context keys that ItemsDetailFragment reads in onCreateView.
                itemView.setOnClickListener {
                    val searchArgs = Bundle()
                    searchArgs.putSerializable(DetailedFragment.getItemKeyArg(), content?.key)
                    searchArgs.putSerializable(DetailedFragment.getListContextArg(), model.list.listType)
                    FragmentNavigator.showFragment(FragmentMainContent.FragmentType.DETAILED_LIST, searchArgs, coverImageView)
                }
            }
        }

        /**
         * The model must be assigned before updateItems runs, because updateItems queries it.
         */
        init {
            model = Top100List()
            updateItems()
        }
    }
}
