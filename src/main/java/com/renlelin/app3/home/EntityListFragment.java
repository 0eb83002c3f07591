/*
 * Shows a grid of search results for one query and one entity type, such as "song" or "video". The
 * query and type are stored in the fragment arguments and read back in onCreateView. There, reload
 * builds a fresh SearchList model from them, resets it, fetches a page and copies its entities
 * into the adapter. Each row is bound by EntityViewHolder, which fills the cover, title, age and
 * comment count and sets a click handler that opens the detail page with the same query and type.
 * setQuery restarts the load with new text, while onEmptyResponse and setUserVisibleHint choose
 * between the empty-list text, a snackbar or neither.
 */
package com.renlelin.app3.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.renlelin.app3.R;
import com.renlelin.app3.adapters.layoutmanagers.HNHHLinearLayoutManager;
import com.renlelin.app3.fragments.model.FragmentMainContent;
import com.renlelin.app3.content.KeyboardUtils;
import com.renlelin.app3.helpers.transform.BitmapUtils;
import com.renlelin.app3.helpers.transform.CropToPositionTransformation;
import com.renlelin.app3.list.SearchList;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.widgets.TimeTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EntityListFragment extends ScrollableFragment {
    /**
     * Argument key under which the search query is stored; onCreateView copies its value into
     * query.
     */
    private static final String ARG_LIST_NAME;
    /**
     * Argument key for the entity type string; onCreateView copies its value into itemType.
     */
    private static final String ARG_TYPE;
    public static final Companion Companion = new Companion();

    private FragmentMainContent parentContent;
    /**
     * Single adapter instance: createAdapter returns this same object on every call, so every
     * caller reads and refills the same entity list.
     */
    private EntityAdapter adapter = new EntityAdapter();
    /**
     * Search text handed to SearchList and to the detail page; an empty string keeps the
     * empty-list text hidden in setUserVisibleHint.
     */
    private String query = "";
    /**
     * Entity type string; it is passed to SearchList, forms the snackbar message, goes to the
     * detail page, and the value "video" shows the play icon.
     */
    private String itemType = "song";
    /**
     * Set after the snackbar appears, so later empty responses for a non-empty list do not show it
     * again.
     */
    private boolean emptyNoticeShown;
    private String listTitle;


    @Override
    protected EntityAdapter createAdapter() {
        return this.adapter;
    }


    public final class EntityAdapter extends ScrollableFragment.ContentAdapter {

        @Override
        public void updateItems() {
            // The model is queried before its contents are read, so syncEntityContents reflects
            // the latest query state; the adapter's list is then replaced wholesale rather than
            // merged.
            EntityListFragment.this.getModel().queryItems();
            getEntities().clear();
            getEntities().addAll(EntityListFragment.this.getModel().syncEntityContents());
            // The list is refilled on the calling thread, and only the notify is posted to the UI thread.
            // When getActivity() yields null, the notify is skipped.
            Activity activity = EntityListFragment.this.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public final void run() {
                        EntityAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }


        /**
         * Restarts the list for the current query and type: a new SearchList replaces the model
         * first, so reset and fetchNextPage act on the new query, and updateItems then copies what
         * the model holds into the adapter.
         */
        public final void reload() {
            EntityListFragment mainList = EntityListFragment.this;
            mainList.setModel(new SearchList(mainList.getQuery(), EntityListFragment.this.getItemType()));
            EntityListFragment.this.getModel().reset();
            EntityListFragment.this.getModel().fetchNextPage();
            updateItems();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Intrinsics.checkParameterIsNotNull(holder, "holder");
            // The adapter position is mapped through adjustForAdPosition to an index into the
            // entity list, so rows that are not entities do not shift the entity indexes.
            int adjustedItemPosition = EntityListFragment.this.adjustForAdPosition(position);
            // Only entity rows are bound here; holders of other view types get only the super call
            // below.
            if (holder instanceof EntityViewHolder) {
                ((EntityViewHolder) holder).bind((GreenEntityContent) getEntities().get(adjustedItemPosition));
            }
            // Any bound row hides the empty-list text. super still receives
            // the unadjusted position.
            EntityListFragment.this.getEmptyListText().setVisibility(View.INVISIBLE);
            super.onBindViewHolder(holder, position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            RecyclerView.ViewHolder viewHolder;
            // Only the item view type gets the grid-cell layout; every other view type is created
            // by the base adapter.
            if (viewType == ScrollableFragment.ViewTypes.INSTANCE.getItemType()) {
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_grid, parent, false);
                Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare\u2026                        )");
                viewHolder = new EntityViewHolder(inflate);
            } else {
                viewHolder = super.onCreateViewHolder(parent, viewType);
            }
            return viewHolder;
        }


        public final class EntityViewHolder extends RecyclerView.ViewHolder {
            private View itemView;
            private final AppCompatImageView cover;
            private AppCompatImageView playIcon;
            private AppCompatTextView commentsView;
            private TimeTextView timeAgo;
            private final AppCompatTextView titleView;

            /**
             * cover, title, comment count and time views are checked to be present in the layout,
             * while the play icon is looked up without a check and may be null.
             */
            public EntityViewHolder(View mItemView) {
                super(mItemView);
                Intrinsics.checkParameterIsNotNull(mItemView, "mItemView");
                this.itemView = mItemView;
                View found = mItemView.findViewById(R.id.cover);
                Intrinsics.checkExpressionValueIsNotNull(found, "mItemView.findViewById(R.id.cover)");
                this.cover = (AppCompatImageView) found;
                found = this.itemView.findViewById(R.id.title);
                Intrinsics.checkExpressionValueIsNotNull(found, "mItemView.findViewById(R.id.title)");
                this.titleView = (AppCompatTextView) found;
                found = this.itemView.findViewById(R.id.label_comments_count);
                Intrinsics.checkExpressionValueIsNotNull(found, "mItemView.findViewById(R.id.label_comments_count)");
                this.commentsView = (AppCompatTextView) found;
                found = this.itemView.findViewById(R.id.time_ago);
                Intrinsics.checkExpressionValueIsNotNull(found, "mItemView.findViewById(R.id.time_ago)");
                this.timeAgo = (TimeTextView) found;
                this.playIcon = (AppCompatImageView) this.itemView.findViewById(R.id.play_video_icon);
            }

            /**
             * The entity is handed to Anko's doAsync, and the views are filled through uiThread in
             * bindCoverItem, so every view change happens on the UI thread.
             */
            public final void bind(GreenEntityContent entity) {
                Intrinsics.checkParameterIsNotNull(entity, "entity");
                org.jetbrains.anko.AsyncKt.doAsync(this, null, new bindCover(entity));
            }


            // Runs asynchronously and fills the views back on the UI thread.
            final class bindCover extends Lambda<Unit> implements Function1<org.jetbrains.anko.AnkoAsyncContext<EntityViewHolder>, Unit> {
                final GreenEntityContent entity;

                bindCover(GreenEntityContent entity) {
                    super(1);
                    this.entity = entity;
                }

                @Override
                public Unit invoke(org.jetbrains.anko.AnkoAsyncContext<EntityViewHolder> receiver) {
                    execute(receiver);
                    return Unit.INSTANCE;
                }

                public final void execute(org.jetbrains.anko.AnkoAsyncContext<EntityViewHolder> receiver) {
                    Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                    // uiThread passes the receiver's view holder to bindCoverItem, which does all
                    // the binding there.
                    org.jetbrains.anko.AsyncKt.uiThread(receiver, new bindCoverItem(entity));

                }


                final class bindCoverItem extends Lambda<Unit> implements Function1<EntityViewHolder, Unit> {
                    final GreenEntityContent entity;


                    bindCoverItem(GreenEntityContent entity) {
                        super(1);
                        this.entity = entity;
                    }


                    public final void apply(final EntityViewHolder it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        // Entities with an id of 0 or less leave every view in the row as it is,
                        // including an older click listener.
                        if (this.entity.getId() > 0L) {
                            // Glide loads the cover from getCoverRect; while it loads, a
                            // placeholder made from the entity's colors is shown, and with
                            // DiskCacheStrategy.ALL both the source and transformed images are
                            // kept on disk.
                            RequestBuilder<Drawable> load = Glide.with(EntityViewHolder.this.getCover().getContext()).load(this.entity.getCoverRect());
                            RequestOptions options = new RequestOptions();
                            options.placeholder(BitmapUtils.createPlaceholder(this.entity.getColors()));
                            options.diskCacheStrategy(DiskCacheStrategy.ALL);
                            Context context = EntityViewHolder.this.getCover().getContext();
                            Intrinsics.checkExpressionValueIsNotNull(context, "cover.context");
                            // The cover is cropped by CropToPositionTransformation with the
                            // arguments 0.5f and 0.0f before it is placed in the cover view.
                            load.apply(options.transform(new CropToPositionTransformation(context, 0.5f, 0.0f))).into(EntityViewHolder.this.getCover());
                            EntityViewHolder.this.getTitleView().setText(this.entity.getTitle());
                            TimeTextView timeView = EntityViewHolder.this.getTimeAgo();
                            Long posted = this.entity.getPosted();
                            Intrinsics.checkExpressionValueIsNotNull(posted, "entity.posted");
                            timeView.setTimestamp(posted, false);
                            // The play icon is only ever made visible here,
                            // never hidden. For other item types it keeps its visibility from the
                            // layout.
                            if (Intrinsics.areEqual(EntityListFragment.this.getItemType(), "video")) {
                                AppCompatImageView playIcon = EntityViewHolder.this.getPlayIcon();
                                if (playIcon != null) {
                                    playIcon.setVisibility(View.VISIBLE);
                                }
                            }
                            // The comment count is shown as a plain integer; getComments is
                            // unboxed with intValue.
                            EntityViewHolder.this.getCommentsView().setText(String.valueOf(this.entity.getComments().intValue()));
                            // The listener captures this entity, so tapping the row opens the
                            // detail page for the entity bound here last.
                            EntityViewHolder.this.getItemView().setOnClickListener(new View.OnClickListener() {

                                @Override
                                public final void onClick(View view) {
                                    // The detail page gets the entity key, the current model's
                                    // list type, the query and the item type, enough to rebuild
                                    // the same list context.
                                    Bundle startUp = new Bundle();
                                    startUp.putSerializable(DetailedFragment.Companion.getItemKeyArg(), entity.getKey());
                                    startUp.putSerializable(DetailedFragment.Companion.getListContextArg(), EntityListFragment.this.getModel().getList().getListType());
                                    startUp.putString(DetailedFragment.Companion.getListSearchArg(), EntityListFragment.this.getQuery());
                                    startUp.putString(DetailedFragment.Companion.getListNameArg(), EntityListFragment.this.getItemType());
                                    FragmentNavigator.showFragment(FragmentMainContent.FragmentType.DETAILED_LIST, startUp);
                                    // The keyboard is hidden with a delay after the navigation
                                    // call, using the row view to reach the window.
                                    KeyboardUtils.Companion.hideKeyboardDelayed(EntityListFragment.this.getContext(), EntityViewHolder.this.getItemView());
                                }
                            });
                        }
                    }

                    @Override
                    public Unit invoke(EntityViewHolder it) {
                        apply(it);
                        return Unit.INSTANCE;
                    }
                }

            }

            public final AppCompatImageView getCover() {
                return this.cover;
            }

            public final AppCompatTextView getCommentsView() {
                return this.commentsView;
            }

            public final View getItemView() {
                return this.itemView;
            }

            public final AppCompatImageView getPlayIcon() {
                return this.playIcon;
            }

            public final TimeTextView getTimeAgo() {
                return this.timeAgo;
            }

            public final AppCompatTextView getTitleView() {
                return this.titleView;
            }
        }
    }

    static {
        ARG_LIST_NAME = "list_name";
        ARG_TYPE = "type";
    }

    /**
     * Default arguments hold the field defaults, an empty query and type "song", so onCreateView
     * finds a non-empty bundle even when newInstance is not used; the fragment starts in grid mode
     * at page 0.
     */
    public EntityListFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_LIST_NAME, this.query);
        bundle.putString(ARG_TYPE, this.itemType);
        setArguments(bundle);
        setGridMode(true);
        setStartPage(0);
    }

    public static final String getListNameArg() {
        return ARG_LIST_NAME;
    }

    public static final String getTypeArg() {
        return ARG_TYPE;
    }

    @Override
    public String getPageTitle() {
        return this.listTitle;
    }

    @Override
    public FragmentMainContent getContent() {
        return this.parentContent;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        // This flag gates onEmptyResponse and setUserVisibleHint, which both touch views.
        setViewCreated(true);
        // The loading circle starts hidden. setQuery shows it again.
        getLoadingCircle().setVisibility(View.INVISIBLE);
    }

    @Override
    public void setContent(FragmentMainContent parentContent) {
        this.parentContent = parentContent;
    }

    @Override
    protected LinearLayoutManager createLayoutManager() {
        // Rows are laid out by HNHHLinearLayoutManager, built from the hosting activity.
        return new HNHHLinearLayoutManager(getActivity());
    }

    /**
     * Acts only after onViewCreated has run, and only when the page is the one shown.
     */
    @Override
    public void onEmptyResponse() {
        if (isViewCreated()) {
            getLoadingCircle().setVisibility(View.INVISIBLE);
            if (getUserVisibleHint()) {
                // With at least one entity the snackbar is shown once. For example, type "song"
                // gives "No more songs found".
                // With no entities the empty-list text is made visible.
                if (createAdapter().getEntities().size() > 0 && !this.emptyNoticeShown) {
                    Snackbar.make(getView(),
                            "No " + (!createAdapter().getEntities().isEmpty() ? "more " : "") + this.itemType + "s found",
                            Snackbar.LENGTH_SHORT).show();
                    // The text is hidden because rows are present even though this response added
                    // none.
                    getEmptyListText().setVisibility(View.INVISIBLE);
                    this.emptyNoticeShown = true;
                } else if (createAdapter().getEntities().isEmpty()) {
                    getEmptyListText().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onGridToggled(boolean gridOn) {
    }

    @Override
    public void clearContent() {
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        if (visible && isViewCreated()) {
            // The empty-list text is shown only when all three hold: no entities, loading circle
            // hidden and a non-empty query; for example, query "abc" with 0 entities and the
            // circle hidden shows it, while query "" never does.
            if (createAdapter().getEntities().size() != 0 || getLoadingCircle().getVisibility() != View.INVISIBLE || Intrinsics.areEqual(this.query, "")) {
                getEmptyListText().setVisibility(View.INVISIBLE);
            } else {
                getEmptyListText().setVisibility(View.VISIBLE);
            }
        }
        // super is called whether or not the view exists, so the visibility hint is always
        // recorded.
        super.setUserVisibleHint(visible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        Bundle mArgs = getArguments();
        // A null bundle resets query and type to empty strings; a non-empty bundle supplies them,
        // with a missing key read as ""; an empty bundle keeps the current field values.
        if (mArgs == null || !mArgs.isEmpty()) {
            String type = "";
            String string;
            if (mArgs == null || (string = mArgs.getString(ARG_LIST_NAME)) == null) {
                string = "";
            }
            this.query = string;
            if (mArgs != null) {
                String s = mArgs.getString(ARG_TYPE);
                if (s != null) {
                    type = s;
                }
            }
            this.itemType = type;
        }
        // The list is reloaded every time the view is created, before the base class builds the
        // view.
        createAdapter().reload();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public final String getQuery() {
        return this.query;
    }

    /**
     * The loading circle is shown and the empty text hidden before reloading, so the wait is
     * visible and setUserVisibleHint keeps the empty text hidden while the circle shows.
     */
    public final void setQuery(String query) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        getLoadingCircle().setVisibility(View.VISIBLE);
        getEmptyListText().setVisibility(View.INVISIBLE);
        this.query = query;
        createAdapter().reload();
    }


    public static final class Companion {
        private Companion() {
        }

        public final String getListNameArg() {
            return EntityListFragment.getListNameArg();
        }

        public final String getTypeArg() {
            return EntityListFragment.getTypeArg();
        }

        /**
         * The constructor's default bundle is replaced by a fresh one holding only the two given
         * values; a null listName or type is stored as null and later read as "" in onCreateView.
         */
        public final EntityListFragment newInstance(String listName, String type) {
            EntityListFragment fragment = new EntityListFragment();
            fragment.setArguments(new Bundle());
            Bundle args = fragment.getArguments();
            if (args != null) {
                args.putString(EntityListFragment.Companion.getListNameArg(), listName);
            }
            if (args != null) {
                args.putString(EntityListFragment.Companion.getTypeArg(), type);
            }
            return fragment;
        }
    }

    public final String getItemType() {
        return this.itemType;
    }
}
