package com.valnotro.playfully.webview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.constraintlayout.widget.ConstraintLayout

import com.valnotro.utilities.handleInternalDeepLink

class PFLWebViewClient(val context: Context, val progress: ConstraintLayout) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        progress.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        progress.visibility = View.GONE
    }

    /**
     * "playfully" links are handled in the app, and other hosts open through ACTION_VIEW. Only
     * matching hosts load in this WebView.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme == "playfully") {
            handleInternalDeepLink(context, uri)
            return true
        }

        // This matches the host exactly or as a subdomain. A URL with no host also counts as
        // external, since null is not true.
        if (uri.host?.let { it == "webapp.example" || it.endsWith(".webapp.example") } != true) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No installed app handles this link.
            }
            return true
        }
        return false
    }
}
