package com.beltevan.phone.android.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.FileInputStream
import java.io.IOException

/**
 * Stand-in for the phone's PDF renderer, which Robolectric does not have (a renderer is the
 * device's part, not rebuilt here): the page count and page size are read from the file, and each
 * page is drawn as a plain sheet, so that the app's own preview code runs and shows its pages.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var renderer: PdfRenderer
    private var pageCount = 0
    private var pageSize = intArrayOf(612, 792)
    /** The file that the app handed over: the renderer holds it until the app closes the renderer. */
    private var input: ParcelFileDescriptor? = null

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        this.input = input
        val text = String(FileInputStream(input.fileDescriptor).readBytes(), Charsets.ISO_8859_1)
        if (!text.startsWith("%PDF-")) throw IOException("not a PDF file")
        pageCount = Regex("/Type\\s*/Page(?![a-zA-Z])").findAll(text).count()
        Regex("/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*]").find(text)?.let { box ->
            val (x0, y0, x1, y1) = box.destructured
            pageSize = intArrayOf((x1.toFloat() - x0.toFloat()).toInt(), (y1.toFloat() - y0.toFloat()).toInt())
        }
    }

    @Implementation
    protected fun getPageCount(): Int = pageCount

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page {
        require(index in 0 until pageCount) { "Invalid page index" }
        val page = ReflectionHelpers.callConstructor(
            PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, renderer),
            ClassParameter.from(Int::class.javaPrimitiveType, index)
        )
        Shadow.extract<ShadowPage>(page).size = pageSize
        return page
    }

    @Implementation
    protected fun close() {
        input?.close()
        input = null
    }

    @Implements(PdfRenderer.Page::class)
    class ShadowPage {
        var size = intArrayOf(612, 792)

        @Implementation
        protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        }

        @Implementation
        protected fun getWidth(): Int = size[0]

        @Implementation
        protected fun getHeight(): Int = size[1]

        /** A plain sheet: white, with a grey edge and grey bars where the lines of text would be. */
        @Implementation
        protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
            val canvas = Canvas(destination)
            val paint = Paint().apply { color = Color.LTGRAY; style = Paint.Style.STROKE; strokeWidth = 2f }
            canvas.drawColor(Color.WHITE)
            canvas.drawRect(1f, 1f, destination.width - 1f, destination.height - 1f, paint)
            paint.style = Paint.Style.FILL
            val margin = destination.width / 10f
            var y = margin
            while (y < destination.height - margin) {
                canvas.drawRect(margin, y, destination.width - margin, y + destination.height / 80f, paint)
                y += destination.height / 30f
            }
        }

        @Implementation
        protected fun close() {
        }
    }
}
