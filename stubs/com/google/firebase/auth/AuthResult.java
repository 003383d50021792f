// Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth SDK, not served here): the result type of
// the sign-in tasks. The app reads nothing from it (it asks FirebaseAuth.getCurrentUser() instead).
package com.google.firebase.auth;

public interface AuthResult {
}
