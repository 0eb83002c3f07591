/*
 * Shows a home tab of songs, either today's songs grouped by day or trending songs, in a
 * two-column grid or a single-column list. The fragment keeps one SongsAdapter for its whole life,
 * and clearContent swaps the model according to isShowingLatest and then resets and reloads that
 * adapter. updateItems gathers new rows on a background thread and merges them into the adapter's
 * lists on the UI thread before notifying. SongViewHolder.bind splits its work the same way: it
 * picks the cover URL off the UI thread, then fills the views and sets a click that opens the
 * detail screen. Grid mode is switched on in onCreate and changed through onGridToggled, which
 * swaps layout managers.
 */
package com.renlelin.app3.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renlelin.app3.App;
import com.renlelin.app3.R;
import com.renlelin.app3.adapters.layoutmanagers.HNHHGridLayoutManager;
import com.renlelin.app3.adapters.layoutmanagers.HNHHLinearLayoutManager;
import com.renlelin.app3.content.EntityUtils;
import com.renlelin.app3.content.NetworkStatusChecker;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.helpers.transform.BitmapUtils;
import com.renlelin.app3.fragments.model.FragmentMainContent;
import com.renlelin.app3.list.PresetList;
import com.renlelin.app3.list.TodaySongsList;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContentDao;
import com.renlelin.app3.utils.communicator.generated.GreenListItem;
import com.renlelin.app3.widgets.TimeTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Home page tab showing today's or trending songs, as a grid or a list.
 */
public final class HomeSongsFragment extends ScrollableFragment {

    /**
     * Returned by getPageTitle as the tab label.
     */
    private final String title;
    private FragmentMainContent content;
    private SongsAdapter adapter;
    /**
     * Page number given to the base class through getStartPage and setStartPage; it starts at 1.
     */
    private int startPage;
    /**
     * Columns in grid mode. Song cells take one column and every other view type spans both, so
     * with 2 a grid shows songs in pairs.
     */
    private final int spanCount;

    /**
     * The adapter is built here, and its constructor already starts the first load of today's
     * songs, before the fragment has a view.
     */
    public HomeSongsFragment() {
        title = "Songs";
        adapter = new SongsAdapter();
        startPage = 1;
        spanCount = 2;
    }

    @Override
    public String getPageTitle() {
        return title;
    }

    @Override
    public FragmentMainContent getContent() {
        return content;
    }

    @Override
    public void setContent(FragmentMainContent content) {
        this.content = content;
    }

