/*
 * An alert showing an offer's title, text and image read from shared preferences. Values never
 * stored read as empty strings.
 */
package com.weldalia.alg.Utility;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.weldalia.alg.Constantkye.Constant;

/** the offer that the last push message stored: title, detail and image */
public class CustomNotificationDialog extends AlertDialog {

    public CustomNotificationDialog(Context context) {
        super(context);
        setTitle(Utility.getSharedPreferences(context, Constant.OFFERTITLE));
        setMessage(Utility.getSharedPreferences(context, Constant.OFFERDETAIL));
        ImageView image = new ImageView(context);
        // AQuery loads the image asynchronously, with memory and file caching, so the dialog can
        // appear before the picture.
        new AQuery(context).id(image).image(Utility.getSharedPreferences(context, Constant.OFFERIMAGE), true, true);
        setView(image);
        setButton(BUTTON_POSITIVE, "Ok", (OnClickListener) null);
    }
}
