// Stand-in for com.facebook.share.widget.ShareDialog (Facebook SDK: served, but its share dialog needs the
// Facebook app or Facebook's servers). Like the real SDK's web fallback, it opens Facebook's share page for
// the link (with quote and hashtag) in the browser through an ACTION_VIEW intent.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private ShareDialog() {
    }

    /** Link content can always be shared (through the web page). */
    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public static void show(Activity activity, ShareLinkContent content) {
        Uri.Builder page = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon();
        if (content.getContentUrl() != null) {
            page.appendQueryParameter("u", content.getContentUrl().toString());
        }
        if (content.getQuote() != null) {
            page.appendQueryParameter("quote", content.getQuote());
        }
        if (content.getShareHashtag() != null && content.getShareHashtag().getHashtag() != null) {
            page.appendQueryParameter("hashtag", content.getShareHashtag().getHashtag());
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page.build()));
    }
}
