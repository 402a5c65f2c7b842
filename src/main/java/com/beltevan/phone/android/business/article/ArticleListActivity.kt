/*
 * Hosts the article list on its own routed page by placing an InformationFragment into
 * rootContainer.
 */
package com.beltevan.phone.android.business.article

import android.os.Bundle
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.main.ui.bbs.information.InformationFragment

/**
 * The article list on its own page: it hosts an InformationFragment inside rootContainer.
 */
@Route(path = "/article/articleList")
class ArticleListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_list)
        // This runs only on a first start. After recreation the fragment manager restores the
        // fragment itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(findViewById<FrameLayout>(R.id.rootContainer).id, InformationFragment())
                .commit()
        }
    }
}
