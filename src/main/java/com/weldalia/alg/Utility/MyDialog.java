package com.weldalia.alg.Utility;

import android.content.Context;

public class MyDialog {

    /** the offer of the last push message */
    public static void alertDialog(Context context) {
        new CustomNotificationDialog(context).show();
    }

    /** no answer from the server */
    public static void alertDialog1(Context context) {
        new CustomDialog(context).show();
    }
}
