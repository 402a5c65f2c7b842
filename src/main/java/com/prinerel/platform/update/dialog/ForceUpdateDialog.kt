/*
 * Shows an update dialog that cannot be cancelled, built from the ApkInfo in its arguments. The
 * ignore button is hidden, and any dismissal ends the app process. A confirm click may first go
 * through a bound PermissionHandler for storage access, then checks the network before handing the
 * download to ApkDownloader. A DownloadObserver on the downloads provider then drives a
 * main-thread Handler, which re-queries the saved download id and redraws the progress views.
 */
package com.prinerel.platform.update.dialog

import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.prinerel.platform.update.ApkDownloader
import com.prinerel.platform.update.ApkInfo
import com.prinerel.platform.update.R
import com.prinerel.platform.update.callback.PermissionHandler
import com.prinerel.platform.update.download.DownloadObserver
import com.prinerel.platform.update.util.NetworkUtil
import com.prinerel.platform.update.util.ToastHelper
import com.prinerel.platform.update.util.UpdatePreferences

/**
 * 强制更新对话框
 */
class ForceUpdateDialog : DialogFragment() {

    /**
     * Set in onCreate from the arguments; startDownload relies on it being non-null.
     */
    private var apkInfo: ApkInfo? = null
    /**
     * Held only in this field, not in the arguments, so after the fragment is recreated it is null
     * and confirm clicks skip the permission request.
     */
    private var permissionRequester: PermissionHandler? = null

    private var downloadObserver: DownloadObserver? = null
    /**
     * Last DownloadManager status seen by updateProgressView; its initial 0 matches none of the
     * status constants, so the first click is never refused as already downloading.
     */
    private var downloadStatus = 0

