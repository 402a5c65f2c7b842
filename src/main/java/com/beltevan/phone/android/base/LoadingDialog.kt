/*
 * Shows a spinner on a transparent window that the user cannot dismiss; screens create it with
 * getInstance, and onCreate and onCreateView set it up before it appears.
 */
package com.beltevan.phone.android.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.beltevan.phone.android.R

/** The loading dialog: a spinner that the user cannot cancel. */
class LoadingDialog : DialogFragment() {

    companion object {
        /**
         * Builds a new dialog on each call.
         */
        fun getInstance(): LoadingDialog? = LoadingDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps no longer dismiss it, so it stays up until code dismisses
        // it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_loading, container, false)
    }
}
