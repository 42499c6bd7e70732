/*
 * Picks one of two sources from the "content" extra: the "url" extra is either loaded as an
 * address or rendered as HTML text. The companion's start packs the title, url and content into
 * the launching Intent, and openUrl and openContent call it with content false or true. The back
 * and exit buttons share one listener.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

/** Shows a web page, or given HTML content, under a title (agreements, service page, DMA links). */
class HWWebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_web_ppid)
        findViewById<TextView>(R.id.tv_title)?.text = intent.getStringExtra("title")
        val web = findViewById<WebView>(R.id.web_view)
        web.settings.javaScriptEnabled = true
        web.webViewClient = WebViewClient()
        // A missing extra becomes an empty string, so neither load call receives null.
        val value = intent.getStringExtra("url") ?: ""
        if (intent.getBooleanExtra("content", false)) {
            web.loadDataWithBaseURL(null, value, "text/html", "utf-8", null)
        } else {
            web.loadUrl(value)
        }
        // Example: after following one link, back returns to the first page; a second back press,
        // with no history left, closes the screen; exit always closes, since its id never matches
        // ib_back.
        val close = View.OnClickListener { if (web.canGoBack() && it.id == R.id.ib_back) web.goBack() else finish() }
        findViewById<View>(R.id.ib_back)?.setOnClickListener(close)
        findViewById<View>(R.id.ib_exit)?.setOnClickListener(close)
    }

    companion object {
        /** Opens [url] as a page, or as HTML text when [content] is set; a null activity does nothing. */
        @JvmStatic
        @JvmOverloads
        fun start(activity: Activity?, title: String?, url: String?, content: Boolean = false) {
            activity ?: return
            activity.startActivity(Intent(activity, HWWebViewActivity::class.java)
                .putExtra("title", title).putExtra("url", url).putExtra("content", content))
        }

        @JvmStatic
        fun openUrl(activity: Activity?, title: String?, url: String?) = start(activity, title, url)

        /**
         * Passes the HTML through the same "url" extra with content set to true, so onCreate loads
         * it as data, not as an address.
         */
        @JvmStatic
        fun openContent(activity: Activity?, title: String?, content: String?) = start(activity, title, content, true)
    }
}
