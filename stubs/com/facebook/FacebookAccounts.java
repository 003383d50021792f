// Part of the Facebook SDK stand-in (the real SDK, served, needs Facebook's sign-in servers, which can't be
// had here). Not an SDK class: it is the stand-in's record of the one Facebook account signed in on this
// device and of the access tokens it issued. LoginManager issues tokens; the Firebase Auth stand-in resolves
// a token to the Facebook user, as Firebase's server asks Facebook's.
package com.facebook;

import java.util.HashMap;
import java.util.Map;

public final class FacebookAccounts {

    /** The Facebook account on this device. */
    static final String DEVICE_USER_ID = "100000000000001";
    static final String DEVICE_USER_NAME = "Facebook User";
    static final String DEVICE_USER_EMAIL = "facebook.user@facebook.example";

    private static final Map<String, String> userIdByToken = new HashMap<>();
    private static int serial;

    private FacebookAccounts() {
    }

    /** Logs the device's account in: a new access token for it. */
    public static synchronized AccessToken issueAccessToken() {
        serial++;
        String token = "fbtoken." + DEVICE_USER_ID + "." + serial;
        userIdByToken.put(token, DEVICE_USER_ID);
        return new AccessToken(token, DEVICE_USER_ID);
    }

    /** The Facebook user id a token was issued for, or null for a token this stand-in never issued. */
    public static synchronized String userIdForToken(String token) {
        return token == null ? null : userIdByToken.get(token);
    }

    public static String nameOf(String userId) {
        return DEVICE_USER_ID.equals(userId) ? DEVICE_USER_NAME : null;
    }

    public static String emailOf(String userId) {
        return DEVICE_USER_ID.equals(userId) ? DEVICE_USER_EMAIL : null;
    }
}
