/*
 * Provides an open DownloadListener in which every callback does nothing, so a subclass overrides
 * only the callbacks it needs and inherits no-ops for the rest. PDFDownloadDialog uses it through
 * an anonymous subclass that overrides only taskEnd and fetchProgress.
 */
package com.beltevan.phone.android.business.course.dialog

import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause

/**
 * 下载监听的空实现(可只重写其中需要的方法)
 */
open class EmptyDownloadListener : DownloadListener {
    override fun taskStart(task: DownloadTask) {}
    override fun downloadFromBreakpoint(
        task: DownloadTask,
        info: BreakpointInfo
    ) {
    }

    override fun fetchStart(
        task: DownloadTask,
        blockIndex: Int,
        length: Long
    ) {
    }

    override fun connectStart(
        task: DownloadTask,
        blockIndex: Int,
        requestHeaderFields: Map<String, List<String>>
    ) {
    }

    override fun connectEnd(
        task: DownloadTask,
        blockIndex: Int,
        responseCode: Int,
        responseHeaderFields: Map<String, List<String>>
    ) {
    }

    override fun downloadFromBeginning(
        task: DownloadTask,
        info: BreakpointInfo,
        cause: ResumeFailedCause
    ) {
    }

    /**
     * Called again and again as bytes arrive for a block. It is empty here, so nothing redraws
     * during a download unless a subclass overrides it.
     */
    override fun fetchProgress(
        task: DownloadTask,
        blockIndex: Int,
        increaseBytes: Long
    ) {
    }

    override fun connectTrialStart(
        task: DownloadTask,
        requestHeaderFields: Map<String, List<String>>
    ) {
    }

    override fun fetchEnd(
        task: DownloadTask,
        blockIndex: Int,
        length: Long
    ) {
    }

    /**
     * Has no body, so a subclass that must react when a task finishes has to override it.
     * Otherwise the end cause and any exception are dropped.
     */
    override fun taskEnd(
        task: DownloadTask,
        cause: EndCause,
        realCause: Exception?
    ) {

    }

    override fun connectTrialEnd(
        task: DownloadTask,
        responseCode: Int,
        responseHeaderFields: Map<String, List<String>>
    ) {
    }

}
