/* Stand-in for GCM's broadcast receiver (see GCMBaseIntentService): starts the app's GCMIntentService with the intent. */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // This stub starts the service without a wake lock; GCM's receiver holds one while the
        // service starts.
        context.startService(intent);
    }
}
