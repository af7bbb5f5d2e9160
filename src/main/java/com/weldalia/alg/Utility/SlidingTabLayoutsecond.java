package com.weldalia.alg.Utility;

import android.content.Context;
import android.util.AttributeSet;

/** the wallet's tabs: the same as the home screen's */
public class SlidingTabLayoutsecond extends SlidingTabLayout {

    public SlidingTabLayoutsecond(Context context) {
        super(context);
    }

    public SlidingTabLayoutsecond(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
