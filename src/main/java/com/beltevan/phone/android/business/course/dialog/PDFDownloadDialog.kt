/*
 * Shows a bottom sheet of course materials, and each row offers a preview and a download.
 * newInstance passes the list as a serializable argument, onCreate reads it, and onViewCreated
 * hands it to a PDFDownloadAdapter. onStart then expands the sheet over a transparent background.
 * A download tap asks for storage permission in a lifecycle-bound coroutine. It then passes the
 * entity to PDFDownloadHelper with a listener that redraws the tapped row on progress and on end,
 * and copies a completed file to the public Downloads collection.
 */
package com.beltevan.phone.android.business.course.dialog

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.cause.EndCause
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.course.MaterialEntity
import com.beltevan.phone.android.utils.permission.PermissionUtil
import app.toast.ToastManager
import kotlin.properties.Delegates
import kotlinx.coroutines.launch

class PDFDownloadDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * Stores the list under "materialList", and onCreate reads it back by the same key, so the
         * two must change together.
         */
        fun newInstance(list: ArrayList<MaterialEntity>): PDFDownloadDialog {
            return PDFDownloadDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("materialList", list)
                }
            }
        }
    }

    private var materials = arrayListOf<MaterialEntity>()

    /**
     * Assigned in onViewCreated. Reading it before then throws, and the download callbacks rely on
     * it being set.
     */
    private var adapter: PDFDownloadAdapter by Delegates.notNull()

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {
            bottomSheetBehavior = BottomSheetBehavior.from(it)
            it.background = ColorDrawable(Color.TRANSPARENT)
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val dialogView = inflater.inflate(R.layout.dialog_pdf_download_list_sheet, container)
        return dialogView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        adapter = PDFDownloadAdapter(materials)
        view.findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        view.findViewById<RecyclerView>(R.id.rvList).layoutManager =
            LinearLayoutManager(context)

        adapter.addChildClickViewIds(R.id.tvSeePdf)
        adapter.addChildClickViewIds(R.id.tvDownloadPdf)
        // The position is the row index at tap time. startDownloadPdf keeps it so that later
        // callbacks redraw that same row.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val entity = adapter.data[position] as? MaterialEntity ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.tvDownloadPdf -> {
                    startDownloadPdf(entity, position)
                }
                R.id.tvSeePdf -> {
                    openPdfPreview(requireContext(), entity)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 获取要展示的数据
        (arguments?.getSerializable("materialList") as? ArrayList<MaterialEntity>)?.let {
            // If the argument is missing, materials stays empty and the list shows no rows.
            materials = it
        }
    }

    private fun openPdfPreview(context: Context, entity: MaterialEntity) {
        // Preview needs no download. The route receives the remote URL and the title directly.
        ARouter.getInstance().build("/course/previewPdf")
            .withString("pdfUrl", entity.url)
            .withString("pdfTitle", entity.title)
            .navigation(context)
    }

    private fun startDownloadPdf(
        entity: MaterialEntity,
        position: Int
    ) {
        // Runs in the fragment's lifecycleScope, so waiting for the permission result is cancelled
        // if the fragment is destroyed.
        lifecycleScope.launch {
            val hasWritePermission = PermissionUtil.requestPermission(
                activity = requireActivity(),
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE,
                showGuide = true
            )
            // On denial, a toast explains why and nothing is enqueued.
            if (!hasWritePermission) {
                ToastManager.showToastText("存储权限未允许，无法下载")
                return@launch
            }
            // The task can end after the sheet is dismissed, so the copy uses the application.
            val appContext = requireContext().applicationContext
            PDFDownloadHelper.startDownloadPdf(
                requireContext(),
                entity,
                object : EmptyDownloadListener() {
                    override fun taskEnd(
                        task: DownloadTask,
                        cause: EndCause,
                        realCause: Exception?
                    ) {
                        // Redrawing makes the adapter read the status again. For example, the
                        // button switches from 下载中 to 已下载 on success, or back to an enabled 下载 for
                        // any other end status.
                        adapter.notifyItemChanged(position)
                        // Only a completed task is copied. An error or a cancel still redraws the
                        // row but leaves the file where it is.
                        if (StatusUtil.getStatus(task) == StatusUtil.Status.COMPLETED) {
                            task.file?.let {
                                // 下载完成，将pdf保存到公共目录
                                PDFDownloadHelper.saveToDownloads(appContext, it)
                            }
                        }
                    }

                    // The task throttles progress callbacks to about one every 30 ms, and each one
                    // redraws the row.
                    override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
                        adapter.notifyItemChanged(position)
                    }
                }
            )
        }
    }
}
