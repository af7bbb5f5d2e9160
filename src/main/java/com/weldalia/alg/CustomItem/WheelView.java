/*
 * A vertical strip that shows a wrapping list of adapter items: the current item with one
 * neighbour above and one below, rebuilt from the adapter on every change. setViewAdapter must run
 * before setCurrentItem or scroll, since both read the adapter. scroll drives setCurrentItem from
 * a ValueAnimator, and setCurrentItem informs the changing listeners and redraws. The animator's
 * start and end reach the scrolling listeners, and a tap on a shown item passes its adapter index
 * to the clicking listeners.
 */
package com.weldalia.alg.CustomItem;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.weldalia.alg.Adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/** a cyclic wheel showing its adapter's items around the current one */
public class WheelView extends LinearLayout {
    /**
     * An odd count centres the current item: with 3, showItems draws offsets -1, 0 and +1.
     */
    private static final int VISIBLE_ITEMS = 3;

    private WheelViewAdapter viewAdapter;
    /**
     * setCurrentItem keeps this within 0 to count-1. It starts at 0.
     */
    private int currentItem;
    private ValueAnimator scroller;
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showItems();
        }

        @Override
        public void onInvalidated() {
            showItems();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // Unregistering detaches the old adapter, so only the new adapter's changes trigger a
        // redraw.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        adapter.registerDataSetObserver(dataObserver);
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // Wraps any int, negative ones too: with 4 items, 5 becomes 1 and -1 becomes 3.
        index = (index % count + count) % count;
        // Listeners fire only on a real change, receiving the old and new index before the redraw.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            showItems();
        }
    }

    /** turns the wheel on by that many items, in an animation of that many milliseconds */
    public void scroll(int itemsToScroll, int time) {
        // Cancelling a running animator also fires its onAnimationEnd, so scrolling listeners see
        // a finish for the interrupted turn before the new one starts.
        if (scroller != null) {
            scroller.cancel();
        }
        final int start = currentItem;
        // Values run from 0 to itemsToScroll, and each frame sets start plus the value. From item
        // 3 of 4, a scroll of 11 ends on (3 + 11) mod 4 = 2. Frames may skip values, which only
        // skips items along the way.
        scroller = ValueAnimator.ofInt(0, itemsToScroll);
        scroller.setDuration(time);
        scroller.setInterpolator(new DecelerateInterpolator());
        scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCurrentItem(start + (Integer) animation.getAnimatedValue());
            }
        });
        scroller.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(WheelView.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(WheelView.this);
                }
            }
        });
        scroller.start();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private void showItems() {
        removeAllViews();
        int count = viewAdapter.getItemsCount();
        // The count > 0 test keeps the modulo below from dividing by zero and leaves the strip
        // empty.
        for (int i = -(VISIBLE_ITEMS / 2); count > 0 && i <= VISIBLE_ITEMS / 2; i++) {
            // index is final, so each click listener keeps its own item's index.
            final int index = ((currentItem + i) % count + count) % count;
            // No view is handed back for reuse, because removeAllViews has already dropped the
            // previous ones.
            View item = viewAdapter.getItem(index, null, this);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (OnWheelClickedListener listener : clickingListeners) {
                        listener.onItemClicked(WheelView.this, index);
                    }
                }
            });
            addView(item);
        }
    }
}
