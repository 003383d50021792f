// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth SDK, not served here): the signed-in
// account of the FirebaseAuth stand-in. ID tokens have the form idtoken.<uid>.<serial>; the serial goes up on
// each getIdToken(true), and the backend replacement reads the uid from it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {

    private final FirebaseAuth auth;
    final FirebaseAuth.Account account;

    FirebaseUser(FirebaseAuth auth, FirebaseAuth.Account account) {
        this.auth = auth;
        this.account = account;
    }

    public String getEmail() {
        return account.email;
    }

    public String getDisplayName() {
        return account.displayName;
    }

    /** One entry per sign-in provider: "password" (uid = email) or "facebook.com" (uid = Facebook user id). */
    public List<? extends UserInfo> getProviderData() {
        final boolean facebook = account.facebookUserId != null;
        final String providerId = facebook ? "facebook.com" : "password";
        final String uid = facebook ? account.facebookUserId : account.email;
        final String displayName = account.displayName;
        return Collections.singletonList(new UserInfo() {
            @Override
            public String getProviderId() {
                return providerId;
            }

            @Override
            public String getUid() {
                return uid;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }
        });
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return auth.getIdToken(account, forceRefresh);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return auth.reauthenticate(account, credential);
    }

    public Task<Void> delete() {
        return auth.delete(account);
    }
}
