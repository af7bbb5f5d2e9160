/*
 * Stand-in for support-v4's SwipeRefreshLayout, newer than the served r7: pulling its content
 * down while nothing in it can scroll up calls the listener, once until setRefreshing(false).
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    private OnRefreshListener listener;
    private boolean refreshing;
    private float startY;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * This stub only stores the flag, while the real SwipeRefreshLayout also shows or hides its
     * progress spinner; no indicator is ever drawn here.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
        }
        boolean pulled = event.getActionMasked() == MotionEvent.ACTION_MOVE
                && event.getY() - startY > 64 * getResources().getDisplayMetrics().density
                && !canScrollUp(this);
        // The listener fires during the move, as soon as the pull passes 64dp, whereas the real
        // class calls it only after the finger is released past its trigger distance.
        if (pulled && !refreshing && listener != null) {
            refreshing = true;
            listener.onRefresh();
        }
        return pulled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onInterceptTouchEvent(event);
        return true;
    }

    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
