/*
 * Shows an optional update prompt with the version and description from the ApkInfo in its
 * arguments, and reports the user's choice through UpdateDialogListener. Both buttons call the
 * listener and then dismiss; ignoring also records the version in UpdatePreferences first. Unlike
 * ForceUpdateDialog, it leaves isCancelable at its default, so a back press closes it without
 * either callback.
 */
package com.prinerel.platform.update.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.prinerel.platform.update.ApkInfo
import com.prinerel.platform.update.R
import com.prinerel.platform.update.util.UpdatePreferences

/**
 * 更新提示对话框
 */
class UpdateDialog : DialogFragment() {

    open interface UpdateDialogListener {
        fun onUpdate()
        fun onIgnore()
    }

    /**
     * Not kept in the arguments, so after recreation it is null and the buttons only dismiss.
     */
    var listener: UpdateDialogListener? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_update, container)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing entry, or one that is not an ApkInfo, gives null, and then no text or click
        // handlers are bound.
        val apkInfo = arguments?.get("KEY_APK_INFO") as? ApkInfo

        apkInfo?.let {
            bindVersionText(apkInfo)
            bindButtonActions(apkInfo)
            hideTitleDivider()
        }
    }

    override fun onStart() {
        adjustWindowLayout()
        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /*  移除title底部的分割线
     */
    private fun hideTitleDivider() {
        try {
            val dialog = requireDialog()
            val context = dialog.context
            // Looks up the framework divider by name; the try/catch logs any failure instead of
            // letting it propagate.
            val dividerId = context.resources.getIdentifier("android:id/titleDivider", null, null)
            val divider = dialog.findViewById<View>(dividerId)
            divider?.visibility = View.GONE
        } catch (e: Exception) {
            Log.e("UpdateDialog", e.message ?: "")
        }
    }

    private fun adjustWindowLayout() {
        val dialog = requireDialog()
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp = window?.attributes
        if (wlp != null) {
            wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            wlp.gravity = Gravity.CENTER
        }
        window?.attributes = wlp
    }

    private fun bindButtonActions(apkInfo: ApkInfo) {
        val confirm = requireView().findViewById<Button>(R.id.confirm)!!
        confirm.setOnClickListener {
            listener?.onUpdate()
            dismiss()
        }

        val ignore = requireView().findViewById<Button>(R.id.btnIgnore)!!
        ignore.setOnClickListener {
            // Records the skipped version name under KEY_IGNORED_VERSION before notifying the
            // listener.
            UpdatePreferences.putString(requireContext(), "KEY_IGNORED_VERSION", apkInfo.versionName)
            listener?.onIgnore()
            dismiss()
        }
    }

    private fun bindVersionText(apkInfo: ApkInfo) {
        val context = context
        // Without a context the format is empty and the version text ends up blank; otherwise the
        // resource's format receives versionName as its argument.
        var format = context?.resources?.getString(R.string.ud_update_new_version) ?: ""
        val versionText = requireView().findViewById<TextView>(R.id.tvVersionName)!!
        versionText.text = String.format(format, apkInfo.versionName)

        var content = requireView().findViewById<TextView>(R.id.tvVersionDesc)!!
        content.setText(apkInfo.content)
    }

    companion object {
        fun newInstance(apkInfo: ApkInfo): UpdateDialog {
            val dialog = UpdateDialog()
            val bundle = Bundle()
            bundle.putSerializable("KEY_APK_INFO", apkInfo)
            dialog.arguments = bundle
            return dialog
        }
    }
}
