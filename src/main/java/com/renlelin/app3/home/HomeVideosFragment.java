/*
 * Shows a home tab of latest or trending videos as a vertical list whose rows use either a grid or
 * a list item layout. The fragment keeps one VideosAdapter, built in the constructor on the
 * latest-videos preset. clearContent replaces the model according to isShowingLatest, then resets
 * the adapter and reloads it through the base class's updateItems. VideoViewHolder.bind fills each
 * row on the UI thread and sets a click that opens the detail screen with the entity key and the
 * current list type.
 */
package com.renlelin.app3.home;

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
import com.bumptech.glide.request.RequestOptions;
import com.renlelin.app3.R;
import com.renlelin.app3.adapters.layoutmanagers.HNHHLinearLayoutManager;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.helpers.transform.BitmapUtils;
import com.renlelin.app3.fragments.model.FragmentMainContent;
import com.renlelin.app3.list.PresetList;
import com.renlelin.app3.utils.communicator.generated.GreenEntityContent;
import com.renlelin.app3.widgets.TimeTextView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Home page tab showing latest or trending videos.
 */
public final class HomeVideosFragment extends ScrollableFragment {

    private final String title;
    /**
     * Created once with the fragment, and createAdapter always returns it.
     */
    private final VideosAdapter adapter;
    private FragmentMainContent content;

    public HomeVideosFragment() {
        this.title = "Videos";
        this.adapter = new VideosAdapter();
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
        // Always linear, in grid mode too. Grid mode changes only the item layout chosen in
        // onCreateViewHolder.
        return new HNHHLinearLayoutManager(getActivity());
    }

    @Override
    public void onEmptyResponse() {
        getLoadingCircle().setVisibility(View.INVISIBLE);
        setRefreshing(true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Grid mode is set before the base onCreate runs, so the flag is already true during that
        // setup.
        setGridMode(true);
        super.onCreate(bundle);
    }

    @Override
    public void clearContent() {
        // Latest mode loads the videos preset, and otherwise trending videos. The adapter is then
        // reset and refilled.
        setModel(isShowingLatest()
                ? new PresetList(EntityList.ListType.Videos)
                : new PresetList(EntityList.ListType.TrendingVideos));
        createAdapter().reset();
        createAdapter().updateItems();
    }

    @Override
    public void onGridToggled(boolean isGridMode) {
        // The layout manager is left as it is. Setting the adapter again makes the rows get
        // created afresh with the item layout for the new mode.
        getRecyclerView().setAdapter(createAdapter());
    }

    @Override
    protected VideosAdapter createAdapter() {
        return adapter;
    }

    public final class VideosAdapter extends ContentAdapter {
        public VideosAdapter() {
            super();

            // Starts on the latest-videos preset and loads at once. This adapter uses the base
            // class's updateItems unchanged.
            setModel(new PresetList(EntityList.ListType.Videos));
            updateItems();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only video rows are bound here, and only when the adjusted index falls inside the
            // loaded entities and the entity id is positive. The base class then binds every
            // holder.
            if (holder instanceof VideoViewHolder) {
                int relativePosition = adjustForAdPosition(position);
                List<GreenEntityContent> items = getEntities();
                if (items.size() > relativePosition) {
                    GreenEntityContent entity = items.get(relativePosition);
                    if (entity.getId() > 0) {
                        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                        videoViewHolder.bind(entity);
                    }
                }
            }

            super.onBindViewHolder(holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == ViewTypes.INSTANCE.getItemType()) {
                LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
                // The layout is fixed when the holder is created, so rows change layout only when
                // they are created again.
                int layoutId = isGridMode()
                        ? R.layout.item_video_grid : R.layout.item_video_list;
                View itemView = layoutInflater.inflate(layoutId, viewGroup, false);
                return (RecyclerView.ViewHolder) (new VideoViewHolder(itemView));
            } else {
                return super.onCreateViewHolder(viewGroup, viewType);
            }
        }

        public final class VideoViewHolder extends RecyclerView.ViewHolder {
            private AppCompatImageView coverImage;
            private AppCompatTextView titleView;
            private AppCompatTextView commentsCountLabel;
            private TimeTextView timeTextView;
            private View itemView;
            private AppCompatImageView playIcon;

            public VideoViewHolder(View mItemView) {
                super(mItemView);
                itemView = mItemView;

                coverImage = (AppCompatImageView) mItemView.findViewById(R.id.cover);

                titleView = (AppCompatTextView) itemView.findViewById(R.id.title);

                commentsCountLabel = (AppCompatTextView) itemView.findViewById(R.id.label_comments_count);

                timeTextView = (TimeTextView) itemView.findViewById(R.id.time_ago);

                // findViewById returns null when the inflated layout has no play icon, and bind
                // checks for that before using it.
                playIcon = itemView.findViewById(R.id.play_video_icon);
            }

            public final void bind(GreenEntityContent entity) {
                // The background block does no work of its own. It only posts the UI block that
                // fills the views.
                org.jetbrains.anko.AsyncKt.doAsync(
                        this,
                        null,
                        new Function1<org.jetbrains.anko.AnkoAsyncContext<VideoViewHolder>, Unit>() {

                            @Override
                            public Unit invoke(org.jetbrains.anko.AnkoAsyncContext<VideoViewHolder> receiver) {
                                org.jetbrains.anko.AsyncKt.uiThread(
                                        receiver,
                                        new Function1<VideoViewHolder, Unit>() {

                                            @Override
                                            public Unit invoke(VideoViewHolder it) {
                                                getTitleView().setText(entity.getTitle());

                                                TimeTextView timeTextView = getTimeTextView();
                                                Long posted = entity.getPosted();
                                                timeTextView.setTimestamp(posted, false);
                                                // getComments must not be null here, because
                                                // intValue on a null count throws
                                                // NullPointerException.
                                                getCommentsCountLabel()
                                                        .setText(String.valueOf(entity.getComments().intValue()));

                                                ImageView playIcon = getPlayIcon();
                                                if (playIcon != null) {
                                                    playIcon.setVisibility(View.VISIBLE);
                                                }

                                                // Loads the rectangular cover, with a placeholder
                                                // built from the entity's colours and all disk
                                                // caching enabled.
                                                Glide.with(getCoverImage().getContext())
                                                        .load(entity.getCoverRect())
                                                        .apply(
                                                                new RequestOptions()
                                                                        .placeholder(BitmapUtils.createPlaceholder(entity.getColors()))
                                                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                                                        .centerCrop())
                                                        .into(getCoverImage());

                                                // The listener reads the model at click time, so the
                                                // list type sent to the detail screen follows any
                                                // model that clearContent has swapped in.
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

            public final AppCompatTextView getCommentsCountLabel() {
                return commentsCountLabel;
            }

            public final AppCompatImageView getCoverImage() {
                return coverImage;
            }

            public final View getItemView() {
                return itemView;
            }

            public final AppCompatImageView getPlayIcon() {
                return playIcon;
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
