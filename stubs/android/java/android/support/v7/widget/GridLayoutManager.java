/* Stand-in for recyclerview-v7's GridLayoutManager (not served): rows of spanCount cells, an item may span several. */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {
    private final int spanCount;
    private SpanSizeLookup spanSizeLookup;

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup lookup) {
        spanSizeLookup = lookup;
        if (recyclerView != null) {
            recyclerView.fill();
        }
    }

    /**
     * The real manager keeps the position and applies it at its next layout pass; this stub
     * scrolls at once, and only when attached to a RecyclerView.
     */
    public void scrollToPositionWithOffset(int position, int offset) {
        if (recyclerView != null) {
            recyclerView.scrollToItem(position, offset);
        }
    }

    @Override
    int getSpanCount() {
        return spanCount;
    }

    @Override
    int getSpanSize(int position) {
        return spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(position);
    }

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}
