/*
 * Stand-in for recyclerview-v7's RecyclerView, which is not served: a scrolling column that
 * binds every item of its adapter at once and lays them out in rows as its layout manager's
 * spans say. No recycling.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {
    private final LinearLayout rows;
    private final List<View> items = new ArrayList<View>();
    private Adapter adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        layout.recyclerView = this;
        fill();
    }

    /**
     * Unlike the real RecyclerView, which accepts null to detach the adapter, this stub
     * dereferences the argument and so needs a non-null adapter.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        fill();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    void fill() {
        rows.removeAllViews();
        items.clear();
        if (adapter == null || layoutManager == null) {
            return;
        }
        int spans = layoutManager.getSpanCount();
        LinearLayout row = null;
        int used = 0;
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            // Span sizes larger than the span count are clamped here; the real GridLayoutManager
            // throws an IllegalArgumentException for them.
            int span = Math.min(spans, layoutManager.getSpanSize(position));
            if (row == null || used + span > spans) {
                row = new LinearLayout(getContext());
                row.setWeightSum(spans);
                rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                used = 0;
            }
            row.addView(holder.itemView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, span));
            items.add(holder.itemView);
            used += span;
        }
    }

    void scrollToItem(int position, int offset) {
        if (position < items.size()) {
            scrollTo(0, Math.max(0, ((View) items.get(position).getParent()).getTop() - offset));
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.fill();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        int getSpanCount() {
            return 1;
        }

        int getSpanSize(int position) {
            return 1;
        }
    }
}
