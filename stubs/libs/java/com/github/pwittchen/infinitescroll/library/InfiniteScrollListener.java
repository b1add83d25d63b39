/*
 * Stand-in for the unserved infinitescroll library: InfiniteScrollListener, a RecyclerView scroll
 * listener that calls onScrolledToEnd when the last item of a list, however long, comes into view.
 */
package com.github.pwittchen.infinitescroll.library;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    /**
     * Item count when onScrolledToEnd was last called, or -1 once the end is out of view again; it
     * keeps further scroll events at the same end from calling again until the list grows or the
     * user scrolls away and back.
     */
    private int reportedItemCount = -1;

    public InfiniteScrollListener(int maxItemsPerRequest, LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Called once each time the last item comes into view.
     */
    public abstract void onScrolledToEnd(int firstVisibleItemPosition);

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int itemCount = layoutManager.getItemCount();
        boolean atEnd = itemCount > 0
                && layoutManager.findLastVisibleItemPosition() >= itemCount - 1;
        if (!atEnd) {
            reportedItemCount = -1;
            return;
        }
        if (itemCount == reportedItemCount) {
            return;
        }
        reportedItemCount = itemCount;
        onScrolledToEnd(layoutManager.findFirstVisibleItemPosition());
    }
}
