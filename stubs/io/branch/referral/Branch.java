// Stand-in for io.branch.referral.Branch (Branch SDK: served, but link attribution needs Branch's servers,
// which can't be had here). initSession/reInitSession hand the listener, on the main looper, the link
// parameters found on the opening intent's data URI (once per intent): its query parameters (repeated keys and "~tags" as
// arrays), plus "+clicked_branch_link", "~referring_link" and "+is_first_session" (true only for the
// first session of an install) as the real SDK sets them. getAutoInstance watches the application's
// activities: the link of one opened by a VIEW intent (the one that opens the app from a link) is kept and
// handed, once, to the next session whose own intent carries no link. setIdentity is logged.
package io.branch.referral;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Branch {

    private static final String TAG = "BRANCH SDK";
    private static final String PREFS = "branch_stand_in";
    private static final String KEY_HAD_SESSION = "had_session";
    private static final String EXTRA_LINK_USED = "branch_used";

    private static Branch instance;
    private static boolean loggingEnabled;

    private Intent openingIntent;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private Branch() {
    }

    public static void enableLogging() {
        loggingEnabled = true;
    }

    public static synchronized Branch getAutoInstance(Context context) {
        final Branch branch = getInstance();
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Intent intent = activity.getIntent();
                if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
                    branch.openingIntent = intent;
                }
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        return branch;
    }

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        // As the real SDK does, a link is read once: the intent that brought it is marked as used.
        Intent intent = activity.getIntent();
        if (data == null && openingIntent != null) {
            intent = openingIntent;
            data = intent.getData();
            openingIntent = null;
        }
        if (data != null && intent != null && data.equals(intent.getData())) {
            if (intent.getBooleanExtra(EXTRA_LINK_USED, false)) {
                data = null;
            } else {
                intent.putExtra(EXTRA_LINK_USED, true);
            }
        }
        final JSONObject params;
        try {
            params = linkParams(data, activity);
        } catch (JSONException e) {
            deliver(callback, null, new BranchError(e.getMessage()));
            return false;
        }
        deliver(callback, params, null);
        return true;
    }

    public boolean reInitSession(Activity activity, BranchReferralInitListener callback) {
        Uri data = activity.getIntent() != null ? activity.getIntent().getData() : null;
        return initSession(callback, data, activity);
    }

    public void setIdentity(String userIdentity) {
        if (loggingEnabled) {
            Log.i(TAG, "identity " + userIdentity);
        }
    }

    private static void deliver(final BranchReferralInitListener callback, final JSONObject params, final BranchError error) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(params, error));
    }

    private static JSONObject linkParams(Uri data, Context context) throws JSONException {
        JSONObject params = new JSONObject();
        if (data != null && data.isHierarchical()) {
            for (String key : data.getQueryParameterNames()) {
                List<String> values = data.getQueryParameters(key);
                if (values.isEmpty()) {
                    // Uri.getQueryParameters encodes a key's '~' and then misses it; getQueryParameter does not.
                    values = java.util.Collections.singletonList(data.getQueryParameter(key));
                }
                if (values.size() > 1 || "~tags".equals(key)) {
                    params.put(key, new JSONArray(values));
                } else {
                    params.put(key, values.get(0));
                }
            }
            params.put("~referring_link", data.toString());
        }
        params.put("+clicked_branch_link", data != null);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        params.put("+is_first_session", !prefs.getBoolean(KEY_HAD_SESSION, false));
        prefs.edit().putBoolean(KEY_HAD_SESSION, true).apply();
        if (loggingEnabled) {
            Log.i(TAG, "session params " + params);
        }
        return params;
    }
}
