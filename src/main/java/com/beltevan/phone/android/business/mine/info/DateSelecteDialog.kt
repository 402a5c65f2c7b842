/*
 * A bottom-sheet fragment that lets the user pick a date and reports it as a hyphen-joined
 * year-month-day string. Callers fill in a Builder and call build(); newInstance applies the
 * Builder's cancellable flag and stores the Builder in the arguments bundle, so the configuration
 * is restored if the fragment is recreated. onViewCreated reads the Builder back and binds the
 * title, close button and submit button. onStart then shows the sheet fully expanded over a
 * transparent container. The result listener is a plain field that the caller sets directly, apart
 * from the arguments.
 */
package com.beltevan.phone.android.business.mine.info

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.beltevan.phone.android.R
import com.ycuwq.datepicker.date.DatePicker
import java.io.Serializable

class DateSelecteDialog : BottomSheetDialogFragment() {
    private var behavior: BottomSheetBehavior<View>? = null
    /**
     * Not kept in the arguments, so any new instance needs it set again; while it is null, submit
     * only dismisses.
     */
    var listener: DateSelectedListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_date_seleted_bottom_sheet, container)
        return view
    }

    private fun bindViews(builder: Builder, view: View) {
        view.findViewById<TextView>(R.id.tvTitle).text = builder.title
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        view.findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            // The picker's values are read when submit is tapped and joined without zero padding,
            // so a single-digit month or day stays one digit.
            val month = view.findViewById<DatePicker>(R.id.datePickerView).month
            val year = view.findViewById<DatePicker>(R.id.datePickerView).year
            val dayOfMonth = view.findViewById<DatePicker>(R.id.datePickerView).day

            dismiss()
            // Runs after dismiss; the listener reference is still held by this fragment, so the
            // callback is still delivered.
            listener?.onDateSelected("$year-$month-$dayOfMonth")
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        // The Material container that wraps the content; it is null if the dialog is not a
        // BottomSheetDialog, and then the sheet is left as is.
        val bottomSheet = (dialog as? BottomSheetDialog)?.delegate?.findViewById<FrameLayout>(R.id.design_bottom_sheet)

        if (bottomSheet != null) {
            behavior = BottomSheetBehavior.from(bottomSheet)
            // Clears the container's background so only the inflated layout's own background is
            // drawn.
            bottomSheet.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Opens fully expanded instead of stopping at the peek height.
            behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val builder = arguments?.get(KEY_BUILDER_OBJECT)
        // Without a Builder in the arguments, no views are bound: the title stays unset, and close
        // and submit get no click handlers.
        if (builder == null || builder !is Builder) return
        bindViews(builder, view)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        return dialog

    }

    /**
     * Serializable so it can be stored in the arguments Bundle and restored with the fragment.
     */
    class Builder : Serializable {
        var title: String? = null
        var selectedStrs: List<String>? = null
        var isCancellable: Boolean = true


        fun build(): DateSelecteDialog {
            return newInstance(this)
        }

    }

    companion object {

        private const val KEY_BUILDER_OBJECT = "keyBuilder"

        fun newInstance(builder: Builder): DateSelecteDialog {
            return DateSelecteDialog().apply {
                // This flag controls whether back press or a tap outside the sheet dismisses it.
                isCancelable = builder.isCancellable

                val bundle = Bundle()
                bundle.putSerializable(KEY_BUILDER_OBJECT, builder)

                arguments = bundle
            }
        }
    }


    interface DateSelectedListener {

        /**
         * Receives the date string, for example year, month and day joined as "y-m-d".
         */
        fun onDateSelected(date: String)
    }
}
