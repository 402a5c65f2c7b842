/*
 * Shows a modal consent dialog that cannot be cancelled, and reports its buttons and in-text links
 * to one listener that is set before the dialog is shown. onViewCreated wires the agree, disagree
 * and close controls, and each one calls the listener and then dismisses. It also builds the
 * consent sentence with two clickable phrases. onStart styles the window and blocks back-press and
 * outside-touch dismissal, so the controls are the only way out.
 */
package com.beltevan.phone.android.business.splash

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.beltevan.phone.android.R

class PrivacyDialogFragment : DialogFragment() {
    /**
     * Callbacks for each way the user can act on the dialog. The two dismissing decisions also
     * receive the dialog itself.
     */
    interface PrivacyDialogFragmentListener {
        fun onPrivacyPolicyClick()
        fun onUserAgreementClick()
        fun onDisagree(dialogFragment: DialogFragment)
        fun onExit()
        fun onAgree(dialogFragment: DialogFragment)
    }

    /**
     * Nullable: with no listener each control still dismisses the dialog, and the links do
     * nothing.
     */
    private var listener: PrivacyDialogFragmentListener? = null

    fun setListener(listener: PrivacyDialogFragmentListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_privacy, null)
    }

    override fun onStart() {
        super.onStart()
        // The window is styled here, once the dialog has started and its window exists. This runs
        // again on every start.
        configureDialogWindow()
        // Blocks back-press and outside-touch dismissal, so the user must pick one of the three
        // controls.
        isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener runs before dismiss, so it can still use the dialog reference it is given.
        requireView().findViewById<Button>(R.id.btnAgree).setOnClickListener {
            listener?.onAgree(this)
            dismiss()
        }
        requireView().findViewById<Button>(R.id.btnDisagree).setOnClickListener {
            listener?.onDisagree(this)
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            listener?.onExit()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvAgree).text =
            buildMessageSpan(getString(R.string.main_privacy_dialog_read))
        // LinkMovementMethod is what makes the ClickableSpans in the consent text respond to taps.
        requireView().findViewById<TextView>(R.id.tvAgree).movementMethod =
            LinkMovementMethod.getInstance()
        setupMessageView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Wraps the first case-sensitive occurrence of the user-agreement phrase, and of the
     * privacy-policy phrase, in clickable spans that call the matching listener method. rowMessage
     * is expected to contain both phrases. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
     * of a phrase out of its span.
     */
    private fun buildMessageSpan(rowMessage: String): SerializableSpannableStringBuilder {
        val userAgreementClickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                listener?.onUserAgreementClick()
            }

            override fun updateDrawState(drawState: TextPaint) {
                super.updateDrawState(drawState)
            }
        }

        val privacyPolicyClickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                listener?.onPrivacyPolicyClick()
            }

            override fun updateDrawState(drawState: TextPaint) {
                super.updateDrawState(drawState)
            }
        }

        val clickMessage = SerializableSpannableStringBuilder()
        clickMessage.append(rowMessage)
        val userProtocol = getString(R.string.main_user_protocol)
        var index = rowMessage.indexOf(userProtocol, 0, false)
        clickMessage.setSpan(userAgreementClickSpan, index, index + userProtocol.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val privacyProtocol = getString(R.string.main_privacy_protocol)
        index = rowMessage.indexOf(privacyProtocol, 0, false)
        clickMessage.setSpan(privacyPolicyClickSpan, index, index + privacyProtocol.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return clickMessage
    }

    private fun configureDialogWindow() {
        dialog?.let { d ->
            d.window?.let { window ->
                window.setBackgroundDrawable(ColorDrawable(0))
                window.setLayout(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                val params = window.attributes
                // Dims the screen behind by half and draws the dialog itself slightly translucent.
                params.dimAmount = 0.5f
                params.alpha = 0.95f
                window.attributes = params
            }
        }
    }

    private fun setupMessageView() {
        var textViewLayoutParams = requireView().findViewById<TextView>(R.id.tvContent).layoutParams
        textViewLayoutParams =
            textViewLayoutParams as ConstraintLayout.LayoutParams

        requireView().findViewById<TextView>(R.id.tvContent).layoutParams = textViewLayoutParams
        requireView().findViewById<TextView>(R.id.tvContent).movementMethod =
            ScrollingMovementMethod()
        // With ScrollingMovementMethod and at most eight lines, longer content scrolls inside the
        // TextView with a scrollbar instead of growing the dialog.
        requireView().findViewById<TextView>(R.id.tvContent).maxLines = 8
        requireView().findViewById<TextView>(R.id.tvContent).isVerticalScrollBarEnabled = true
    }
}
