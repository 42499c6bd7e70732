/*
 * Runs Telegram login inside a WebView. onCreate loads the SDK server's telegramLogin callback
 * page. After that first page finishes, the client loads Telegram's OAuth page, whose return_to
 * points back at the same callback. The page answers through the "JObject" JavaScript bridge, and
 * JsBridge acts only while pageUrl, kept current by onPageStarted, lies under the server base URL.
 * It then finishes the activity with uid and name, or with a failure. Links with non-http schemes
 * are handed to other apps.
 */
package com.torrora.android.sdk.thirdlogin

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import com.priretia.AccountManager
import com.priretia.ConfigReader
import com.sdk.core.ServerConfig
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkImpl
import com.torrora.android.sdk.base.BaseActivity
import org.json.JSONObject
import java.lang.ref.WeakReference

class TGLoginActivity : BaseActivity() {

    private var titleView: TextView? = null
    private var webView: WebView? = null
    private var loadingView: FrameLayout? = null
    /** The page the web view shows now; only the SDK server's own pages may answer the login. */
    @Volatile
    private var pageUrl: String? = null

    private fun initViews() {
        webView = findViewById(R.id.web_view)
        titleView = findViewById(R.id.tv_title)
        loadingView = findViewById(R.id.loading_view)
        // The back button in the title bar cancels the login.
        findViewById<View>(R.id.ib_back).setOnClickListener { finishWithCancel() }
        titleView?.text = getString(R.string.sdk_tg_login_title)
        titleView?.visibility = View.VISIBLE
        // The loading view stays up until 800 ms after the first page finishes.
        loadingView?.visibility = View.VISIBLE
    }

    private fun initWebView() {
        webView?.settings?.apply {
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            domStorageEnabled = true
            loadsImagesAutomatically = true
            loadWithOverviewMode = true
            useWideViewPort = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            blockNetworkImage = false
        }
        webView?.webChromeClient = ChromeClient()
        webView?.webViewClient = OAuthWebViewClient()
        // Page scripts call the bridge as JObject. The bridge holds the activity only weakly.
        webView?.addJavascriptInterface(JsBridge(this), "JObject")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_web)
        initViews()
        initWebView()
        val botName = ConfigReader.getMetaData(SdkImpl.instance.context, "TG_BOT_NAME")
        // For example, this gives baseUrl +
        // "/callback/telegramLogin?botname=<name>&productCode=<code>".
        val url = ServerConfig.baseUrl +
                "/callback/telegramLogin?botname=" + botName +
                "&productCode=" + AccountManager.productCode
        Log.d("GSTGLoginActivity", "load url: $url")
        webView?.loadUrl(url)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the WebView's history and falls through to the default handling
            // only when there is none.
            if (webView?.canGoBack() == true) {
                webView?.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private class ChromeClient : WebChromeClient() {

    }

    inner class OAuthWebViewClient : WebViewClient() {
        /**
         * The flag is per client, so only the first finished page triggers the OAuth load; later
         * pages, including the OAuth page and its return, do not reload it.
         */
        private var loadedOnce = false
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (!loadedOnce) {
                loadedOnce = true
                //加载鉴权页面
                val botName = ConfigReader.getMetaData(SdkImpl.instance.context, "TG_BOT_NAME")
                // This drops the first two characters of the configured value, so the value must
                // be at least two characters long or substring throws.
                val botId = ConfigReader.getMetaData(SdkImpl.instance.context, "TG_BOT_ID").substring(2)
                // return_to is percent-encoded so it stays a single query value. It decodes to
                // baseUrl + "/callback/telegramLogin?botname=<name>&productCode=<code>", the same
                // URL that onCreate loads.
                val authUrl = "https://oauth.telegram.org/auth?bot_id=" + botId +
                        "&origin=" + ServerConfig.baseUrl +
                        "&embed=1&request_access=write&return_to=" + ServerConfig.baseUrl +
                        "%2Fcallback%2FtelegramLogin%3Fbotname%3D" + botName +
                        "%26productCode%3D" + AccountManager.productCode
                Log.d("GSTGLoginActivity", "load url2: $authUrl")
                webView?.loadUrl(authUrl)
                //只有首次加载，才关闭LoadingView
                Handler(Looper.getMainLooper()).postDelayed({
                    loadingView?.visibility = View.GONE
                }, 800)
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // This records the URL at the start of each navigation, so the bridge checks against
            // the page being loaded now.
            pageUrl = url
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Log.d("GSTGLoginActivity", "shouldOverrideUrlLoading " + url)
            //handle url schemes
            if (!url.isNullOrEmpty() && !url.startsWith("http") && !url.startsWith("https")) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    this@TGLoginActivity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                //跳转scheme
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    class JsBridge(activity: BaseActivity) {
        private val activityRef = WeakReference<BaseActivity>(activity)
        @JavascriptInterface
        fun callAndroidFunction(msg: String) {
            Log.d("GSTGLoginActivity", "callAndroidFunction " + msg)
            if ((activityRef.get() as? TGLoginActivity)?.pageUrl?.startsWith(ServerConfig.baseUrl + "/") != true) return
            try {
                // Malformed JSON throws and is only logged, so the activity stays open. Actions
                // other than telegramOauth are ignored.
                val jsonData = JSONObject(msg)
                val action = jsonData.optString("action")
                if ("telegramOauth" == action) {
                    //处理回调
                    val data = jsonData.optJSONObject("params")
                    if (data != null) {
                        activityRef.get()?.let {
                            val intent = Intent()
                            // getString throws when userId or firstName is missing; the catch
                            // below logs it and the activity stays open.
                            intent.putExtra("uid", data.getString("userId"))
                            intent.putExtra("name", data.getString("firstName"))
                            it.finishWithOK(intent)
                            //to return
                            return
                        }
                    }
                    // This is reached when params is missing, or when the activity is gone, in
                    // which case it does nothing.
                    activityRef.get()?.finishWithFail("params is null")
                }
            } catch (e: Exception) {
                Log.e("GSTGLoginActivity", "Exception " + e.message)
                e.printStackTrace()
            }
        }
    }
}
