// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase Instance ID SDK, not served here): carries
// the push token the app registers with its backend.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
