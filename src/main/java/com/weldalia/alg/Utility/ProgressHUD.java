/*
 * A Dialog holding a progress spinner and, when a message is given, a line of text. show builds,
 * configures and displays it in one call.
 */
package com.weldalia.alg.Utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** the busy indicator shown while a request runs */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        LinearLayout layout = new LinearLayout(context);
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(indeterminate);
        layout.addView(progress);
        // A null or empty message adds no text view, so callers passing "" get the spinner alone.
        if (message != null && message.length() > 0) {
            TextView text = new TextView(context);
            text.setText(message);
            layout.addView(text);
        }
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // Shown before it is returned. The caller keeps the reference and dismisses it, as Contest
        // and SpinWheel do in their callbacks.
        dialog.show();
        return dialog;
    }
}
