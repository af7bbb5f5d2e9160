/*
 * Autocomplete text field whose typeface comes from a font file in the app's assets. The two
 * constructors that take XML attributes read the font path from the CustomEditText styleable and
 * pass it to the public loader. The loader builds the Typeface and applies it. The context-only
 * constructor keeps the default typeface, and the public loader can be called later to change the
 * font.
 */
package com.weldalia.alg.Utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.weldalia.alg.R;

public class MyAutoComplete extends AutoCompleteTextView {

    private String customFont;
    private Typeface tf = null;

    public MyAutoComplete(Context context) {
        super(context);
    }

    public MyAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFontTextView(context, attrs);
    }

    public MyAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFontTextView(context, attrs);
    }

    /**
     * Returns false if building the typeface throws for any reason, leaving tf and the current
     * typeface as they were. Otherwise it stores the new typeface in tf, applies it and returns
     * true.
     */
    public boolean setCustomFontTextView(Context ctx,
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

    private void setCustomFontTextView(Context ctx, AttributeSet attrs) {
        TypedArray attributes = ctx.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        // first attribute of CustomEditText holds the font asset path
        customFont = attributes.getString(0);
        setCustomFontTextView(ctx, customFont);
        // Recycled only after the string has been read and the font applied, because a recycled
        // TypedArray must not be read again.
        attributes.recycle();
    }

}
