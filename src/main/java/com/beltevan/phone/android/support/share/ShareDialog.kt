/*
 * A dialog fragment offering two share targets. A tap on either one runs the matching callback, if
 * the caller set one, and then closes the dialog. The window is styled in onStart, once the
 * dialog's window exists, with a transparent background and a half-strength dim behind it.
 */
package com.beltevan.phone.android.support.share

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.beltevan.phone.android.R

class ShareDialog : DialogFragment() {

    /**
     * Callers set these before showing the dialog; if one is left null, a tap on that target only
     * dismisses.
     */
    var onFriendClick: (() -> Unit)? = null
    var onMomentsClick: (() -> Unit)? = null

    private fun setupWindow() {
        val window = dialog!!.window
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = attributes
            // A dimAmount of 0.5 darkens the content behind the dialog halfway, and assigning
            // params back makes the window apply it.
            params.dimAmount = 0.5f
            attributes = params
        }
    }

    override fun onStart() {
        super.onStart()
        setupWindow()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.component_dialog_share, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<LinearLayout>(R.id.llWeChatFriend).setOnClickListener {
           onFriendClick?.let { it() }
            // Dismissal follows the callback, so the callback runs while the dialog is still
            // attached.
            dismiss()
        }

        view.findViewById<LinearLayout>(R.id.llWeChatMoments).setOnClickListener {
            onMomentsClick?.let { it() }
            dismiss()
        }
    }
}
