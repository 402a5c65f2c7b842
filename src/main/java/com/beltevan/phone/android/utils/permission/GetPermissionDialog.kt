/*
 * Shows a dialog that cannot be cancelled and tells the user to turn on one permission in system
 * settings. Callers fill a Builder with a permission string and a click callback, then call build.
 * build stores the Builder in the fragment arguments and copies the callback onto the dialog. When
 * the view is created, the Builder is read back and its permission is mapped to an alias through
 * PermissionInfo. The message text and both buttons are then set up, and onStart styles the
 * window.
 */
package com.beltevan.phone.android.utils.permission

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.beltevan.phone.android.R
import com.beltevan.phone.android.utils.AppUtils
import java.io.Serializable

open class GetPermissionDialog : DialogFragment() {
    /**
     * Searches PermissionInfo entries in declaration order; a null or unlisted permission yields
     * an empty alias, so the message shows a blank permission name.
     */
    private fun getPermissionAlias(permission: String?): String {
        return PermissionInfo.values().find { it.permission == permission }?.alias ?: ""
    }

    /**
     * Called from onStart, when the dialog and its window exist; it makes the background
     * transparent and dims the content behind to half strength.
     */
    private fun configureWindow() {
        dialog!!.window
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(0))
            val attributes = it.attributes
            attributes.dimAmount = 0.5f
            it.attributes = attributes
        }
    }

    override fun onStart() {
        super.onStart()
        configureWindow()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requires arguments holding the Builder stored by create; the cast fails for a dialog
        // built any other way.
        val builder = arguments?.get(ARG_PARAMS) as Builder
        val appName = AppUtils.getAppName(requireContext())
        requireView().findViewById<TextView>(R.id.PERMISSION_TEXT).text =
            "在设置-应用-" + appName + "-权限中开启" + getPermissionAlias(builder.permission) + "权限，以正常使用" + appName + "功能"
        // Both buttons pass this dialog to onClickButton; only the settings button opens the
        // settings screen first.
        requireView().findViewById<Button>(R.id.BUTTON_GET_PERMISSION).setOnClickListener {
            onClickButton?.invoke(this)
        }
        requireView().findViewById<Button>(R.id.BUTTON_GOTO_SETTINGS).setOnClickListener {
            PermissionUtil.goToSettings(it.context, fromDialog = true)
            onClickButton?.invoke(this)
        }
    }


    var onClickButton: ((GetPermissionDialog) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置样式。
        setStyle(STYLE_NO_TITLE, 0)
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val dialogView =
            inflater.inflate(R.layout.component_dialog_permission, null)
        return dialogView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Builder : Serializable {
        var permission: String? = null
        /**
         * Left out of the serialized arguments, so create copies it to the fragment field; a
         * recreated fragment starts with no callback.
         */
        @Transient
        var onClickButton: ((GetPermissionDialog) -> Unit)? = null

        fun build(): GetPermissionDialog {
            return create(this)
        }
    }

    companion object {
        private const val ARG_PARAMS = "ARG_PARAMS"

        private fun create(builder: Builder): GetPermissionDialog {
            val dialog = GetPermissionDialog()
            val arguments = Bundle()
            arguments.putSerializable(ARG_PARAMS, builder)
            dialog.let {
                it.arguments = arguments
                it.onClickButton = builder.onClickButton
            }
            return dialog
        }
    }
}
