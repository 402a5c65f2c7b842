/*
 * Previews a PDF. onCreate injects pdfUrl and pdfTitle and rejects an empty URL. loadPdf downloads
 * the file into the cache on the IO dispatcher and opens a PdfRenderer on it. PageAdapter then
 * renders each page to a screen-wide bitmap as its row is bound. The renderer is kept in a field
 * so onDestroy can close it.
 */
package com.beltevan.phone.android.business.course.pdf

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.ui.helper.getScreenWidth
import com.beltevan.phone.android.ui.helper.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Shows a PDF handout: the file at pdfUrl is fetched into the cache and each page is drawn
 * (PdfRenderer) into one ImageView of a list. pdfTitle is the screen title.
 */
@Route(path = "/course/previewPdf")
class PreviewPdfActivity : BaseActivity() {
    @JvmField
    @Autowired(name = "pdfUrl")
    var pdfUrl: String? = null

    @JvmField
    @Autowired(name = "pdfTitle")
    var pdfTitle: String? = null

    /**
     * The open renderer, kept so onDestroy can close it.
     */
    private var renderer: PdfRenderer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first, so the URL check below sees the intent's values.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        val url = pdfUrl
        if (url.isNullOrEmpty()) {
            toast("页面参数错误")
            finish()
            return
        }
        setContentView(R.layout.activity_preview_pdf)
        supportActionBar?.title = pdfTitle
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        loadPdf(url)
    }

    private fun loadPdf(url: String) {
        lifecycleScope.launch {
            showLoading()
            val file = try {
                // download blocks, so it runs on the IO dispatcher; any thrown error becomes a
                // null file.
                withContext(Dispatchers.IO) { download(url) }
            } catch (e: Exception) {
                Logger.e("preview pdf error e=${e.message}")
                null
            }
            hideLoading()
            val pdfRenderer = try {
                // A file that is not a readable PDF makes the renderer fail, and that failure is
                // caught here too.
                file?.let { PdfRenderer(ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY)) }
            } catch (e: Exception) {
                Logger.e("preview pdf error e=${e.message}")
                null
            }
            if (pdfRenderer == null) {
                toast("讲义加载失败")
                return@launch
            }
            renderer = pdfRenderer
            findViewById<RecyclerView>(R.id.rvList).adapter = PageAdapter(pdfRenderer)
        }
    }

    private fun download(url: String): File {
        // Every preview writes the same cache file, so each download overwrites the last one.
        val file = File(cacheDir, "preview.pdf")
        val response = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
        response.use {
            // Both a missing body and a non-success status throw, and loadPdf's catch turns either
            // into a failed load.
            val body = it.body() ?: throw IllegalStateException("empty body")
            if (!it.isSuccessful) throw IllegalStateException("http ${it.code()}")
            // The body is streamed into the file, and use closes the output stream.
            file.outputStream().use { out -> body.byteStream().copyTo(out) }
        }
        return file
    }

    override fun onDestroy() {
        super.onDestroy()
        renderer?.close()
    }

    private inner class PageAdapter(private val pdfRenderer: PdfRenderer) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val imageView = ImageView(parent.context)
            imageView.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            imageView.adjustViewBounds = true
            return object : RecyclerView.ViewHolder(imageView) {}
        }

        /**
         * Each row is one page of the document.
         */
        override fun getItemCount(): Int = pdfRenderer.pageCount

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // PdfRenderer allows only one open page at a time, so the page is closed right after
            // rendering.
            val page = pdfRenderer.openPage(position)
            val width = getScreenWidth()
            // The height keeps the page's aspect ratio. For example, a 612×792 page at width 1080
            // gives 1080×792/612 = 1397.6, so 1397 px. coerceAtLeast(1) keeps the bitmap size
            // valid for an extremely flat page.
            val height = (width.toFloat() * page.height / page.width).toInt().coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The bitmap starts transparent, so it is filled white first; pages with no background
            // then show on white.
            bitmap.eraseColor(Color.WHITE)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            page.close()
            (holder.itemView as ImageView).setImageBitmap(bitmap)
        }
    }
}
