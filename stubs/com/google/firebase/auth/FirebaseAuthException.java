// Stand-in for com.google.firebase.auth.FirebaseAuthException (Firebase Auth SDK, not served here).
// The app reads errorCode ("ERROR_WRONG_PASSWORD", "ERROR_USER_NOT_FOUND", ...) to pick its messages.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
