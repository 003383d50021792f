/*
 * Opens a page in a WebView under a toolbar. The title and the URL both come from the starting
 * intent's extras. The up arrow closes the screen.
 */
package com.valnotro.playfully.webview

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.valnotro.playfully.R

/**
 * Shows the page passed in EXTRA_URL_INTENT under the title passed in EXTRA_TITLE_INTENT.
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra(EXTRA_TITLE_INTENT)

        val webView = findViewById<WebView>(R.id.web_view)
        // JavaScript is enabled for every loaded page.
        webView.settings.javaScriptEnabled = true
        // The client is given the progress view from this layout.
        webView.webViewClient = PFLWebViewClient(this, findViewById(R.id.progress))
        // With no URL extra, nothing is loaded.
        intent.getStringExtra(EXTRA_URL_INTENT)?.let { webView.loadUrl(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow finishes this screen rather than navigating to a parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