    /**
     * Bound to the main looper so updateProgressView, which touches views, runs on the UI thread;
     * messages with any other what value are ignored.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 下载进度变化的消息
            if (msg.what == 2016) {
                updateProgressView()
            }
        }
    }

    fun bindPermissionRequester(provider: PermissionHandler?) {
        permissionRequester = provider
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // The arguments must hold a non-null ApkInfo under this key; newInstance accepts null, but
        // then this cast throws.
        apkInfo = args.getSerializable("KEY_APK_INFO") as ApkInfo
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_update, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = activity
        initDialogView(context, view)
    }

    override fun onStart() {
        adjustWindowLayout()
        super.onStart()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Kills the current process on every dismissal, so closing this dialog closes the app
        // rather than returning to it.
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the observer along with the views it refreshes, and clears the field so a
        // later startDownload registers a new one.
        if (downloadObserver != null) {
            val contentResolver = requireActivity().contentResolver
            contentResolver.unregisterContentObserver(downloadObserver!!)
            downloadObserver = null
        }
    }

    private fun startDownload() {
        ApkDownloader.startUpdate(requireActivity(), apkInfo!!, true)

        // Registers only once, so a retry after a failure reuses the observer already listening;
        // true also reports changes to rows under my_downloads.
        if (downloadObserver == null) {
            downloadObserver = DownloadObserver(handler)
            val resolver = requireActivity().contentResolver
            resolver.registerContentObserver(
                Uri.parse("content://downloads/my_downloads"),
                true,
                downloadObserver!!
            )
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

    private fun initDialogView(context: Activity?, contentView: View) {
        bindApkInfo()
        // Set here as well as in newInstance, so back presses and outside touches cannot dismiss
        // the dialog and trigger the process kill.
        isCancelable = false

        //忽略按钮
        val ignore = requireView().findViewById<Button>(R.id.btnIgnore)!!
        ignore.visibility = View.GONE

        //更新按钮
        val confirm = requireView().findViewById<Button>(R.id.confirm)!!
        confirm.setOnClickListener {
            // With a requester bound, the host activity must be a FragmentActivity and the
            // download waits for the storage grant; without one the network check runs directly.
            permissionRequester?.let {
                requester ->
                    requester.requestPermission(context as FragmentActivity, permission.WRITE_EXTERNAL_STORAGE){
                        granted ->
                            if(granted){
                                checkNetworkAndDownload(context)

                            }else{
                                ToastHelper.showMessage("存储权限被拒绝,应用安装失败")
                            }
                    }
            } ?: run {
                checkNetworkAndDownload(context)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindApkInfo() {
        apkInfo?.let {
            val title = it.title
            val contentText = it.content

            // Title and description replace the layout's text only when non-empty; otherwise the
            // layout's own text stays.
            if (!TextUtils.isEmpty(title)) {
                val updateTitle = requireView().findViewById<TextView>(R.id.tvTitle)!!
                updateTitle.text = title
            }
            if (!TextUtils.isEmpty(contentText)) {
                val updateContent = requireView().findViewById<TextView>(R.id.tvVersionDesc)!!
                updateContent.text = contentText
            }
            val versionName = it.versionName
            val versionView = requireView().findViewById<TextView>(R.id.tvVersionName)!!
            // The view is hidden for a blank version but its text is always set, e.g. 1.2.0
            // becomes （1.2.0） and null becomes （）.
            versionView.visibility = if (versionName.isNullOrBlank()) View.GONE else View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvVersionName)!!.text =
                "（" + (apkInfo?.versionName ?: "") + "）"
        }
    }

    private fun checkNetworkAndDownload(context: Activity?) {
        // A click while the last known status is pending or running only shows a toast, so one
        // download does not start twice.
        if (downloadStatus == DownloadManager.STATUS_RUNNING || downloadStatus == DownloadManager.STATUS_PENDING) {
            ToastHelper.showMessage("正在下载中...")
        } else {
            if (NetworkUtil.isNetworkAvailable(context!!)) {
                // Wi-Fi starts the download at once; any other connection first shows a
                // confirmation whose positive button starts it, while cancel does nothing.
                if (NetworkUtil.isWifi(context)) {
                    startDownload()
                } else {
                    val builder = android.app.AlertDialog.Builder(context)
                        .setTitle("下载提醒")
                        .setMessage("您当前使用的是2/3G网络,确认下载?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton(
                            "确定"
                        ) { _, _ -> startDownload() }
                    builder.create().show()
                }
            } else {
                ToastHelper.showResourceMessage(R.string.ud_toast_no_network)
            }
        }
    }

    /*  更新进度view
     */
    private fun updateProgressView() {
        val context = requireContext()
        val id = UpdatePreferences.getLong(context, "KEY_DOWNLOAD_ID")
        val info = ApkDownloader.queryDownloadStatus(context, id)
        // E.g. 512 of 2048 bytes gives 0.25 * 100 = 25. With totalSize 0 the double division gives
        // Infinity or NaN, which toInt turns into Int.MAX_VALUE or 0.
        val progress = (info.bytesSoFar * 1.0 / info.totalSize * 100).toInt()
        downloadStatus = info.status
        // Pending and running swap the confirm button for the progress group; success restores the
        // button at 100%, failure at 0% after a toast. A paused status matches no branch and
        // leaves the views unchanged.
        if (downloadStatus == DownloadManager.STATUS_PENDING) { //准备中
            requireView().findViewById<View>(R.id.confirm)!!.visibility = View.GONE
            requireView().findViewById<View>(R.id.update_progress)!!.visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.progress_bar)!!.progress = 0
            requireView().findViewById<TextView>(R.id.progress)!!.text = String.format("%s%%", 0)
        } else if (downloadStatus == DownloadManager.STATUS_RUNNING) { //进行中
            requireView().findViewById<View>(R.id.confirm)!!.visibility = View.GONE
            requireView().findViewById<View>(R.id.update_progress)!!.visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.progress_bar)!!.progress = progress
            requireView().findViewById<TextView>(R.id.progress)!!.text = String.format("%s%%", progress)
        } else if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) { //下载完成
            requireView().findViewById<ProgressBar>(R.id.progress_bar)!!.progress = 100
            requireView().findViewById<TextView>(R.id.progress)!!.text = String.format("%s%%", 100)
            requireView().findViewById<View>(R.id.update_progress)!!.visibility = View.GONE
            requireView().findViewById<View>(R.id.confirm)!!.visibility = View.VISIBLE
        } else if (downloadStatus == DownloadManager.STATUS_FAILED) { //下载失败
            ToastHelper.showMessage("下载失败,请重新下载")
            requireView().findViewById<ProgressBar>(R.id.progress_bar)!!.progress = 0
            requireView().findViewById<TextView>(R.id.progress)!!.text = String.format("%s%%", 0)
            requireView().findViewById<View>(R.id.confirm)!!.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.update_progress)!!.visibility = View.INVISIBLE
        }
    }

    companion object {
        fun newInstance(info: ApkInfo?): ForceUpdateDialog {
            val hintDialog = ForceUpdateDialog()
            hintDialog.isCancelable = false
            // The ApkInfo travels in the arguments so onCreate can read it back after the fragment
            // is recreated.
            val bundle = Bundle()
            bundle.putSerializable("KEY_APK_INFO", info)
            hintDialog.arguments = bundle
            return hintDialog
        }
    }
}
