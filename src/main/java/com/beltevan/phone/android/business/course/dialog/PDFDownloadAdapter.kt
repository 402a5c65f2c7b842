/*
 * Binds each MaterialEntity to an item_pdf_download row, showing its title and size. It sets the
 * download button from the status okdownload reports for that entity's URL, directory and file
 * name. The dialog calls notifyItemChanged on a row, which runs convert again and so reads the
 * status again.
 */
package com.beltevan.phone.android.business.course.dialog

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.liulishuo.okdownload.StatusUtil
import com.beltevan.phone.android.R
import com.beltevan.phone.android.business.course.MaterialEntity

class PDFDownloadAdapter(list: MutableList<MaterialEntity>)
    : BaseQuickAdapter<MaterialEntity, BaseViewHolder>(R.layout.item_pdf_download, list) {
    override fun convert(holder: BaseViewHolder, item: MaterialEntity) {
        holder.setText(R.id.tvName, item.title)
        holder.setText(R.id.tvFileSize, item.show_size)
        val textView = holder.getView<TextView>(R.id.tvDownloadPdf)
        val status = PDFDownloadHelper.getDownloadStatus(context, item)
        // Completed, pending and running all disable the button, so a second tap cannot enqueue
        // the same file again. Every other status re-enables it.
        when (status) {
            StatusUtil.Status.COMPLETED -> {
                textView.isEnabled = false
                textView.text = "已下载"
            }
            StatusUtil.Status.PENDING, StatusUtil.Status.RUNNING -> {
                textView.isEnabled = false
                textView.text = "下载中"
            }
            else -> {
                textView.isEnabled = true
                textView.text = "下载"
            }
        }
    }

}
