// Stand-in for com.facebook.login.LoginResult (Facebook SDK: served, but its login needs Facebook's
// servers): a successful login's access token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
