// Stand-in for com.google.firebase.auth.UserInfo (Firebase Auth SDK, not served here): one sign-in provider
// entry of FirebaseUser.getProviderData(); the app reads providerId, uid and displayName.
package com.google.firebase.auth;

public interface UserInfo {

    String getProviderId();

    String getUid();

    String getDisplayName();
}
