/*
 * A TextView that sets its typeface from a font file in the app's assets, named by a layout
 * attribute.
 */
package com.weldalia.alg.Utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.weldalia.alg.R;

public class MyTextView extends TextView {

    /**
     * Built in code, it keeps the default typeface. Only instances built with attributes read the
     * font.
     */
    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    /**
     * Returns false and keeps the current typeface when the asset path cannot be loaded.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        try {
            setTypeface(Typeface.createFromAsset(ctx.getAssets(), asset));
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray attributes = ctx.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        // first attribute of CustomEditText holds the font asset path
        setCustomFont(ctx, attributes.getString(0));
        // The TypedArray is recycled only after its string has been read.
        attributes.recycle();
    }
}
