package com.weldalia.alg.Utility;

import android.app.AlertDialog;
import android.content.Context;

import com.weldalia.alg.R;

/** shown when a request got no answer from the server */
public class CustomDialog extends AlertDialog {

    public CustomDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.connection));
        setButton(BUTTON_POSITIVE, "Ok", (OnClickListener) null);
    }
}
