/*
 * Shows a scrolling list of mixtape entities as either a two-column grid or a single-column list.
 * The data comes from a PresetList model that the adapter installs when it is built, and
 * clearContent later swaps it for the latest or trending list. The adapter inflates a grid or list
 * row for entity items and hands every other view type to the ContentAdapter base. The layout
 * manager's span lookup gives entity rows one column and all other rows the full width.
 * MixtapeViewHolder.bind gathers text and an image URL off the UI thread, posts the view updates
 * back to it, and sets a tap to open the detailed list screen.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renlelin.app3.App;
import com.renlelin.app3.R;
import com.renlelin.app3.adapters.layoutmanagers.HNHHGridLayoutManager;
import com.renlelin.app3.adapters.layoutmanagers.HNHHLinearLayoutManager;
import com.renlelin.app3.fragments.model.FragmentMainContent;
import com.renlelin.app3.content.NetworkStatusChecker;
import com.renlelin.app3.content.EntityUtils;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.helpers.transform.BitmapUtils;
import com.renlelin.app3.list.PresetList;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.widgets.TimeTextView;

import java.util.List;

import kotlin.Unit;
import org.jetbrains.anko.AsyncKt;
import org.jetbrains.annotations.NotNull;

public final class MixtapesFragment extends ScrollableFragment {

    @Override
    protected MixtapesAdapter createAdapter() {
        // Returns the one adapter created with the fragment rather than a new one, so every
        // createAdapter() call here, the span lookups included, reads the same item list.
        return adapter;
    }

    /**
     * Built during field initialization, so the adapter constructor's setModel and updateItems
     * calls run while the fragment object is still being constructed, well before onCreate.
     */
    private MixtapesAdapter adapter = new MixtapesAdapter();

    @Override
    protected LinearLayoutManager createLayoutManager() {
        // spanCount is 2, so an entity row takes half the width and two entities sit side by side.
        HNHHGridLayoutManager layoutManager = new HNHHGridLayoutManager(getActivity(), spanCount);
        // Entity items take one column, every other row spans the full width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: a position whose view type is the item type returns 1, so two such
                // items share a row; any other type returns 2 and fills the row alone.
                return createAdapter().getItemViewType(position) == ViewTypes.INSTANCE.getItemType() ? 1 : spanCount;
            }
        });
        return layoutManager;
    }
    @Override
    public void onEmptyResponse() {
        // When a load returns nothing, the loading indicator is hidden and the refresh state is
        // left switched on.
        getLoadingCircle().setVisibility(View.INVISIBLE);
        setRefreshing(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The grid flag is set before super.onCreate, so it is already in place when the base
        // class's onCreate runs and when onCreateViewHolder later picks a row layout.
        setGridMode(true);
        super.onCreate(savedInstanceState);
    }
    /**
     * Column count of the grid; both span lookups return it for full-width rows.
     */
    final int spanCount = 2;

    @Override
    public void clearContent() {

        // isShowingLatest() picks the plain Mixtapes list, otherwise TrendingMixtapes; the model
        // is replaced first so that reset and updateItems reload from the new list.
        setModel(isShowingLatest() ? new PresetList(EntityList.ListType.Mixtapes) : new PresetList(EntityList.ListType.TrendingMixtapes));
        createAdapter().reset();
        createAdapter().updateItems();
    }

    @Override
    public void onGridToggled(boolean isGrid) {
        if (isGrid) {

            // Builds a fresh grid manager with the same span rule as createLayoutManager, and the
            // two lookups must be kept in step.
            HNHHGridLayoutManager layoutManager = new HNHHGridLayoutManager(getActivity(), spanCount);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return createAdapter().getItemViewType(position) == ViewTypes.INSTANCE.getItemType() ? 1 : spanCount;
                }
            });
            getRecyclerView().setLayoutManager(layoutManager);
        } else {

            // List mode uses a single full-width column, so no span lookup is needed.
            getRecyclerView().setLayoutManager(new HNHHLinearLayoutManager(getActivity()));
        }
        // Setting the adapter again after swapping the layout manager makes the RecyclerView drop
        // its current rows and create them again through onCreateViewHolder, which inflates the
        // layout matching isGridMode().
        getRecyclerView().setAdapter(createAdapter());
    }


    /**
     * Main-content model handed in through setContent; getContent returns null until that call.
     */
    private FragmentMainContent content;

    private final String title = "Mixtapes";

    @Override
    public String getPageTitle() {
        return title;
    }

    @Override
    public FragmentMainContent getContent() {
        return content;
    }
    @Override
    public void setContent(FragmentMainContent model) { this.content = model; }

    public final class MixtapesAdapter extends ContentAdapter {

        public MixtapesAdapter() {
            super();
            // Always starts on the plain Mixtapes list whatever isShowingLatest() says; only
            // clearContent switches to the trending list.
            MixtapesFragment.this.setModel(new PresetList(EntityList.ListType.Mixtapes));
            updateItems();
        }

        @Override
        public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MixtapeViewHolder) {
                List<GreenEntityContent> entities = this.getEntities();
                // adjustForAdPosition converts the adapter position into an index into
                // getEntities().
                int index = adjustForAdPosition(position);
                // Binds only when the index is inside the list and the entity has a positive id;
                // otherwise the row keeps what it showed before.
                if (entities.size() > index && entities.get(index).getId() > 0) {
                    ((MixtapeViewHolder)holder).bind(entities.get(index));
                }
            }
            // The base binding runs for every holder, after any mixtape binding above.
            super.onBindViewHolder(holder, position);
        }

        @Override
        @NotNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;

            // Only the item type gets a mixtape row, and its layout follows isGridMode() at
            // creation time, so an existing holder keeps its layout until it is created again.
            if (viewType == ViewTypes.INSTANCE.getItemType()) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                    isGridMode() ? R.layout.item_music_grid : R.layout.item_music_list,
                    parent, false);
                viewHolder = new MixtapeViewHolder(view);
            }  else { viewHolder = super.onCreateViewHolder(parent, viewType);}

            return viewHolder;
        }

        public final class MixtapeViewHolder extends RecyclerView.ViewHolder {
            @NotNull
            private AppCompatImageView coverImage;
            @NotNull
            private AppCompatTextView titleLabel;
            @NotNull
            private AppCompatTextView artistsLabel;
            @NotNull
            private AppCompatTextView reviewLabel;
            @NotNull
            private TimeTextView timeAgo;

            @NotNull
            private View itemView;

            public final void bind(final GreenEntityContent entity) {
                // doAsync runs the block off the UI thread; any exception thrown inside it is
                // printed and otherwise dropped.
                AsyncKt.doAsync(this, throwable -> {
                    throwable.printStackTrace();
                    return Unit.INSTANCE;
                }, asyncContext -> {
                    // A null entity leaves the row untouched.
                    if (entity == null) return Unit.INSTANCE;
                    // The title is posted on its own, ahead of the artist, time, review and image
                    // updates below.
                    AsyncKt.uiThread(asyncContext, holder -> {
                        getTitleLabel().setText(entity.getTitle());
                        return Unit.INSTANCE;
                    });
                    final String artistsText = EntityUtils.INSTANCE.buildArtistTitles(entity);
                    String imageUrl = null;
                    // The image follows the current network: WIFI loads getCoverSq(), MOBILE loads
                    // getThumbSq(), and a null or any other type leaves the URL null.
                    NetworkStatusChecker.NetworkType netType = App.Companion.getNetworkType();
                    if (netType != null) {
                        switch (netType) {
                            case WIFI:
                                imageUrl = entity.getCoverSq();
                                break;
                            case MOBILE:
                                imageUrl = entity.getThumbSq();
                                break;
                            default:
                                break;
                        }
                    }
                    // Copied into a final local so the UI-thread lambda can capture it.
                    final String coverUrl = imageUrl;
                    AsyncKt.uiThread(asyncContext, holder -> {
                        // A null or empty artist string clears the label, so a reused row does not
                        // keep the previous entity's artists.
                        if (artistsText == null || artistsText.length() == 0) {
                            getArtistsLabel().setText("");
                        } else {
                            getArtistsLabel().setText(artistsText);
                        }
                        getTimeAgo().setTimestamp(entity.getPosted());
                        // The review text is cleared first, and it is set and made visible only
                        // when the entity has a non-empty review.
                        getReviewLabel().setText("");
                        CharSequence review = entity.getReview();
                        if (review != null && review.length() != 0) {
                            getReviewLabel().setText(entity.getReview());
                            getReviewLabel().setVisibility(View.VISIBLE);
                        }
                        // The placeholder is built from the entity's colors and shows while the
                        // cover loads; DiskCacheStrategy.ALL caches both the source and the
                        // transformed result.
                        Glide.with(getCoverImage().getContext()).load(coverUrl).apply(new RequestOptions().placeholder(BitmapUtils.createPlaceholder(entity.getColors())).diskCacheStrategy(DiskCacheStrategy.ALL)).into(getCoverImage());
                        // The click bundles the entity key with the current model's list type, so
                        // the detailed screen knows which list the item came from; the cover view
                        // is passed along to showFragment.
                        getItemView().setOnClickListener(view -> {
                            Bundle args = new Bundle();
                            args.putSerializable(DetailedFragment.Companion.getItemKeyArg(), entity.getKey());
                            args.putSerializable(DetailedFragment.Companion.getListContextArg(), MixtapesFragment.this.getModel().getList().getListType());
                            FragmentNavigator.showFragment(FragmentMainContent.FragmentType.DETAILED_LIST, args, getCoverImage());
                        });
                        return Unit.INSTANCE;
                    });
                    return Unit.INSTANCE;
                });
            }
            /**
             * The view ids must exist in both item_music_grid and item_music_list, since either
             * layout can reach this constructor.
             */
            public MixtapeViewHolder(@NotNull View mItemView) {
                super(mItemView);
                itemView = mItemView;
                View view = mItemView.findViewById(R.id.coverImageView);
                coverImage = (AppCompatImageView)view;
                View child = itemView.findViewById(R.id.entityTitle);
                titleLabel = (AppCompatTextView)child;
                child = itemView.findViewById(R.id.artists_label);
                artistsLabel = (AppCompatTextView)child;
                child = itemView.findViewById(R.id.labelReview);
                reviewLabel = (AppCompatTextView)child;
                child = itemView.findViewById(R.id.time_ago);
                timeAgo = (TimeTextView)child;
            }

            @NotNull
            public final AppCompatTextView getArtistsLabel() {
                return artistsLabel;
            }

            @NotNull
            public final AppCompatImageView getCoverImage() {
                return coverImage;
            }

            @NotNull
            public final AppCompatTextView getReviewLabel() {
                return reviewLabel;
            }

            @NotNull
            public final View getItemView() {
                return itemView;
            }

            @NotNull
            public final TimeTextView getTimeAgo() {
                return timeAgo;
            }

            @NotNull
            public final AppCompatTextView getTitleLabel() {
                return titleLabel;
            }
        }
    }
}
