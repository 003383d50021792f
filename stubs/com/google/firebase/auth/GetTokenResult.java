// Stand-in for com.google.firebase.auth.GetTokenResult (Firebase Auth SDK, not served here): the result of
// FirebaseUser.getIdToken; the app reads the token string it sends to its backend.
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
