// Stand-in for com.facebook.FacebookCallback (Facebook SDK: served, but its login needs Facebook's servers):
// the login outcome the app registers with LoginManager.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
