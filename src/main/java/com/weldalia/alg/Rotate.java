/*
 * A ViewPager that pages forward by itself: a Handler message advances one page and re-posts
 * itself every MAX_DELAY until stopAutoScroll removes it.
 */
package com.weldalia.alg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.weldalia.alg.Constantkye.Constant;

/** the banner pager of the home screen: turns to the next page by itself */
public class Rotate extends ViewPager {

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getAdapter() != null && getAdapter().getCount() > 0) {
                // Wraps after the last page: with 3 pages, page 2 moves to 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            sendEmptyMessageDelayed(Constant.EMPTY_MESSAGE_WHAT, Constant.MAX_DELAY);
        }
    };

    public Rotate(Context context) {
        super(context);
    }

    public Rotate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Removing any pending message first keeps repeated calls from running two timers at once.
        handler.removeMessages(Constant.EMPTY_MESSAGE_WHAT);
        handler.sendEmptyMessageDelayed(Constant.EMPTY_MESSAGE_WHAT, Constant.MAX_DELAY);
    }

    public void stopAutoScroll() {
        handler.removeMessages(Constant.EMPTY_MESSAGE_WHAT);
    }
}
