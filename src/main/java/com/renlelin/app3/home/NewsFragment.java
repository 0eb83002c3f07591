/*
 * Shows news entities in a single-column list whose rows use the grid or list news layout,
 * depending on the grid flag. The data comes from a PresetList model that the adapter installs
 * when it is built and that clearContent swaps for the latest or trending news list. The adapter
 * creates NewsViewHolder rows for the item type and defers other view types to the ContentAdapter
 * base. Each bind records its entity on the holder, then posts a UI-thread block that fills the
 * title, time, comment count and cropped cover and sets a click that opens the detailed list
 * screen.
 */
package com.renlelin.app3.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renlelin.app3.R;
import com.renlelin.app3.fragments.model.FragmentMainContent;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.helpers.transform.BitmapUtils;
import com.renlelin.app3.helpers.transform.CropToPositionTransformation;
import com.renlelin.app3.list.PresetList;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.widgets.TimeTextView;

import java.util.List;

import kotlin.Unit;
import org.jetbrains.anko.AsyncKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NewsFragment extends ScrollableFragment {

    @Override
    protected NewsAdapter createAdapter() {
        // Returns the single adapter built with the fragment, so every call works on the same item
        // list.
        return adapter;
    }

    private NewsAdapter adapter = new NewsAdapter();

    @Override
    protected LinearLayoutManager createLayoutManager() {
        // A linear manager is used in both modes; only the row layout changes with the grid flag.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        return layoutManager;
    }

    @Override
    public void onEmptyResponse() {
        // An empty load hides the loading indicator and leaves the refresh state on.
        getLoadingCircle().setVisibility(View.INVISIBLE);
        setRefreshing(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the grid flag is in place when the base onCreate runs and
        // when rows are later inflated.
        setGridMode(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void clearContent() {
        // isShowingLatest() chooses News, otherwise TrendingNews; the model is replaced before
        // reset and updateItems so the reload reads the new list.
        setModel(isShowingLatest() ? new PresetList(EntityList.ListType.News) : new PresetList(EntityList.ListType.TrendingNews));
        createAdapter().reset();
        createAdapter().updateItems();
    }

    @Override
    public void onGridToggled(boolean isGrid) {
        // The layout manager stays as it is; setting the adapter again lets rows be created anew
        // with the layout that matches isGridMode().
        getRecyclerView().setAdapter(createAdapter());
    }


    /**
     * Set through setContent; getContent returns null until then.
     */
    private FragmentMainContent content;

    private final String title = "News";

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

    public final class NewsAdapter extends ContentAdapter {

        public NewsAdapter() {
            super();
            // Starts on the plain News list whatever isShowingLatest() says; clearContent switches
            // lists later.
            NewsFragment.this.setModel(new PresetList(EntityList.ListType.News));
            updateItems();
        }

        @Override
        public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
            // Checks the holder's view type rather than its class, so the NewsViewHolder cast
            // below relies on onCreateViewHolder creating that class for every item-type view.
            if (holder.getItemViewType() == ViewTypes.INSTANCE.getItemType()) {
                int index = adjustForAdPosition(position);
                List<GreenEntityContent> entities = getEntities();

                // Only an in-range index with a positive entity id is bound; otherwise the row is
                // left as it was.
                if (entities.size() > index && entities.get(index).getId() > 0) {
                    ((NewsViewHolder)holder).bind(entities.get(index));
                }
            }
            // Base binding runs for every holder, after the news fields.
            super.onBindViewHolder(holder, position);
        }

        @Override
        @NotNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;

            // The row layout is fixed when the holder is created, from isGridMode() at that
            // moment.
            if (viewType == ViewTypes.INSTANCE.getItemType()) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        isGridMode() ? R.layout.item_news_grid : R.layout.item_news_list,
                        parent, false);
                viewHolder = new NewsViewHolder(view);
            }  else { viewHolder = super.onCreateViewHolder(parent, viewType);}

            return viewHolder;
        }

        public final class NewsViewHolder extends RecyclerView.ViewHolder {
            @NotNull
            private AppCompatImageView coverImage;
            @NotNull
            private AppCompatTextView titleLabel;
            @NotNull
            private AppCompatTextView commentsLabel;
            @NotNull
            private AppCompatTextView authorLabel;
            @NotNull
            private TimeTextView timeAgo;
            @Nullable
            private AppCompatImageView playIcon;


            @NotNull
            private View itemView;
            /**
             * The entity of the latest bind; a recycled row drops the blocks of earlier binds.
             */
            private GreenEntityContent boundEntity;

            public final void bind(final GreenEntityContent entity) {
                // Set on the calling thread before the async work starts, so the UI block from any
                // earlier bind sees a different entity and returns without touching the row.
                boundEntity = entity;
                // Runs off the UI thread; a thrown exception is printed and dropped.
                AsyncKt.doAsync(this, throwable -> {
                    throwable.printStackTrace();
                    return Unit.INSTANCE;
                }, asyncContext -> {
                    AsyncKt.uiThread(asyncContext, holder -> {
                        // The context is read on the UI thread at the moment the block runs, not
                        // when bind was called.
                        Context context = NewsFragment.this.getContext();
                        // Nothing is bound once the row was bound again, or once the fragment
                        // has no context (it was removed before this block ran).
                        if (boundEntity != entity || context == null) {
                            return Unit.INSTANCE;
                        }
                        getTitleLabel().setText(entity.getTitle());
                        getTimeAgo().setTimestamp(entity.getPosted(), false);
                        getCommentsLabel().setText(String.valueOf(entity.getComments().intValue()));
                        // The play icon is optional and is hidden whenever present, so a layout
                        // without it binds the same way.
                        ImageView icon = getPlayIcon();
                        if (icon != null) {
                            icon.setVisibility(View.INVISIBLE);
                        }

                        // Always loads the rectangular cover, whatever the network type.
                        RequestBuilder<Drawable> request = Glide.with(getCoverImage().getContext()).load(entity.getCoverRect());
                        RequestOptions options = new RequestOptions().placeholder(BitmapUtils.createPlaceholder(entity.getColors())).diskCacheStrategy(DiskCacheStrategy.ALL);
                        // The crop transformation takes the fragment context, which is why the
                        // null-context check above has to pass first.
                        request.apply(options.transform(new CropToPositionTransformation(context, 0.5F, 0.0F))).into(getCoverImage());
                        // The click passes the entity key and the current list type to the
                        // detailed screen, with the cover view handed to showFragment.
                        getItemView().setOnClickListener(view -> {
                            Bundle args = new Bundle();

                            args.putSerializable(DetailedFragment.Companion.getItemKeyArg(), entity.getKey());
                            args.putSerializable(DetailedFragment.Companion.getListContextArg(), NewsFragment.this.getModel().getList().getListType());
                            FragmentNavigator.showFragment(FragmentMainContent.FragmentType.DETAILED_LIST, args, getCoverImage());
                        });
                        return Unit.INSTANCE;
                    });
                    return Unit.INSTANCE;
                });
            }
            /**
             * Both news layouts must carry these ids, since either can reach this constructor.
             */
            public NewsViewHolder(@NotNull View mItemView) {
                super(mItemView);
                itemView = mItemView;
                View view = mItemView.findViewById(R.id.cover);
                coverImage = (AppCompatImageView)view;
                View child = itemView.findViewById(R.id.title);
                titleLabel = (AppCompatTextView)child;
                child = itemView.findViewById(R.id.label_comments_count);
                commentsLabel = (AppCompatTextView)child;
                child = itemView.findViewById(R.id.label_author_name);
                authorLabel = (AppCompatTextView)child;
                child = itemView.findViewById(R.id.time_ago);
                timeAgo = (TimeTextView)child;
                // play_video_icon may be absent from a layout, in which case playIcon is null and
                // bind skips it through the @Nullable getter.
                playIcon = (AppCompatImageView) itemView.findViewById(R.id.play_video_icon);
            }

            @NotNull
            public final AppCompatTextView getCommentsLabel() {
                return commentsLabel;
            }

            @NotNull
            public final AppCompatImageView getCoverImage() {
                return coverImage;
            }

            @NotNull
            public final View getItemView() {
                return itemView;
            }

            @Nullable
            public final AppCompatImageView getPlayIcon() {
                return playIcon;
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
