/*
 * Shows one url in a BridgeWebView and lets the page pick a file through the system chooser. start
 * stores the url as an extra, onCreate configures the view and loads it, and a page's file request
 * waits in filePathCallback until onActivityResult answers it with one file uri or null. Back
 * walks the page history before closing.
 */
package com.beltevan.phone.android.business.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.utils.FileUtils
import java.io.File

class WebViewActivity : BaseActivity() {

    companion object {
        /**
         * Any Context works; WebHandler calls this with the dispatching context.
         */
        fun start(context: Context, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            if (context !is Activity) {
                // starting from a non-Activity context needs a new task
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    /**
     * Read lazily in onCreate, after the intent is attached; it is the extra that start writes.
     */
    val url by lazy {
        intent.getStringExtra("url")
    }

    /**
     * Holds the page's pending file request between onShowFileChooser and onActivityResult; it is
     * set back to null once answered, so each request gets exactly one reply.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    private fun setupWebView() {
        val webView = findViewById<BridgeWebView>(R.id.webView)
        val settings = webView.settings
        settings.setSupportZoom(false)
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.loadsImagesAutomatically = true
        settings.allowFileAccess = true
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.cacheMode = WebSettings.LOAD_NO_CACHE

        val webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(view: WebView?, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams?): Boolean {
                // An earlier request that is still waiting is cancelled with null before the new
                // callback replaces it.
                this@WebViewActivity.filePathCallback?.onReceiveValue(null)
                this@WebViewActivity.filePathCallback = filePathCallback
                val targetIntent = Intent(Intent.ACTION_GET_CONTENT)
                targetIntent.addCategory(Intent.CATEGORY_OPENABLE)
                val acceptTypes = fileChooserParams?.acceptTypes
                val targetType = if (null != acceptTypes && acceptTypes.isNotEmpty() && "" != acceptTypes[0]) {
                    acceptTypes[0]
                } else {
                    "*/*"
                }
                targetIntent.type = targetType
                // The request code must match the branch in onActivityResult; returning true tells
                // the WebView the request is taken and the callback will be answered.
                startActivityForResult(Intent.createChooser(targetIntent, "File Chooser"), 10000)
                return true
            }
        }
        findViewById<BridgeWebView>(R.id.webView).webChromeClient = webChromeClient
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            10000 -> {
                // A result with no waiting request is ignored.
                if (null == this.filePathCallback) {
                    return
                }
                var uri: Uri? = null
                if (null != data && resultCode == Activity.RESULT_OK) {
                    uri = data.data
                }
                if (null == uri) {
                    this.filePathCallback?.onReceiveValue(null)
                    this.filePathCallback = null
                    return
                }
                // The picked content uri is turned into a file path and handed back as a file uri;
                // when the path comes back empty, the page receives null, as for a cancel.
                val path = FileUtils.getPath(this, uri)
                if (path.isEmpty()) {
                    this.filePathCallback?.onReceiveValue(null)
                    this.filePathCallback = null
                    return
                }
                val fileUri = Uri.fromFile(File(path))
                this.filePathCallback?.onReceiveValue(arrayOf(fileUri))
                this.filePathCallback = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setupWebView()
        val webView = findViewById<BridgeWebView>(R.id.webView)
        webView.loadUrl(url)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val webView = findViewById<BridgeWebView>(R.id.webView)
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }
}