    @Override
    protected LinearLayoutManager createLayoutManager() {
        GridLayoutManager manager = new HNHHGridLayoutManager(getActivity(), spanCount);
        // Cells of the song item type take one span, and any other view type returns 2, the full
        // width while spanCount is 2. The lookup asks the adapter on each call, so it follows the
        // adapter's current view types.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return createAdapter().getItemViewType(position) == ViewTypes.INSTANCE
                        .getItemType() ? 1 : 2;
            }
        });
        return manager;
    }

    @Override
    protected int getStartPage() {
        return startPage;
    }

    @Override
    protected void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    @Override
    public void onEmptyResponse() {
        // When a load comes back with nothing, the loading spinner is hidden and the refreshing
        // state is set to true.
        getLoadingCircle().setVisibility(View.INVISIBLE);
        setRefreshing(true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Grid mode is set before the base onCreate runs, so the flag is already true for anything
        // that setup reads.
        setGridMode(true);
        super.onCreate(bundle);
    }

    @Override
    public void clearContent() {
        // Latest mode loads today's songs, and otherwise the trending-songs preset. The new model
        // is set before the adapter is reset and refilled.
        setModel(isShowingLatest()
                ? new TodaySongsList()
                : new PresetList(EntityList.ListType.TrendingSongs));
        createAdapter().reset();
        createAdapter().updateItems();
    }

    @Override
    public void onGridToggled(boolean isGridMode) {
        // Grid mode builds a new grid manager with the same span rule as createLayoutManager,
        // written here with spanCount. List mode uses a single-column linear manager.
        if (isGridMode) {
            GridLayoutManager manager = new HNHHGridLayoutManager(getActivity(), spanCount);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                public int getSpanSize(int position) {
                    return createAdapter().getItemViewType(position)
                            == ViewTypes.INSTANCE.getItemType() ? 1 : spanCount;
                }
            });
            getRecyclerView().setLayoutManager(manager);
        } else {
            getRecyclerView().setLayoutManager(new HNHHLinearLayoutManager(getActivity()));
        }
        // Setting the adapter again makes the RecyclerView drop its current rows, so
        // onCreateViewHolder runs afresh and inflates the layout that matches the new mode.
        getRecyclerView().setAdapter(createAdapter());
    }

    @Override
    protected SongsAdapter createAdapter() {
        // Always returns the one adapter built in the constructor, so every call site works on the
        // same lists.
        return adapter;
    }

    /**
     * Fills the inherited list items and entity contents from its model, and creates and binds
     * song rows; other view types go to the base class.
     */
    public final class SongsAdapter extends ScrollableFragment.ContentAdapter {
        public SongsAdapter() {
            super();

            // Starts on today's songs with offset 1 and loads at once.
            setModel(new TodaySongsList());
            getModel().setOffset(1);
            updateItems();
        }

        @Override
        public void updateItems() {
            // The new rows are gathered in the outer block. They are merged into the adapter's
            // lists, and notifyDataSetChanged is called, on the UI thread through the receiver.
            org.jetbrains.anko.AsyncKt.doAsync(
                    this,
                    null,
                    new Function1<org.jetbrains.anko.AnkoAsyncContext<SongsAdapter>, Unit>() {

                        @Override
                        public Unit invoke(org.jetbrains.anko.AnkoAsyncContext<SongsAdapter> receiver) {
                            final List<GreenListItem> newItems = new ArrayList<>();
                            final List<GreenEntityContent> newContents = new ArrayList<>();
                            // A null list type, or any type other than the two below, gathers
                            // nothing. The UI step then merges empty lists and still calls
                            // notifyDataSetChanged.
                            EntityList.ListType listType = getModel().getList().getListType();
                            if (listType != null) {
                                switch (listType) {
                                    case TrendingSongs:
                                        // If either query comes back empty nothing is gathered,
                                        // but the UI step still runs.
                                        if (getModel().queryItems().isEmpty()
                                                || getModel().syncEntityContents().isEmpty()) {
                                            break;
                                        }
                                        // Both sublists start at the adapter's current sizes, so
                                        // the model must hold at least as many rows as the
                                        // adapter; otherwise subList throws
                                        // IndexOutOfBoundsException.
                                        EntityUtils utils = EntityUtils.INSTANCE;
                                        List<GreenListItem> list = newItems;
                                        // Only rows past those the adapter already holds are
                                        // appended. With 10 shown and 25 in the model, subList(10,
                                        // 25) merges model indices 10 to 24.
                                        List sublist = getModel()
                                                .getListItems()
                                                .subList(getListItems().size(), getModel().getListItems().size());
                                        utils.mergeListItems(list, sublist);

                                        EntityUtils contentUtils = EntityUtils.INSTANCE;
                                        List<GreenEntityContent> entityContentList = newContents;
                                        // Entity contents are sliced the same way, starting from
                                        // the adapter's entity count, which is kept apart from its
                                        // list-item count.
                                        List entityContentsSublist = getModel()
                                                .getEntityContents()
                                                .subList(getEntities().size(), getModel().getEntityContents().size());
                                        contentUtils.mergeContents(entityContentList, entityContentsSublist);
                                        break;
                                    case TodaySongs: {
                                        // Unlike the trending case, every queried row is checked
                                        // against the adapter, not just the tail, so new rows can
                                        // come from anywhere in the result.
                                        ArrayList resultListItems = new ArrayList(getModel().queryItems());
                                        if (!resultListItems.isEmpty()) {
                                            // With this starting value, the first new row gets its
                                            // panel time as drop day unless that time equals the
                                            // starting value.
                                            String lastUpdate = "";
                                            Iterator iterator = resultListItems.iterator();
                                            while (iterator.hasNext()) {
                                                GreenListItem listItem =
                                                        (GreenListItem) iterator.next();
                                                // Rows already listed (by equals) are skipped. They
                                                // still update lastUpdate, so a page that continues
                                                // the same day gets no second header.
                                                if (getListItems().indexOf(listItem) != -1) {
                                                    lastUpdate = listItem.getPanelTime();
                                                    continue;
                                                }
                                                // Rows whose entity content is missing from the
                                                // local DAO are dropped and do not move lastUpdate.
                                                GreenEntityContentDao entityContentDao = ServiceLocator.instance
                                                        .getDaoAmnesiaSession()
                                                        .getGreenEntityContentDao();
                                                GreenEntityContent entityContent = entityContentDao.load(
                                                        listItem.getEntityId());
                                                if (entityContent != null) {
                                                    // For three new rows with panel times T1, T1, T2,
                                                    // the first and third get drop days T1 and T2, and
                                                    // the middle one keeps the drop day it was loaded
                                                    // with.
                                                    String updateTime = listItem.getPanelTime();
                                                    // The drop day is only set where the panel time changes
                                                    if (!Intrinsics.areEqual(updateTime, lastUpdate)) {
                                                        entityContent.setDropDay(updateTime);
                                                    }
                                                    lastUpdate = updateTime;

                                                    // Each kept row is merged together with its content,
                                                    // one pair at a time.
                                                    EntityUtils.INSTANCE.mergeListItems(newItems, kotlin.collections.CollectionsKt.arrayListOf(listItem));
                                                    EntityUtils.INSTANCE.mergeContents(newContents, kotlin.collections.CollectionsKt.arrayListOf(entityContent));
                                                }
                                            }
                                            break;
                                        }
                                        // An empty query returns before the UI step, so in this
                                        // case notifyDataSetChanged is not called at all.
                                        return Unit.INSTANCE;
                                    }
                                    default:
                                        break;
                                }
                            }

                            // In this method, the adapter's own lists change only inside this
                            // UI-thread block, which then notifies the RecyclerView.
                            org.jetbrains.anko.AsyncKt.uiThread(
                                    receiver,
                                    new Function1<SongsAdapter, Unit>() {
                                        @Override
                                        public Unit invoke(SongsAdapter it) {
                                            EntityUtils.INSTANCE.mergeListItems(getListItems(), newItems);
                                            EntityUtils.INSTANCE.mergeContents(getEntities(), newContents);
                                            notifyDataSetChanged();
                                            return Unit.INSTANCE;
                                        }
                                    });
                            return Unit.INSTANCE;
                        }
                    });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // adjustForAdPosition turns the adapter position into an entity index. Positions past
            // the loaded entities are skipped, and entities with an id of 0 or less are not bound.
            int relativePosition = adjustForAdPosition(position);
            if (holder instanceof SongViewHolder
                    && getEntities().size() > relativePosition) {
                GreenEntityContent entity = getEntities().get(relativePosition);
                if (entity.getId() > 0) {
                    SongViewHolder songViewHolder = (SongViewHolder) holder;
                    songViewHolder.bind(entity);
                }
            }
            // The base class binds too, for every holder and position, after any song binding.
            super.onBindViewHolder(holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The layout is chosen by grid mode when the holder is created, so a holder keeps that
            // layout until it is created again.
            if (viewType == ViewTypes.INSTANCE.getItemType()) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                int layoutId = isGridMode()
                        ? R.layout.item_music_grid : R.layout.item_music_list;
                View itemView = layoutInflater.inflate(layoutId, parent, false);
                return new SongViewHolder(itemView);
            } else {
                return super.onCreateViewHolder(parent, viewType);
            }
        }

        /**
         * Holds the views of one song row. They are looked up once in the constructor and filled
         * by bind.
         */
        public final class SongViewHolder extends RecyclerView.ViewHolder {
            private View itemView;
            private final AppCompatImageView coverImage;
            private final AppCompatTextView titleView;
            private final AppCompatTextView artistsLabel;
            private final AppCompatTextView reviewLabel;
            private final AppCompatTextView dayHeader;
            private TimeTextView timeTextView;

            public SongViewHolder(View mItemView) {
                super(mItemView);
                itemView = mItemView;

                coverImage = (AppCompatImageView) mItemView.findViewById(R.id.coverImageView);

                titleView = (AppCompatTextView) itemView.findViewById(R.id.entityTitle);

                artistsLabel = (AppCompatTextView) itemView.findViewById(R.id.artists_label);

                reviewLabel = (AppCompatTextView) itemView.findViewById(R.id.labelReview);

                dayHeader = (AppCompatTextView) itemView.findViewById(R.id.dayHeader);

                timeTextView = (TimeTextView) itemView.findViewById(R.id.time_ago);
            }

            /**
             * Picks the cover URL on a background thread, then posts two UI blocks in order. The
             * first loads the cover and sets the title, day header and review; the second sets the
             * artists, the time and the click action.
             */
            public final void bind(GreenEntityContent entity) {
                org.jetbrains.anko.AsyncKt.doAsync(
                        this,
                        null,
                        new Function1<org.jetbrains.anko.AnkoAsyncContext<SongViewHolder>, Unit>() {

                            @Override
                            public Unit invoke(org.jetbrains.anko.AnkoAsyncContext<SongViewHolder> receiver) {
                                String thumb = null;
                                NetworkStatusChecker.NetworkType networkType = App.Companion.getNetworkType();
                                // WiFi and mobile both use the square thumbnail. Any other type,
                                // or a null type, leaves thumbUrl null.
                                if (networkType != null) {
                                    switch (networkType) {
                                        case WIFI:
                                            thumb = entity.getThumbSq();
                                            break;
                                        case MOBILE:
                                            thumb = entity.getThumbSq();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                final String thumbUrl = thumb;

                                org.jetbrains.anko.AsyncKt.uiThread(
                                        receiver,
                                        new Function1<SongViewHolder, Unit>() {

                                            @Override
                                            public Unit invoke(SongViewHolder it) {
                                                // The placeholder is built from the entity's colours
                                                // and shows while the cover loads.
                                                Glide.with(getCoverImage().getContext())
                                                        .load(thumbUrl).apply(new RequestOptions()
                                                                .placeholder(BitmapUtils.createPlaceholder(entity.getColors()))
                                                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                                                .centerCrop()).into(getCoverImage());
                                                getTitleView().setText(entity.getTitle());
                                                // A non-empty drop day marks the first song of a
                                                // day. The header is made visible only in grid mode,
                                                // but its text is set in both modes. Long.valueOf
                                                // needs a number string, so a null or non-numeric
                                                // drop day lands in the catch and hides the header.
                                                if (!Intrinsics.areEqual(entity.getDropDay(), "")) {
                                                    if (HomeSongsFragment.this.isGridMode()) {
                                                        getDayHeader().setVisibility(View.VISIBLE);
                                                    }

                                                    try {
                                                        getDayHeader().setText(EntityUtils.INSTANCE.formatRelativeDate(
                                                                Long.valueOf(entity.getDropDay())));
                                                    } catch (Exception e) {
                                                        getDayHeader().setVisibility(View.GONE);
                                                        timber.log.Timber.e(e, "Panel time parsing exception");
                                                    }
                                                } else {
                                                    // Holders are reused, so a row without a drop day
                                                    // would otherwise keep the previous row's header.
                                                    getDayHeader().setVisibility(View.GONE);
                                                    getDayHeader().setText("");
                                                }
                                                // The text is cleared first for the same reuse
                                                // reason. Visibility is set to VISIBLE only for a
                                                // non-empty review and is not changed otherwise.
                                                getReviewLabel().setText("");
                                                if ((entity.getReview() != null)
                                                        && (!Intrinsics.areEqual(entity.getReview(), ""))) {
                                                    getReviewLabel().setText(entity.getReview());
                                                    getReviewLabel().setVisibility(View.VISIBLE);
                                                }
                                                return Unit.INSTANCE;
                                            }
                                        });

                                // Artist titles are built on the background thread and shown from
                                // a second UI block.
                                final String artists = EntityUtils.INSTANCE.buildArtistTitles(entity);
                                org.jetbrains.anko.AsyncKt.uiThread(
                                        receiver,
                                        new Function1<SongViewHolder, Unit>() {

                                            @Override
                                            public Unit invoke(SongViewHolder it) {
                                                CharSequence charSequence = artists;
                                                // A null or empty result clears the label, so a
                                                // reused row shows no stale artists.
                                                if (charSequence != null && charSequence.length() != 0) {
                                                    getArtistsLabel().setText(artists);
                                                } else {
                                                    getArtistsLabel().setText("");
                                                }

                                                TimeTextView timeTextView = getTimeTextView();
                                                Long posted = entity.getPosted();
                                                // The second argument is left at its default value
                                                timeTextView.setTimestamp(posted);

                                                // The listener reads the model when clicked, so the
                                                // detail screen gets the list type of the model
                                                // current at click time, not at bind time.
                                                getItemView().setOnClickListener(
                                                        new View.OnClickListener() {

                                                            @Override
                                                            public final void onClick(View view) {
                                                                Bundle args = new Bundle();
                                                                args.putSerializable(DetailedFragment.Companion.getItemKeyArg(), entity.getKey());
                                                                args.putSerializable(DetailedFragment.Companion.getListContextArg(),
                                                                                getModel().getList().getListType());

                                                                FragmentNavigator.INSTANCE.showFragment(
                                                                        FragmentMainContent.FragmentType.DETAILED_LIST,
                                                                        args, getCoverImage());
                                                            }
                                                        });

                                                return Unit.INSTANCE;
                                            }

                                        });

                                return Unit.INSTANCE;
                            }

                        });
            }

            public final AppCompatTextView getArtistsLabel() {
                return artistsLabel;
            }

            public final AppCompatImageView getCoverImage() {
                return coverImage;
            }

            public final AppCompatTextView getDayHeader() {
                return dayHeader;
            }

            public final AppCompatTextView getReviewLabel() {
                return reviewLabel;
            }

            public final View getItemView() {
                return itemView;
            }

            public final TimeTextView getTimeTextView() {
                return timeTextView;
            }

            public final AppCompatTextView getTitleView() {
                return titleView;
            }
        }
    }
}
