/* Stand-in for the Facebook SDK's AccessToken (see FacebookSdk): the signed-in user of the form. */
package com.facebook;

import java.util.UUID;

public final class AccessToken {
    private final String token = UUID.randomUUID().toString();
    private final String userId;
    final String name, email;

    public AccessToken(String name, String email) {
        // In this stub the id comes from the email's hash; Facebook assigns its own ids.
        this.userId = String.valueOf(Math.abs((long) email.toLowerCase().hashCode()));
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
