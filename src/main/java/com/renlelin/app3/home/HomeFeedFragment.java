/*
 * Shows the home feed as a RecyclerView of music rows, article rows and one ad slot, all backed by
 * the entities of a HomeList model. The fragment constructor sets the title "Home", builds
 * HomeAdapter and sets the start page to 2. The adapter's constructor installs the model on the
 * fragment and loads its items. Each raw position is mapped to an entity index through the
 * fragment's ad-position adjustment, and the row type comes from the entity's type string. Binding
 * a row near the end asks the fragment's load-more listener for the next page and shows or hides
 * the loading circle; tapping a row opens the detailed view for that item.
 */
package com.renlelin.app3.home;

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
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renlelin.app3.R;
import com.renlelin.app3.adapters.UpdateListener;
import com.renlelin.app3.fragments.model.FragmentMainContent;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.content.EntityUtils;
import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.helpers.transform.BitmapUtils;
import com.renlelin.app3.helpers.transform.CropToPositionTransformation;
import com.renlelin.app3.list.HomeList;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.widgets.TimeTextView;

import java.text.DecimalFormat;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Home feed fragment. Its adapter is built in the constructor, and the page content is held in
 * content through getContent and setContent.
 */
public final class HomeFeedFragment extends ScrollableFragment {
    /**
     * Set through setContent and returned by getContent; nothing else in this class reads it.
     */
    private FragmentMainContent content;
    public final class HomeAdapter extends ContentAdapter {
        /**
         * View type ids are fixed in the adapter constructor: music 1, article 2, ad 3.
         */
        private final int viewTypeMusic;
        private final int viewTypeArticle;
        private final int viewTypeAd;

        @Override
        public int getItemCount() {
            // Extra items from the base adapter are counted on top of the entities, so positions
            // can run past the last entity index.
            return this.getEntities().size() + this.getExtraItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Entities are indexed by the ad-adjusted position, but the ad slot is matched against
            // the raw position, before the entity type.
            if (position == HomeFeedFragment.this.getAdPosition()) {
                return viewTypeAd;
            }
            int adjustedPosition = HomeFeedFragment.this.adjustForAdPosition(position);
            List<GreenEntityContent> entities = this.getEntities();
            // Songs and mixtapes share the music row, and every other type, video included, gets
            // the article row; Intrinsics.areEqual handles null, so a null type also gives an
            // article row.
            if (Intrinsics.areEqual(entities.get(adjustedPosition).getType(), EntityKey.ContentType.Song.getStringName())
                    || Intrinsics.areEqual(entities.get(adjustedPosition).getType(), EntityKey.ContentType.Mixtape.getStringName())) {
                return viewTypeMusic;
            }
            return viewTypeArticle;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Dispatch uses the holder's own view type, so each cast matches the class that
            // onCreateViewHolder built for that type.
            int viewType = holder.getItemViewType();
            if (viewType == viewTypeMusic) {
                ((MusicViewHolder) holder).bind(this.getEntities().get(HomeFeedFragment.this.adjustForAdPosition(position)));
            } else if (viewType == viewTypeAd) {
                // The ad is requested again every time the ad row is bound, from the builder held
                // by ServiceLocator.
                AdView adView = ((AdViewHolder) holder).getAdView();
                AdRequest.Builder builder = ServiceLocator.instance.getAdvertisingInfo();
                adView.loadAd(builder != null ? builder.build() : null);
            } else {
                ((ArticleViewHolder) holder).bind(this.getEntities().get(HomeFeedFragment.this.adjustForAdPosition(position)));
            }
            // Load-more fires once fewer than half a page of entities remain after this position,
            // unless the loading circle is already visible. Example: with page size 20 and 50
            // entities, binding position 41 gives 50 - 41 = 9, which is less than 10, so the next
            // page is requested.
            if (this.getEntities().size() - position < HomeFeedFragment.this.getPageSize() / 2 && HomeFeedFragment.this.getLoadingCircle().getVisibility() != View.VISIBLE) {
                UpdateListener listener = HomeFeedFragment.this.getLoadMoreListener();
                if (listener != null) {
                    listener.onUpdate();
                }
            }
            // The circle shows when the last entity or any later row is bound and no refresh is
            // running. Binding an earlier row hides it again, and that lets the load-more check
            // above fire on later binds.
            if (position >= this.getEntities().size() - 1 && !HomeFeedFragment.this.isRefreshing()) {
                HomeFeedFragment.this.getLoadingCircle().setVisibility(View.VISIBLE);
            } else {
                HomeFeedFragment.this.getLoadingCircle().setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // In grid mode articles and music share one grid layout and the ad uses a grid ad
            // layout; in list mode each of the three types has its own layout. Any other type is
            // handed to the base adapter.
            return viewType == viewTypeArticle ?
                    new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(HomeFeedFragment.this.isGridMode() ?
                            R.layout.item_home_grid : R.layout.item_home_list_article, parent, false)) :
                            viewType == viewTypeMusic ?
                                    new MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(HomeFeedFragment.this.isGridMode() ?
                                            R.layout.item_home_grid : R.layout.item_home_list_music, parent, false)) :
                                            viewType == viewTypeAd ?
                                                    new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(HomeFeedFragment.this.isGridMode() ?
                                                            R.layout.item_browse_ad_grid : R.layout.item_browse_ad_list, parent, false)) :
                                                            super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public long getItemId(int position) {
            // Ids are the positions themselves, so the id a row carries changes whenever rows
            // shift.
            return position;
        }

