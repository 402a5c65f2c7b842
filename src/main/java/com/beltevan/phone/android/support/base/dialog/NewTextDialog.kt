/*
 * Shows a text dialog with an optional title, a message, and one or two buttons, all described by
 * a Serializable Builder. create puts the builder and the message into the fragment arguments, and
 * it puts the click listeners and cancelable flag straight on the fragment. onViewCreated reads
 * the arguments back and binds the views, and onStart styles the window. The message travels under
 * its own key because the builder field is transient. The listeners are set only by create and are
 * never put in the arguments.
 */
package com.beltevan.phone.android.support.base.dialog

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.beltevan.phone.android.R
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.ui.helper.dpToPx
import java.io.Serializable

class NewTextDialog : DialogFragment() {
    /**
     * Called before the dialog dismisses itself.
     */
    private var leftClickListener: View.OnClickListener? = null
    private var rightClickListener: View.OnClickListener? = null

    /**
     * Copied from the builder in onViewCreated, then called from onDismiss after the base class
     * has handled the dismissal.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with a null parent, so the root's layout params from XML are not applied.
        return inflater.inflate(R.layout.view_new_simple_text_dialog, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Runs here rather than in onViewCreated, because the dialog window is styled once the
        // dialog is starting.
        setupWindow()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is a non-null cast, so the fragment must be built through create; a fragment
        // without KEY_BUILDER in its arguments throws here.
        val builder = arguments?.get(KEY_BUILDER) as Builder

        bindTitle(builder)

        // The message is read from its own key, because Builder.message is @Transient and is not
        // carried by the serialized builder.
        requireView().findViewById<TextView>(R.id.messageView).text = arguments?.getCharSequence(KEY_MESSAGE)
        // LinkMovementMethod makes clickable spans in the message respond to taps.
        requireView().findViewById<TextView>(R.id.messageView).movementMethod = LinkMovementMethod.getInstance()

        // Must come after the movement method is set: when scrollable, it replaces
        // LinkMovementMethod with ScrollingMovementMethod.
        configureMessage(builder)

        bindButtons(builder)
        hideTitleDivider()
        bindDismissListener(builder)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    private fun hideTitleDivider() {
        try {
            // Looks up the platform title divider by name. Any exception from this lookup is
            // caught and logged, so the dialog still shows.
            val titleDividerId = dialog!!.context.resources.getIdentifier("android:id/titleDivider", null, null)
            val titleDivider = dialog!!.findViewById<View>(titleDividerId)
            titleDivider?.visibility = View.GONE
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    private fun setupWindow() {
        this.dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            val params = window.attributes
            params.dimAmount = 0.5f
            window.attributes = params
        }
    }

    private fun bindButtons(builder: Builder) {
        // The left button is made visible and clickable only when the builder has left text.
        builder.leftButtonText?.let {
            requireView().findViewById<Button>(R.id.leftButton).text = it
            requireView().findViewById<Button>(R.id.leftButton).setOnClickListener {
                leftClickListener?.onClick(it)
                dismiss()
            }
            requireView().findViewById<Button>(R.id.leftButton).visibility = View.VISIBLE
        }
        // The right button keeps the layout's text unless the builder gives one.
        builder.rightButtonText?.let {
            requireView().findViewById<Button>(R.id.rightButton).text = it
        }
        // The right button always gets a handler, even without a listener, so a tap always
        // dismisses the dialog.
        requireView().findViewById<Button>(R.id.rightButton).setOnClickListener {
            rightClickListener?.onClick(it)
            dismiss()
        }
    }

    private fun bindDismissListener(builder: Builder) {
        dismissListener = builder.onDismissListener
    }

    private fun configureMessage(builder: Builder) {
        // When scrollable, the message shows up to 8 lines with a 28dp top margin and scrolls past
        // that with a scrollbar. Otherwise the scrollbar is turned off.
        if (builder.scrollable) {
            with(requireView().findViewById<TextView>(R.id.messageView)) {
                val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = dpToPx(28)
                this.layoutParams = layoutParams
                this.movementMethod = ScrollingMovementMethod() // make scrollable
                this.maxLines = 8
                this.isVerticalScrollBarEnabled = true
            }
        } else {
            requireView().findViewById<TextView>(R.id.messageView).isVerticalScrollBarEnabled = false
        }
    }

    private fun bindTitle(builder: Builder) {
        // A null, empty or whitespace-only title hides the title view completely.
        if (builder.title.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.titleView).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.titleView).text = builder.title
        }
    }

    companion object {
        private const val KEY_BUILDER = "KEY_BUILDER"
        private const val KEY_MESSAGE = "KEY_MESSAGE"

        fun create(builder: Builder): DialogFragment {
            val fragment = NewTextDialog()
            // isCancelable is applied here on the fragment itself rather than through the
            // arguments.
            fragment.isCancelable = builder.isCancellable
            fragment.leftClickListener = builder.leftButtonClickListener
            fragment.rightClickListener = builder.rightButtonClickListener
            // The message goes in as a CharSequence, which keeps its parcelable spans; a span is
            // not serializable, so the builder leaves it out.
            fragment.arguments = Bundle().apply {
                putSerializable(KEY_BUILDER, builder)
                putCharSequence(KEY_MESSAGE, builder.message)
            }
            return fragment
        }
    }

    class Builder : Serializable {
        /**
         * Each property with a fluent setX method renames its generated setter. Otherwise the
         * property setter and setX(String?) would have the same JVM signature and clash.
         */
        @set:JvmName("assignTitle")
        var title: String? = null
        @Transient
        @set:JvmName("assignMessage")
        var message: CharSequence? = null
        var scrollable: Boolean = false
        @set:JvmName("assignLeftButtonText")
        var leftButtonText: String? = null
        @set:JvmName("assignRightButtonText")
        var rightButtonText: String? = null

        @Transient
        @set:JvmName("assignLeftButtonClickListener")
        var leftButtonClickListener: View.OnClickListener? = null

        @Transient
        @set:JvmName("assignRightButtonClickListener")
        var rightButtonClickListener: View.OnClickListener? = null

        @Transient
        var onDismissListener: DialogInterface.OnDismissListener? = null

        /**
         * Copied to the fragment's isCancelable in create; true by default.
         */
        var isCancellable = true

        fun setTitle(title: String?) = apply { this.title = title }

        fun setMessage(message: CharSequence?) = apply { this.message = message }

        fun setLeftButtonText(text: String?) = apply { leftButtonText = text }

        fun setRightButtonText(text: String?) = apply { rightButtonText = text }

        fun setLeftButtonClickListener(listener: View.OnClickListener?) = apply { leftButtonClickListener = listener }

        fun setRightButtonClickListener(listener: View.OnClickListener?) = apply { rightButtonClickListener = listener }

        fun build(): DialogFragment {
            return create(this)
        }
    }
}
