/*
 * Watches downward scrolls of a RecyclerView and calls onLoadMore with the next page number once
 * the last visible position comes within visibleThreshold of the adapter's item count. It reads
 * the last visible position from a grid, staggered grid or linear layout manager. It keeps
 * currentPage, previousTotalItemCount and the loading flag across calls to decide whether a new
 * request is due. When a loading view type is set, it waits while the adapter's last item is that
 * placeholder, and it steps the page back when a request added no items.
 */
package com.renlelin.app3.adapters;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int visibleThreshold;
    private int currentPage;
    private int startingPageIndex;
    private int previousTotalItemCount;
    private boolean loading;
    private int loadingViewType;
    private final RecyclerView.LayoutManager layoutManager;

    /**
     * Passing -1 as loadingViewType turns off the loading-view checks. currentPage is the page
     * last requested, so the first onLoadMore asks for currentPage + 1.
     */
    public EndlessScrollListener(int visibleThreshold, int currentPage, int previousTotalItemCount, int startingPageIndex, int loadingViewType, RecyclerView.LayoutManager layoutManager) {
        this.visibleThreshold = 8;
        this.currentPage = 0;
        this.startingPageIndex = 0;
        this.previousTotalItemCount = 0;
        this.loading = true;
        this.loadingViewType = -1;
        this.visibleThreshold = visibleThreshold;
        this.loadingViewType = loadingViewType;
        this.currentPage = currentPage;
        this.previousTotalItemCount = previousTotalItemCount;
        this.startingPageIndex = startingPageIndex;
        this.layoutManager = layoutManager;
    }

    /**
     * Receives the page number after the increment, and the adapter's item count at that moment.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);

    /**
     * Returns the largest per-span position, or 0 for an empty array. Example: {4, 7, 5} sets max
     * to 4, then to 7, and keeps 7.
     */
    private int findMax(int[] lastVisibleItemPositions) {
        int max = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                max = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > max) {
                max = lastVisibleItemPositions[i];
            }
        }
        return max;
    }

    /**
     * GridLayoutManager is a subclass of LinearLayoutManager, so both branches call the same
     * method. Any other manager yields 0, so the threshold check then only compares
     * visibleThreshold with the item count.
     */
    private int getLastVisibleItem() {
        if ((this.layoutManager) instanceof GridLayoutManager) {
            return ((GridLayoutManager) (this.layoutManager)).findLastVisibleItemPosition();
        } else if (this.layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager)(this.layoutManager)).findLastVisibleItemPositions(null);
            return findMax(lastVisibleItemPositions);
        } else if (this.layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager)(this.layoutManager)).findLastVisibleItemPosition();
        } else {
            return 0;
        }
    }

    /**
     * True only when the adapter has at least one item and the last one has the loading view type.
     * An empty adapter gives an index of -1 and returns false without asking for a view type.
     */
    private boolean isLastItemLoading(RecyclerView.Adapter<?> adapter) {
        int lastAdapterItem = adapter.getItemCount() - 1;
        return lastAdapterItem >= 0 && adapter.getItemViewType(lastAdapterItem) == loadingViewType;
    }

    /**
     * A value of -1 means no loading view type was given.
     */
    private boolean hasLoadingView() {
        return this.loadingViewType != -1;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // Scrolls with dy of 0 or less, such as upward or horizontal-only scrolls, never trigger
        // loading.
        if (dy <= 0) return;
        RecyclerView.Adapter<?> adapter = view.getAdapter();

        int totalItemCount = adapter.getItemCount();
        int lastVisibleItemPosition = getLastVisibleItem();

        // Example: with visibleThreshold 8 and 40 items, a last visible position of 32 gives 32 +
        // 8 = 40, which is not greater than 40, so nothing happens. Position 33 triggers.
        boolean shouldBroadcast = (lastVisibleItemPosition + visibleThreshold) > totalItemCount;

        if (shouldBroadcast) {
            if (hasLoadingView()) {
                if (!isLastItemLoading(adapter)) {
                    // A count below the one recorded at the last request restarts paging from
                    // startingPageIndex, so the increment below requests startingPageIndex + 1.
                    if (totalItemCount < previousTotalItemCount) {
                        this.currentPage = startingPageIndex;
                    } else if (totalItemCount == previousTotalItemCount) {
                        currentPage = currentPage == startingPageIndex ? startingPageIndex : currentPage - 1;
                    }
                    this.loading = false;
                }
            } else {
                // Without a loading view, a request is sent only once the item count has grown
                // past the count at the previous request.
                if (totalItemCount > previousTotalItemCount) {
                    this.loading = false;
                }
            }
            // loading is set back to true right after onLoadMore, so it is false only within a
            // call that has just cleared it.
            if (!loading) {
                this.previousTotalItemCount = totalItemCount;
                onLoadMore(++this.currentPage, totalItemCount);
                this.loading = true;
            }
        }
    }
}
