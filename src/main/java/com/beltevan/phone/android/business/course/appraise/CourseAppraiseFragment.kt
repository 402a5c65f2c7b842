/*
 * Lists and posts comments for one product, which productId and productType from the arguments
 * bundle identify. onViewCreated wires the list, the reply-target tap and the send action, then
 * loads the first page. requestData pages by an offset equal to the rows already shown.
 * sendComment posts through CoreRepository with the reply target's id. replyComment is the state
 * shared between the tap handler and sendComment, and a successful post clears it.
 */
package com.beltevan.phone.android.business.course.appraise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseFragment
import com.beltevan.phone.android.business.article.Comment
import com.beltevan.phone.android.business.data.CommentBody
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.ui.helper.hideSoftInputFromWindow
import kotlinx.coroutines.launch

/**
 * Comments of a course or a video: the list pages by 20, a tapped comment becomes the reply target,
 * and the input sends a new comment.
 */
class CourseAppraiseFragment : BaseFragment() {

    companion object {
        /**
         * The values go into arguments rather than fields, so they survive when the system
         * recreates the fragment.
         */
        fun newInstance(productId: Int, productType: String): CourseAppraiseFragment {
            return CourseAppraiseFragment().apply {
                arguments = Bundle().apply {
                    putInt("productId", productId)
                    putString("productType", productType)
                }
            }
        }
    }

    /**
     * Both values are read from arguments on every access; a missing bundle gives id 0 and an
     * empty type.
     */
    private val productId get() = arguments?.getInt("productId") ?: 0
    private val productType get() = arguments?.getString("productType") ?: ""

    private val adapter by lazy { AppraiseAdapter(lifecycleScope, ArrayList()) }
    /**
     * The comment that the next post replies to; null posts a top-level comment.
     */
    private var replyComment: Comment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_course_appraise, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rvList = view.findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(requireContext())
        rvList.adapter = adapter
        adapter.setEmptyView(R.layout.view_course_appraise_empty)
        // Reaching the list end asks for the page after the rows already loaded.
        adapter.loadMoreModule.setOnLoadMoreListener { requestData(true) }
        // The tapped comment becomes the reply target, and the input hint names its author.
        adapter.setOnItemClickListener { adp, _, position ->
            (adp.data[position] as? Comment)?.let {
                replyComment = it
                view.findViewById<EditText>(R.id.etInput).hint = "回复" + it.member_info.nick + "："
            }
        }
        val etInput = view.findViewById<EditText>(R.id.etInput)
        etInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val content = etInput.text.toString().trim()
                if (content.isNotEmpty()) {
                    etInput.hideSoftInputFromWindow()
                    sendComment(content)
                }
            }
            // Returning false leaves the action unconsumed, so the default handling still runs.
            false
        }
        requestData(false)
    }

    private fun requestData(isLoadMore: Boolean) {
        lifecycleScope.launch {
            // Load more stays off while the request runs, so scrolling cannot fire a second
            // request for the same offset.
            adapter.loadMoreModule.isEnableLoadMore = false
            // With 40 rows shown, load more asks for offset 40; a first load or refresh asks for
            // 0.
            val offset = if (isLoadMore) adapter.data.size else 0
            // A failed call is logged and treated as no data, so the current rows stay as they
            // are.
            val list = try {
                CoreRepository.coreService.getCommentList(productType, productId, offset).getDataSafe()
            } catch (e: Exception) {
                Logger.e("getDataSafe error e=${e.message}")
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            if (list != null) {
                if (isLoadMore) adapter.addData(list) else adapter.setList(list)
                // A page shorter than 20 is taken as the last one. For example, 13 rows ends load
                // more, while exactly 20 allows another request.
                if (list.size < 20) {
                    adapter.loadMoreModule.loadMoreEnd()
                } else {
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
        }
    }

    private fun sendComment(content: String) {
        lifecycleScope.launch {
            val body = CommentBody(productId, productType, content, replyComment?.id)
            val newComment = CoreRepository.commitComment(this@CourseAppraiseFragment, body)
            if (newComment != null) {
                // The new comment goes to the top of the list; then the reply target, the text and
                // the hint are reset.
                adapter.addData(0, newComment)
                replyComment = null
                view?.findViewById<EditText>(R.id.etInput)?.let {
                    it.setText("")
                    it.setHint(R.string.course_appraise_input_hint)
                }
            }
        }
    }
}
