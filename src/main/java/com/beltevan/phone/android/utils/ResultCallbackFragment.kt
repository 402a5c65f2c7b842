/*
 * A headless fragment that forwards onActivityResult to a callback held in memory;
 * startActivityForResult in this package uses it as a one-request relay.
 */
package com.beltevan.phone.android.utils

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

class ResultCallbackFragment : Fragment() {

    private var resultCallback: ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)? = null

    fun setResultCallback(callback: ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)?) {
        resultCallback = callback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The callback is not saved in state, so a fragment recreated after process death has no
        // callback and the result is dropped.
        resultCallback?.invoke(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, so the callback set on it still
        // receives the result.
        retainInstance = true
    }
}
