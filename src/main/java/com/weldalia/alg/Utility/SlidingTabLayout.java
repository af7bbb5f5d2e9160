/*
 * Builds one clickable TextView tab per page of a ViewPager inside a horizontally scrolling
 * LinearLayout, and draws a colored bar under the current tab. setViewPager creates the tabs and
 * registers a page listener. Each scroll or selection then calls moveTo, which stores the page and
 * fraction, scrolls the row so that tab starts at the left edge, and asks for a redraw in which
 * onDraw slides the bar between neighbouring tabs. setDistributeEvenly must be called before
 * setViewPager, because tab widths are fixed when the tabs are added.
 */
package com.weldalia.alg.Utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** a row of tabs, one for each page title of a ViewPager, with an indicator under the current page */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Asked on each draw for the color of the bar under the given page; with no colorizer set the
     * bar is black.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip strip;
    private boolean distributeEvenly;
    private TabColorizer colorizer;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the visible width, so evenly weighted tabs
        // share the whole row.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        this.colorizer = colorizer;
        // Redraws at once, so the new color shows without waiting for a page change.
        strip.invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Old tabs are removed first, so calling this again rebuilds the row instead of appending
        // to it.
        strip.removeAllViews();
        // The pager must already have an adapter; the page count and titles are read once here, so
        // later adapter changes need another call.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // 12 dp in pixels, truncated; at density 2 that is 24 px on every side.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Even distribution gives each tab width 0 and weight 1, so with 4 tabs each gets a
            // quarter of the strip; otherwise a tab is as wide as its text.
            strip.addView(tab, distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Called repeatedly during a drag with the page on the left and the fraction of
                // the way to the next one.
                strip.moveTo(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                strip.moveTo(position, 0);
            }
        });
        // Places the bar under the pager's current page before any scroll event arrives.
        strip.moveTo(pager.getCurrentItem(), 0);
    }

    /** the page the indicator stands under */
    public int getSelectedPosition() {
        // During a drag this is the page the bar moves away from, which can differ from the
        // pager's current item.
        return strip.position;
    }

    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        int position;
        float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout otherwise skips onDraw, and the bar would never be painted.
            setWillNotDraw(false);
        }

        void moveTo(int position, float offset) {
            this.position = position;
            this.offset = offset;
            View tab = getChildAt(position);
            // A position with no tab, such as before tabs exist, skips the scroll but still
            // redraws.
            if (tab != null) {
                SlidingTabLayout.this.smoothScrollTo(tab.getLeft(), 0);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft(), right = tab.getRight();
            View next = getChildAt(position + 1);
            // Both edges move toward the next tab: with this tab at 0 to 100, the next at 100 to
            // 250 and offset 0.5, the bar spans 50 to 175. The last tab has no next, so the bar
            // stays put.
            if (next != null && offset > 0) {
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            paint.setColor(colorizer == null ? Color.BLACK : colorizer.getIndicatorColor(position));
            // The bar is 3 dp tall along the bottom edge, 6 px at density 2.
            canvas.drawRect(left, getHeight() - 3 * getResources().getDisplayMetrics().density, right, getHeight(), paint);
        }
    }
}
