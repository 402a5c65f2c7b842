/*
 * Cancels the Retrofit call when invoked with any cause, including null, and swallows anything
 * that cancel throws.
 */
package com.prinerel.platform.net.coroutine

import retrofit2.Call

internal class CancelCallOnCompletion(private val call: Call<*>) : Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        try {
            call.cancel()
        } catch (_: Throwable) {
        }
    }
}
