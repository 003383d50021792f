// Stand-in for com.google.firebase.auth.EmailAuthProvider (Firebase Auth SDK, not served here): builds the
// email/password credential the delete-account flow reauthenticates with.
package com.google.firebase.auth;

public final class EmailAuthProvider {

    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential.Email(email, password);
    }
}