        /**
         * holds common typebased data on items: title, cover, timestamp, type of content,
         * number of views and comments
         */
        public abstract class ContentViewHolder extends RecyclerView.ViewHolder {
            private AppCompatTextView titleView;
            private TimeTextView timeView;
            private AppCompatImageView coverView;
            private AppCompatTextView commentsCountView;
            private AppCompatImageView typeImageView;
            private AppCompatTextView viewsCountView;
            private AppCompatTextView typeTextView;

            protected final AppCompatImageView getCoverView() {
                return coverView;
            }

            /**
             * Every view is looked up once here by its id in the row layout; findViewById gives
             * null for an id the layout lacks.
             */
            public ContentViewHolder(final View itemView) {
                super(itemView);
                titleView = (AppCompatTextView) itemView.findViewById(R.id.title);
                timeView = (TimeTextView) itemView.findViewById(R.id.time_ago);
                coverView = (AppCompatImageView) itemView.findViewById(R.id.cover);
                typeTextView = (AppCompatTextView) itemView.findViewById(R.id.type_text);
                typeImageView = (AppCompatImageView) itemView.findViewById(R.id.type_image);
                viewsCountView = (AppCompatTextView) itemView.findViewById(R.id.label_views_count);
                commentsCountView = (AppCompatTextView) itemView.findViewById(R.id.label_comments_count);
            }

            /**
             * Fills the shared fields; subclasses call this first and then load their own cover
             * image.
             */
            public void bind(final GreenEntityContent entity) {
                titleView.setText(entity.getTitle());
                timeView.setTimestamp(entity.getPosted(), false);
                Pair typePair;
                String type = entity.getType();
                // Any type other than song, mixtape or video is shown with the news icon and the
                // Article name, not its raw type string.
                if (Intrinsics.areEqual(type, EntityKey.ContentType.Song.getStringName())) {
                    typePair = new Pair<>(R.drawable.songs, EntityKey.ContentType.Song.getStringName());
                } else if (Intrinsics.areEqual(type, EntityKey.ContentType.Mixtape.getStringName())) {
                    typePair = new Pair<>(R.drawable.mix, EntityKey.ContentType.Mixtape.getStringName());
                } else if (Intrinsics.areEqual(type, EntityKey.ContentType.Video.getStringName())) {
                    typePair = new Pair<>(R.drawable.video, EntityKey.ContentType.Video.getStringName());
                } else {
                    typePair = new Pair<>(R.drawable.news, EntityKey.ContentType.Article.getStringName());
                }

                typeImageView.setImageResource(((Number) typePair.getFirst()).intValue());
                typeTextView.setText((CharSequence) typePair.getSecond());
                typeImageView.setColorFilter(0xFFF44336);
                // Views are grouped by thousands, so 1234567 shows as 1,234,567 in a locale that
                // groups with commas.
                viewsCountView.setText((new DecimalFormat("#,###")).format(entity.getViews()));
                // A new listener that captures this entity is set on every bind, so a recycled row
                // opens the item it shows now.
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {
                        Bundle b = new Bundle();
                        b.putSerializable(DetailedFragment.Companion.getItemKeyArg(), entity.getKey());
                        // The list type is read from the fragment's model when the row is clicked,
                        // not when it is bound.
                        b.putSerializable(DetailedFragment.Companion.getListContextArg(), HomeFeedFragment.this.getModel().getList().getListType());

                        FragmentNavigator.INSTANCE.showFragment(FragmentMainContent.FragmentType.DETAILED_LIST, b, getCoverView());
                    }
                });

