/*
 * Stand-in for rey5137's material Dialog: the library is served, but every version needs
 * appcompat-v7, cardview-v7 and recyclerview-v7, which are not, so it cannot load.
 * A platform dialog; its Builder lays out a message, a content view and the action buttons.
 */
package com.rey.material.app;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dialog extends android.app.Dialog {

    public Dialog(Context context) {
        super(context);
    }

    public Dialog(Context context, int style) {
        super(context, style);
    }

    public Dialog layoutParams(int width, int height) {
        getWindow().setLayout(width, height);
        return this;
    }

    public static class Builder {
        protected int mStyleId;
        protected CharSequence mMessage;
        private CharSequence positive, negative;
        private int contentViewId;

        public Builder(int styleId) {
            mStyleId = styleId;
        }

        public Builder positiveAction(CharSequence text) {
            positive = text;
            return this;
        }

        public Builder negativeAction(CharSequence text) {
            negative = text;
            return this;
        }

        public Builder contentView(int layoutId) {
            contentViewId = layoutId;
            return this;
        }

        Dialog build(Context context, final DialogFragment fragment) {
            // The style id is handed to the platform Dialog as its theme, while the real library
            // reads its own dialog attributes from that style.
            Dialog dialog = new Dialog(context, mStyleId);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            if (mMessage != null) {
                TextView message = new TextView(context);
                message.setText(mMessage);
                box.addView(message);
            }
            if (contentViewId != 0) {
                View.inflate(context, contentViewId, box);
            }
            // Each action becomes a plain platform Button appended below the message and content
            // view in one vertical column.
            if (positive != null) {
                addButton(box, positive, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPositiveActionClicked(fragment);
                    }
                });
            }
            if (negative != null) {
                addButton(box, negative, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNegativeActionClicked(fragment);
                    }
                });
            }
            dialog.setContentView(box);
            onBuildDone(dialog);
            return dialog;
        }

        private static void addButton(LinearLayout box, CharSequence text, View.OnClickListener listener) {
            Button button = new Button(box.getContext());
            button.setText(text);
            button.setOnClickListener(listener);
            box.addView(button);
        }

        protected void onBuildDone(Dialog dialog) {
        }

        public void onPositiveActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        public void onNegativeActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }
    }
}
