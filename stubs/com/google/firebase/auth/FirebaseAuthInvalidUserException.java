// Stand-in for com.google.firebase.auth.FirebaseAuthInvalidUserException (Firebase Auth SDK, not served
// here): no account for the email, or the signed-in account was deleted. AccountManager checks this type.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    public FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