                // The boxed comment count is unboxed with intValue, so a null count would throw
                // during bind.
                commentsCountView.setText(String.valueOf(entity.getComments().intValue()));
            }
        }

        /**
         * holds info of articles and other non-music content (cover cropped to position)
         */
        public final class ArticleViewHolder extends HomeAdapter.ContentViewHolder {
            private View rootView;

            @Override
            public void bind(final GreenEntityContent entity) {
                super.bind(entity);
                // Articles load the rectangular cover, with all variants kept in the disk cache
                // and a placeholder built from the entity's colors.
                RequestBuilder<Drawable> requestBuilder = Glide.with(this.getCoverView().getContext()).load(entity.getCoverRect());
                BaseRequestOptions requestOptions = (RequestOptions) (new RequestOptions()).placeholder(BitmapUtils.createPlaceholder(entity.getColors())).diskCacheStrategy(DiskCacheStrategy.ALL);
                Context context = HomeFeedFragment.this.getContext();
                // If getContext() returns null, the bind throws before any image request starts.
                if (context == null) {
                    throw new NullPointerException();
                }
                // The cover is cropped by CropToPositionTransformation, built with the fragment's
                // context and the arguments 0.5 and 0.0.
                requestBuilder.apply(requestOptions.transform(new CropToPositionTransformation(context, 0.5F, 0.0F))).into(this.getCoverView());
            }

            public ArticleViewHolder(final View mItemView) {
                super(mItemView);
                this.rootView = mItemView;
            }
        }

        public final class MusicViewHolder extends ContentViewHolder {
            private View rootView;
            private final AppCompatTextView artistsLabel;

            @Override
            public void bind(final GreenEntityContent entity) {
                super.bind(entity);
                // Music rows load the square thumbnail, center-cropped, with the same color
                // placeholder and caching as articles.
                Glide.with(this.getCoverView().getContext()).load(entity.getThumbSq()).apply(((RequestOptions) (new RequestOptions()).placeholder(BitmapUtils.createPlaceholder(entity.getColors())).diskCacheStrategy(DiskCacheStrategy.ALL)).centerCrop()).into(this.getCoverView());
                CharSequence artistTitles = EntityUtils.INSTANCE.buildArtistTitles(entity);
                // The artists label is cleared in grid mode or when there are no artist titles, so
                // a recycled row never keeps an earlier item's artists. The null checks cover
                // layouts without that view.
                if (artistTitles.length() == 0 || HomeFeedFragment.this.isGridMode()) {
                    if (this.artistsLabel != null) {
                        this.artistsLabel.setText("");
                    }
                } else if (this.artistsLabel != null) {
                    this.artistsLabel.setText(artistTitles);
                }
            }

            public MusicViewHolder(final View mItemView) {
                super(mItemView);
                this.rootView = mItemView;
                this.artistsLabel = (AppCompatTextView) mItemView.findViewById(R.id.artists_label);
            }
        }

        public HomeAdapter() {
            super();
            this.viewTypeMusic = 1;
            this.viewTypeArticle = 2;
            this.viewTypeAd = 3;
            // Installs a fresh HomeList on the fragment before updateItems runs, so the items load
            // into the new model.
            HomeFeedFragment.this.setModel(new HomeList());
            updateItems();
        }
    }

    /**
     * Built once in the fragment constructor; createAdapter hands back this same instance every
     * time.
     */
    private HomeAdapter adapter;
    private int startPage;
    private final String title;

    /**
     * Both buttons are hidden before super.onResume runs.
     */
    @Override
    public void onResume() {
        getLatestButton().setVisibility(View.GONE);
        getTrendingButton().setVisibility(View.GONE);
        super.onResume();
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
    public void setContent(FragmentMainContent value) {
        content = value;
    }

    @Override
    protected HomeAdapter createAdapter() {
        return adapter;
    }

    @Override
    protected LinearLayoutManager createLayoutManager() {
        // The layout is a vertical linear list even in grid mode; grid rows differ only in their
        // item layouts.
        return new LinearLayoutManager(getActivity());
    }

    /**
     * The start page starts at 2.
     */
    @Override
    protected int getStartPage() {
        return startPage;
    }

    @Override
    protected void setStartPage(final int value) {
        startPage = value;
    }

    @Override
    public void onGridToggled(boolean value) {
        // Setting the same adapter again makes the RecyclerView drop its holders, so
        // onCreateViewHolder picks layouts for the new mode.
        getRecyclerView().setAdapter(createAdapter());
    }

    @Override
    public void clearContent(){
    }

    /**
     * Grid mode is forced off before super.onCreate runs, so the base class always starts in list mode.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.setGridMode(false);
        super.onCreate(bundle);
    }

    /**
     * Hides the loading circle and calls setRefreshing(true) when a response brings no items.
     */
    @Override
    public void onEmptyResponse() {
        // Marking the fragment as refreshing also stops the bind at the end of the list from
        // showing the circle again.
        super.getLoadingCircle().setVisibility(View.INVISIBLE);
        super.setRefreshing(true);
    }

    public HomeFeedFragment() {
        this.title = "Home";
        // The adapter is built here, before onCreate, so createAdapter never returns null.
        adapter = new HomeAdapter();
        startPage = 2;
    }

}
