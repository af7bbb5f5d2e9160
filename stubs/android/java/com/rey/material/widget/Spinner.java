/* Stand-in for rey5137's material Spinner (the library can't load, see app.Dialog): the platform Spinner. */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Spinner extends android.widget.Spinner {

    public Spinner(Context context) {
        super(context);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
