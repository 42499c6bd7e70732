/*
 * Shows a web page in a WebView and hands an id read from that page back to the caller that
 * started it for a result. After each page load, PageClient runs a script that passes the content
 * of the page's meta tag named "id" to JsBridge.getId. The bridge accepts it only while the
 * current page shares scheme and host with the starting URL, and only when it is wrapped in an
 * HTML comment. A match finishes the activity with the id; back navigation walks the WebView
 * history and then finishes as cancelled.
 */
package com.torrora.android.sdk.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import java.net.URLDecoder
import java.util.regex.Pattern

class WebActivity : BaseActivity() {
    private var webView: WebView? = null
    private var titleView: TextView? = null
    private var startUrl: String? = null
    /**
     * PageClient writes this on the main thread, while the bridge reads it from the thread the
     * WebView uses for JavaScript calls, so writes must be visible across threads.
     */
    @Volatile
    private var currentPageUrl: String? = null

    /**
     * Compares only scheme and host, ignoring case, so a page at a different path on the start
     * host still passes. Either URL being unset, or the page lacking a scheme or host, rejects.
     */
    private fun isOnStartOrigin(): Boolean {
        val page = currentPageUrl ?: return false
        val start = startUrl ?: return false
        val pageUri = Uri.parse(page)
        val startUri = Uri.parse(start)
        val pageScheme = pageUri.scheme ?: return false
        val pageHost = pageUri.host ?: return false
        return pageScheme.equals(startUri.scheme, ignoreCase = true) &&
                pageHost.equals(startUri.host, ignoreCase = true)
    }

    inner class JsBridge {
        @JavascriptInterface
        fun getId(id: String) {
            Log.d("GSWebViewActivity", "getId  $id")
            if (!isOnStartOrigin()) {
                return
            }
            // The whole string must match, for example "<!-- abc123 -->", from which group 1
            // yields "abc123". Whitespace is required on both sides, so "<!--abc123-->" is
            // ignored.
            if(Pattern.matches("<!--\\s+(\\S+)\\s+-->", id)){
                val pattern = Pattern.compile("<!--\\s+(\\S+)\\s+-->")
                val m = pattern.matcher(id)
                if (m.find()) {
                    Log.d("GSWebViewActivity", "getId  "+ m.group(1))
                    val result = Intent()
                    // The "id" key is the one PpidLoginHandler.onActivityResult reads back.
                    result.putExtra("id",m.group(1))
                    finishWithOK(result)
                }

            }



        }
    }


    inner class PageClient : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            currentPageUrl = url
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            currentPageUrl = url
            // Runs on every finished page, including ones without the meta tag; the bridge is what
            // decides whether anything happens.
            view.loadUrl("javascript:window.java_obj.getId(document.querySelector('meta[name=\"id\"]').getAttribute('content'));")
            super.onPageFinished(view, url)

            // When the title is empty or null, contains("") is true, so the title bar is cleared.
            // A title that appears inside the decoded URL is also cleared instead of shown.
            val decodedUrl = URLDecoder.decode(url, "UTF-8")
            if (decodedUrl.contains(view.title?:"")) {
                WebActivity.getTitleView(this@WebActivity)?.setText("")
            } else {
                WebActivity.getTitleView(this@WebActivity)?.setText(view.title)
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Any URL not starting with "http" (which covers https) is handed to another app;
            // returning true in both branches keeps the WebView from trying to load it.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    this@WebActivity.startActivity(intent) //启动新activity处理
                    return true
                } catch (e: Exception) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return true //没有安装该app时，返回true，表示拦截自定义链接，但不跳转
                }
            }

            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    private fun bindViews() {
        this.webView = findViewById(R.id.web_view)
        this.titleView = findViewById(R.id.tv_title)
        findViewById<View>(R.id.ib_back)?.setOnClickListener { onBackClicked(this, it) }
        findViewById<View>(R.id.ib_exit)?.setOnClickListener { onExitClicked(this, it) }
    }

    @SuppressLint("JavascriptInterface")
    private fun setupWebView() {
        // The name "java_obj" must match the object the script in onPageFinished calls.
        webView?.addJavascriptInterface(JsBridge(),"java_obj")

        webView?.settings?.apply {
            javaScriptEnabled = true
            setSupportZoom(true)
            // Pages are fetched fresh on each load instead of from cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            loadsImagesAutomatically = true
            loadWithOverviewMode = false
            useWideViewPort = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            blockNetworkImage = false
        }
        webView?.webViewClient = PageClient()
    }


    /**
     * The hardware back key follows the same rule as the on-screen back button in onBackClicked.
     */
    override fun onBackPressed() {
        if (this.webView?.canGoBack() == true) {
            this.webView?.goBack()
        } else {
            this.finishWithCancel()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_web_ppid)
        bindViews()
        setupWebView()
        val targetUrl = intent.getStringExtra("url")
        Log.d("GSWebViewActivity", "" + targetUrl)
        // startUrl must be set before the first load so that isOnStartOrigin has a reference
        // origin when the bridge is called.
        startUrl = targetUrl

        // A missing "url" extra or missing web_view layout view ends the activity as cancelled
        // instead of showing a blank page.
        if (null != targetUrl && null != webView) {
            webView?.loadUrl(targetUrl)
        } else {
            this.finishWithCancel()
        }
    }

    companion object Launcher {
        @JvmStatic
        fun start(activity: Activity, url: String,requestCode:Int) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("url", url)
            activity.startActivityForResult(intent,requestCode)
        }

        /**
         * Closes the page at once, even with history left to go back through.
         */
        private fun onExitClicked(activity: WebActivity, view: View) {
            activity.finishWithCancel()
        }

        private fun onBackClicked(activity: WebActivity, view: View) {
            val canBack = activity.webView?.canGoBack() == true
            if (canBack) {
                activity.webView?.goBack()
            } else {
                activity.finishWithCancel()
            }
        }

        /**
         * Gives PageClient the title view through the companion, which can read the activity's
         * private field.
         */
        private fun getTitleView(activity: WebActivity): TextView? {
            return activity.titleView
        }
    }
}
