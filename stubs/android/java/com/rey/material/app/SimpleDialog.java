/* Stand-in for rey5137's material SimpleDialog (see Dialog): a dialog with a message. */
package com.rey.material.app;

public class SimpleDialog {

    public static class Builder extends Dialog.Builder {

        public Builder(int styleId) {
            super(styleId);
        }

        public Builder message(CharSequence message) {
            mMessage = message;
            return this;
        }
    }
}
