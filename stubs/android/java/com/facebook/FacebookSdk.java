/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): just the members
 * ShareOnFacebook calls. Its LoginManager signs in whoever the user names in a small form.
 */
package com.facebook;

public final class FacebookSdk {
    private static String applicationId;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
