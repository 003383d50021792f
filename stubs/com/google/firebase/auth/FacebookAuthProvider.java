// Stand-in for com.google.firebase.auth.FacebookAuthProvider (Firebase Auth SDK, not served here): wraps a
// Facebook access token as a credential for sign-in and reauthentication.
package com.google.firebase.auth;

public final class FacebookAuthProvider {

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential.Facebook(accessToken);
    }
}
