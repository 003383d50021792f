// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth SDK, not served here): what
// EmailAuthProvider / FacebookAuthProvider hand to FirebaseAuth.signInWithCredential and
// FirebaseUser.reauthenticate. The app calls no member of it.
package com.google.firebase.auth;

public abstract class AuthCredential {

    AuthCredential() {
    }

    /** Email credential: the account's email and password. */
    static final class Email extends AuthCredential {
        final String email;
        final String password;

        Email(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    /** Facebook credential: a Facebook access token. */
    static final class Facebook extends AuthCredential {
        final String accessToken;

        Facebook(String accessToken) {
            this.accessToken = accessToken;
        }
    }
}
