/*
 * Builds one text record per HTTP call in a StringBuffer and writes it to Logger. The record holds
 * the request line, headers and text body, then the outcome: the response code and message, the
 * elapsed time, the headers and the text body. The request body is copied into a local okio
 * Buffer. The response body is fully buffered and read only through clones, so the caller still
 * gets a readable response. The request part is built before chain.proceed. The response part is
 * built after it. The record is logged at error level when the call throws or the response is not
 * successful, and at info level otherwise.
 */
package com.beltevan.phone.android.application.logging

import com.beltevan.phone.android.common.log.Logger
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import okio.GzipSource

class HttpLoggingInterceptor : Interceptor {

    @Volatile
    private var redactedHeaderNames = emptySet<String>()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBody = request.body()
        val connection = chain.connection()
        val buffer = StringBuffer()
        buffer.append("--------------------------Start--------------------------")
        buffer.append("\n ")
        request?.let {
            // With no body, the size is printed as 0. A body of unknown length prints its
            // contentLength of -1.
            appendLog(buffer, ("--> " + it.method() + ' ' + it.url() + (connection?.protocol() ?: "")) + " (" + (if (requestBody != null) requestBody.contentLength() else 0L) + "-byte body)")
        }
        appendLog(buffer, "\t\tContent-Type: \t\t" + (requestBody?.contentType()))
        appendLog(buffer, "\t\tContent-Length: " + requestBody?.contentLength())
        val requestHeaders = request?.headers()
        // Content-Type and Content-Length are skipped here, matched case-insensitively, because
        // the two lines above already print them from the body.
        var i = 0
        val count = requestHeaders?.size() ?: 0
        while (i < count) {
            val name = requestHeaders?.name(i)
            if ("Content-Type".equals(name, true) || "Content-Length".equals(name, true)) {
                i++
                continue
            }
            appendHeader(requestHeaders!!, i, buffer)
            i++
        }
        if (requestBody == null) {
            appendLog(buffer, "--> END " + request.method())
        } else if (hasEncodedBody(request.headers())) {
            appendLog(buffer, "--> END " + request.method() + " (encoded body omitted)")
        } else {
            val okBuffer = Buffer()
            requestBody.writeTo(okBuffer)
            val contentType = requestBody.contentType()
            val charset = contentType?.charset(Charset.forName("UTF-8")) ?: Charset.forName("UTF-8")
            appendLog(buffer, "")
            // readString drains okBuffer, which exists only for this log.
            if (Utf8Detector.isProbablyUtf8(okBuffer)) {
                appendLog(buffer, "\t\t" + okBuffer.readString(charset))
                appendLog(buffer, "--> END " + request.method() + " (" + requestBody.contentLength() + "-byte body)")
            } else {
                appendLog(buffer, "--> END " + request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)")
            }
        }
        // Timing starts after the request is logged, so tookMs covers only chain.proceed and what
        // runs below this interceptor.
        val startNs = System.nanoTime()
        val response: Response
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            // The partial record is flushed at error level before rethrowing, so the caller still
            // receives the original exception.
            appendLog(buffer, "<-- HTTP FAILED: $e")
            appendLog(buffer, "--------------------------END--------------------------")
            logChunked(buffer.toString(), true)
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

        val responseBody = response.body()!!
        val contentLength = responseBody.contentLength()
        // For example, 512 gives "512-byte", and -1 (length not known) gives "unknown-length".
        val bodySize = if (contentLength != -1L) "$contentLength-byte" else "unknown-length"

        appendLog(buffer, "<-- HttpCode: " + response.code())
        appendLog(buffer, "<-- message : " + (response.message() ?: "") + ' ' + response.request().url() + " (" + tookMs + "ms, " + bodySize + " body" + "")

        val headers = response.headers()
        for (i in 0 until headers.size()) {
            appendHeader(headers, i, buffer)
        }

