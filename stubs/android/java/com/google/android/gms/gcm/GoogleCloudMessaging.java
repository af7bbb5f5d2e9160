/*
 * Stand-in for Google Play services' GoogleCloudMessaging (not served): register() answers
 * this installation's registration id, made on the first call and kept; as Google's, it throws
 * IOException SERVICE_NOT_AVAILABLE while the device has no network.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * This stub ignores the sender ids; Google's throws IllegalArgumentException when none are
     * given.
     */
    public synchronized String register(String... senderIds) throws IOException {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        SharedPreferences preferences = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        String id = preferences.getString("registration_id", null);
        if (id == null) {
            id = "gcm-" + UUID.randomUUID();
            preferences.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
