/*
 * Stand-in for support-v4's NotificationCompat: the served r7 holds an older class of this name
 * without BigPictureStyle and the newer setters, so this one, handed on to the platform's
 * Notification.Builder, takes its place.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
    public static final int VISIBILITY_PRIVATE = Notification.VISIBILITY_PRIVATE;

    public abstract static class Style {
        Notification.Style style;
    }

    public static class BigPictureStyle extends Style {
        private final Notification.BigPictureStyle bigPicture = new Notification.BigPictureStyle();

        public BigPictureStyle() {
            style = bigPicture;
        }

        public BigPictureStyle setBigContentTitle(CharSequence title) {
            bigPicture.setBigContentTitle(title);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence text) {
            bigPicture.setSummaryText(text);
            return this;
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            bigPicture.bigPicture(picture);
            return this;
        }
    }

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /**
         * Calls the platform setter on every API level. support-v4 applies visibility only from
         * API 21, and Notification.Builder.setVisibility does not exist below that level.
         */
        public Builder setVisibility(int visibility) {
            builder.setVisibility(visibility);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setShowWhen(boolean show) {
            builder.setShowWhen(show);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setStyle(Style style) {
            // A null style throws here, while support-v4's setStyle accepts null.
            builder.setStyle(style.style);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