        if (hasEncodedBody(response.headers())) {
            appendLog(buffer, "<-- END HTTP (encoded body omitted)")
        } else {
            val source = responseBody.source()
            // request pulls the whole body into the source's own buffer without consuming it. All
            // later reads use clones, so the caller can still read the body.
            source.request(Long.MAX_VALUE) // Buffer the entire body.
            var bodyBuffer: Buffer = source.buffer()

            var gzippedLength: Long? = null
            // Only the clone is decompressed, into a new buffer, so the source keeps its
            // compressed bytes. For example, 300 gzipped bytes that expand to 1200 end with
            // "1200-byte, 300-gzipped-byte body".
            if ("gzip".equals(headers.get("Content-Encoding"), true)) {
                gzippedLength = bodyBuffer.size()
                GzipSource(bodyBuffer.clone()).use { gzippedResponseBody ->
                    bodyBuffer = Buffer()
                    bodyBuffer.writeAll(gzippedResponseBody)
                }
            }

            val contentType = responseBody.contentType()
            val charset = contentType?.charset(Charset.forName("UTF-8")) ?: Charset.forName("UTF-8")

            // The text check runs on the decompressed bytes. A binary body gets its own END line
            // and returns early, and only its size is logged.
            if (!Utf8Detector.isProbablyUtf8(bodyBuffer)) {
                appendLog(buffer, "")
                appendLog(buffer, "<-- END HTTP (binary ${bodyBuffer.size()}-byte body omitted)")
                appendLog(buffer, "--------------------------END--------------------------")
                logChunked(buffer.toString(), !response.isSuccessful())
                return response
            }

            // Only a declared length of 0 skips the print. An unknown length of -1 still prints
            // the body.
            if (contentLength != 0L) {
                appendLog(buffer, "")
                // Reading from a clone keeps bodyBuffer intact for the size printed below.
                appendLog(buffer, "\t\tresponseData: " + bodyBuffer.clone().readString(charset))
            }

            if (gzippedLength != null) {
                appendLog(buffer, "<-- END HTTP (" + bodyBuffer.size() + "-byte, " + gzippedLength + "-gzipped-byte body)")
            } else {
                appendLog(buffer, "<-- END HTTP (" + bodyBuffer.size() + "-byte body)")
            }
        }

        appendLog(buffer, "--------------------------END--------------------------")
        // isSuccessful is false for any code outside 200–299, so such responses are logged at
        // error level.
        logChunked(buffer.toString(), !response.isSuccessful())
        return response

    }

    private fun appendLog(buffer: StringBuffer, log: String) {
        buffer.append(log)
        buffer.append("\n ")
    }

    private fun appendHeader(headers: Headers, i: Int, buffer: StringBuffer) {
        val name = headers?.name(i)
        val value = if (redactedHeaderNames.contains(name)) "██" else headers?.value(i)
        appendLog(buffer, "\t\t" + headers?.name(i) + ": \t\t" + value)
    }

    /**
     * The record is prefixed with "HttpLog" and cut into pieces of 3072 characters, each logged at
     * the same level. For example, 7000 characters become 3072, 3072 and 856.
     */
    private fun logChunked(log: String, isError: Boolean) {
        var tmpLog = "HttpLog$log"
        if (tmpLog.length <= 3072) {
            logLine(tmpLog, isError)
            return
        }

        while (tmpLog.length > 3072) {
            val block: String = tmpLog.substring(0, 3072)
            tmpLog = tmpLog.substring(block.length)
            logLine(block, isError)
        }
        logLine(tmpLog, isError)
    }

    private fun logLine(log: String, isError: Boolean) {
        if (isError) {
            Logger.error(log)
        } else {
            Logger.info(log)
        }
    }

    /**
     * A missing Content-Encoding, or identity or gzip in any letter case, counts as readable. Any
     * other value, such as br, makes the caller omit the body.
     */
    private fun hasEncodedBody(headers: Headers): Boolean {
        val contentEncoding = headers.get("Content-Encoding") ?: return false
        return !((contentEncoding.equals("identity", true))  || contentEncoding.equals("gzip", true))
    }
}
