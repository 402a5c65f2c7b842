/*
 * Runs a keyword search over courses or articles and lists the results with load-more paging.
 * productType, injected in onCreate, decides once for the activity's life which adapter is built
 * and which search endpoint requestData calls. search trims the typed keyword, hides the keyboard
 * and starts a fresh search; load-more pages continue with the stored keyword. Tapping a result
 * routes to the course or article detail by the item's runtime type.
 */
package com.beltevan.phone.android.business.search

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.article.ArticleDetailEntity
import com.beltevan.phone.android.business.course.CourseDetailEntity
import com.beltevan.phone.android.business.data.CoreRepository
import com.beltevan.phone.android.business.main.ui.bbs.information.InformationAdapter
import com.beltevan.phone.android.business.mine.collection.MyCollectionAdapter
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.ui.helper.hideSoftInputFromWindow
import kotlinx.coroutines.launch

/**
 * Searches courses or articles (productType "course" or "article") by keyword, 20 per page.
 */
@Route(path = "/main/search")
class SearchActivity : BaseActivity() {

    @JvmField
    @Autowired
    var productType: String? = null

    /**
     * Anything other than "article", including null, selects the course search.
     */
    private val isArticle get() = productType == "article"

    private var keyword = ""

    /**
     * The adapter is first built in onCreate after injection, so isArticle already reflects the
     * intent. The cast lets both adapter types sit in one Any-typed field.
     */
    @Suppress("UNCHECKED_CAST")
    private val adapter: BaseQuickAdapter<Any, BaseViewHolder> by lazy {
        (if (isArticle) InformationAdapter(arrayListOf()) else MyCollectionAdapter(arrayListOf()))
            as BaseQuickAdapter<Any, BaseViewHolder>
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        val etKeyword = findViewById<EditText>(R.id.etKeyword)
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter
        adapter.loadMoreModule.setOnLoadMoreListener { requestData(true) }
        // Items of any other type are ignored.
        adapter.setOnItemClickListener { adp, _, position ->
            when (val item = adp.data[position]) {
                is CourseDetailEntity -> ARouter.getInstance().build("/home/courseDetail")
                    .withInt("id", item.id).navigation(this)
                is ArticleDetailEntity -> ARouter.getInstance().build("/article/articleDetail")
                    .withInt("id", item.id).navigation(this)
            }
        }
        etKeyword.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(etKeyword)
                true
            } else {
                false
            }
        }
        findViewById<TextView>(R.id.tvSearch).setOnClickListener { search(etKeyword) }
    }

    private fun search(etKeyword: EditText) {
        keyword = etKeyword.text.toString().trim()
        etKeyword.hideSoftInputFromWindow()
        // A blank keyword only hides the keyboard; the current results stay.
        if (keyword.isNotEmpty()) {
            requestData(false)
        }
    }

    private fun requestData(isLoadMore: Boolean) {
        // The keyword is captured at call time, so each request keeps the query it was started
        // with.
        val query = keyword
        lifecycleScope.launch {
            adapter.loadMoreModule.isEnableLoadMore = false
            // The offset is the number of rows shown: with 40 rows, the next page asks for offset
            // 40, while a new search starts at 0.
            val offset = if (isLoadMore) adapter.data.size else 0
            val list: List<Any>? = try {
                if (isArticle) {
                    CoreRepository.coreService.searchArticle(query, offset).getDataSafe()
                } else {
                    CoreRepository.coreService.searchCourse(query, offset).getDataSafe()
                }
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=${e.message}")
                null
            }
            adapter.loadMoreModule.isEnableLoadMore = true
            // On failure, load-more is re-enabled but the list is left as it was.
            list ?: return@launch
            if (isLoadMore) adapter.addData(list) else adapter.setList(list)
            // Fewer than 20 results end paging; exactly 20 allows another request.
            if (list.size < 20) {
                adapter.loadMoreModule.loadMoreEnd()
            } else {
                adapter.loadMoreModule.loadMoreComplete()
            }
        }
    }
}
