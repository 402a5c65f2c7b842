/*
 * A DialogFragment that shows a cover image and a close button, configured by a Serializable
 * Builder. ServicePopupDialog.create copies the builder's cancelability and picks the two click
 * listeners. It then stores the builder in the fragment arguments. onViewCreated reads the builder
 * back, loads the image, wires the clicks and hides the title divider. onStart then resizes,
 * centres and dims the window each time it is shown. The listeners are held only in fields and not
 * in the arguments, so a fragment rebuilt through the no-argument constructor starts with both set
 * to null.
 */
package com.beltevan.phone.android.business.main.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.beltevan.phone.android.R
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.ui.helper.dpToPx
import android.widget.ImageView
import java.io.Serializable

class ServicePopupDialog : DialogFragment() {

    /**
     * Invoked when the cover image is tapped; create() sets it to the builder's listener object or
     * to a forwarder to its lambda.
     */
    private var confirmClickListener: ClickListener? = null
    /**
     * Invoked when the close icon is tapped; it is chosen the same way as the confirm listener.
     */
    private var closeClickListener: ClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must run before the window's content is set, which is why it happens
        // here, before onCreateView's layout is installed.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_service_popup, container)
        return view
    }

    private fun hideTitleDivider() {
        try {
            // 隐藏标题下分割线
            val divider = dialog!!.context.resources.getIdentifier("android:id/titleDivider", null, null)
            val line = dialog!!.findViewById<View>(divider)
            line?.visibility = View.GONE
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    /**
     * Makes the dialog window centred, full width and as tall as its content; the window reads the
     * changed values only when they are assigned back.
     */
    private fun setupTransparentWindow() {
        //去掉Dialog背景边距
        dialog?.let {
            it.window?.let { window ->
                val lp = window.attributes

                //修改背景为透明
                window.setBackgroundDrawableResource(R.color.transparent)
                //修改位置
                lp.gravity = Gravity.CENTER
                //修改大小
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT

                window.attributes = lp
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, after the dialog has set its content (which resets a floating
        // window's size), so the size, the dim and the transparent background are reapplied each
        // time the dialog becomes visible.
        setupTransparentWindow()
        applyDimBackground()
    }

    //给Dialog设定灰色背景
    private fun applyDimBackground() {
        // The dialog is null if the fragment is not showing as a dialog, in which case nothing is
        // changed.
        val window = dialog?.window
        window?.run {
            //去掉原Dialog自带的背景色
            setBackgroundDrawable(ColorDrawable(0x00000000))

            // The transparent ColorDrawable set above replaces the colour resource set in
            // setupTransparentWindow, because this runs second. A dimAmount of 0.7 darkens
            // whatever lies behind the window by 70 percent.
            var params = attributes
            //在背景之后
            params.dimAmount = 0.7f
            attributes = params
        }
    }

    /**
     * Uses requireView, so it is only valid after onCreateView has returned a view; onViewCreated
     * provides that order.
     */
    private fun bindImage(builder: Builder) {
        val imageUrl = builder.imageUrl
        val ivClose = requireView().findViewById<ImageView>(R.id.ivClose)
        // The close button closes the dialog with or without a picture.
        ivClose.setOnClickListener {
            // The dialog is passed in but not dismissed here, so closing it is up to the listener.
            closeClickListener?.onClick(dialog, ivClose)
        }
        // Without an image URL nothing is loaded, and the cover gets no click handler.
        imageUrl ?: return
        val ivCover = requireView().findViewById<ImageView>(R.id.ivCover)

        // CenterCrop runs first and RoundedCorners second, so the corners are rounded on the
        // already cropped image, with a radius of dpToPx(6).
        val requestOptions = RequestOptions().transform(
            MultiTransformation(CenterCrop(), RoundedCorners(dpToPx(6)))
        )
        // Glide.with(view) ties the request to that view's lifecycle.
        Glide.with(ivCover)
            .load(imageUrl)
            .apply(requestOptions)
            .into(ivCover)

        ivCover.setOnClickListener {
            // A null listener makes the tap do nothing, and the dialog stays open.
            confirmClickListener?.onClick(dialog, ivCover)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val arguments = arguments
        // Precondition: the fragment must have been made by create(), which puts the builder under
        // KEY_BUILDER; otherwise the cast throws.
        val builder = arguments?.get(KEY_BUILDER) as Builder

        bindImage(builder)

        // This runs after the view is bound, when the dialog created in onCreateDialog already
        // exists.
        hideTitleDivider()
    }

    /**
     * [ServicePopupDialog]的构造器.
     */
    class Builder : Serializable {

        /**
         * When this is null, bindImage loads no cover and leaves the cover without a click
         * handler.
         */
        var imageUrl: String? = null

        /**
         * Copied to the fragment's isCancelable only once, inside create(), so changing it later
         * has no effect.
         */
        var isCancellable: Boolean = true

        /**
         * 封面图点击时回调.
         */
        @Transient
        var confirmButtonClick: ((Dialog?, View) -> Unit)? = null

        /**
         * 关闭按钮点击时回调.
         */
        @Transient
        var closeButtonClick: ((Dialog?, View) -> Unit)? = null

        /**
         * 封面图点击时侦听.
         *
         * 此监听对象优先级高于[Builder.confirmButtonClick], 若不为空则使用此对象.
         */
        @Transient
        var confirmButtonClickListener: ClickListener? = null

        /**
         * 关闭按钮点击时侦听.
         *
         * 此监听对象优先级高于[Builder.closeButtonClick], 若不为空则使用此对象.
         */
        @Transient
        var closeButtonClickListener: ClickListener? = null

        var closeBtnVisibility: Int = View.VISIBLE

        /**
         * 构造[ServicePopupDialog].
         */
        fun build(): ServicePopupDialog {
            // This is the same as calling ServicePopupDialog.create(this).
            return ServicePopupDialog.create(this)
        }
    }

    /**
     * Receives the dialog, which may be null, together with the view that was tapped.
     */
    interface ClickListener {
        fun onClick(dialog: Dialog?, view: View)
    }

    fun setCloseClickListener(listener: ClickListener?) {
        this.closeClickListener = listener
    }
    fun setConfirmClickListener(listener: ClickListener?) {
        this.confirmClickListener = listener
    }

    /**
     * 提供`Dialog`的创建方式.
     */
    companion object {
        /**
         * The argument key under which create() stores the builder and onViewCreated reads it.
         */
        private const val KEY_BUILDER = "KEY_BUILDER"

        /**
         * 创建`Dialog`具体内容.
         *
         * 需要绑定展示样式和相应的点击事件处理.
         */
        fun create(builder: Builder): ServicePopupDialog {
            val fragment = ServicePopupDialog()
            // The fragment properties are set before the fragment is shown.
            fragment.isCancelable = builder.isCancellable

            // 确认按钮点击事件
            fragment.setConfirmClickListener(
                builder.confirmButtonClickListener ?: ConfirmClickForwarder(builder)
            )

            // 关闭按钮点击事件
            fragment.setCloseClickListener(
                builder.closeButtonClickListener ?: CloseClickForwarder(builder)
            )

            // 设置参数
            val bundle = Bundle()
            // The @Transient callback fields are skipped if the builder is ever serialized. The
            // callbacks reach the fragment through the listener fields set above instead.
            bundle.putSerializable(KEY_BUILDER, builder)

            // 绑定参数
            fragment.arguments = bundle

            return fragment
        }

        /**
         * 对[Builder.confirmButtonClick]进行二次转发.
         */
        private class ConfirmClickForwarder(private val builder: Builder) :
            ClickListener {
            override fun onClick(dialog: Dialog?, view: View) {
                // The forwarder reads the lambda at click time through its builder reference, so a
                // lambda assigned after create() is still called. confirmButtonClickListener, by
                // contrast, is read only once, in create().
                builder.confirmButtonClick?.invoke(dialog, view)
            }
        }

        /**
         * 对[Builder.closeButtonClick]进行二次转发.
         */
        private class CloseClickForwarder(private val builder: Builder) :
            ClickListener {
            override fun onClick(dialog: Dialog?, view: View) {
                // This reads closeButtonClick on each tap, in the same way as the confirm
                // forwarder.
                builder.closeButtonClick?.invoke(dialog, view)
            }
        }
    }
}
