/*
 * Intent extra keys that carry a web page's URL and title.
 */
@file:JvmName("WebViewActivityKt")

package com.valnotro.playfully.webview

const val EXTRA_URL_INTENT = "com.valnotro.playfully.WEB_VIEW_URL"
const val EXTRA_TITLE_INTENT = "com.valnotro.playfully.WEB_VIEW_TITLE"
