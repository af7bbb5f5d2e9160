/*
 * Material-library radio button that loads its typeface from an asset font. The two constructors
 * that take XML attributes read the font path from the CustomEditText styleable and hand it to the
 * public loader, which builds and applies the Typeface. The context-only constructor keeps the
 * default typeface, and the loader can be called again later to switch fonts.
 */
package com.weldalia.alg.Utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.weldalia.alg.R;
import com.rey.material.widget.RadioButton;

public class MyRadio extends RadioButton {

    private String customFont;
    private Typeface tf = null;

    public MyRadio(Context context) {
        super(context);
    }

    public MyRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFontRadioButton(context, attrs);
    }

    public MyRadio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFontRadioButton(context, attrs);
    }

    /**
     * Any exception while building the typeface makes this return false with tf and the current
     * font unchanged. On success it applies the typeface and returns true.
     */
    public boolean setCustomFontRadioButton(Context ctx,
                                            String asset) {
        boolean result = false;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), asset);
        } catch (Exception e) {
            return result;
        }
        setTypeface(tf);
        return true;
    }

    private void setCustomFontRadioButton(Context ctx, AttributeSet attrs) {
        TypedArray attributes = ctx.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        // first attribute of CustomEditText holds the font asset path
        customFont = attributes.getString(0);
        // Recycling happens after this call, so the path string is read before the array goes back
        // to the pool.
        setCustomFontRadioButton(ctx, customFont);
        attributes.recycle();
    }

}
