/*
 * Hosts a SelectionFragment inside the rootContainer frame of the screen at router path
 * /goods/goodsList, adding it only on a fresh start.
 */
package com.beltevan.phone.android.business.pay.goods.list

import android.os.Bundle
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.main.ui.bbs.selection.SelectionFragment

@Route(path = "/goods/goodsList")
class GoodsListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_list)
        // A recreated activity gets its SelectionFragment back from the saved state.
        if (savedInstanceState != null) return
        val selectionFragment = SelectionFragment()
        supportFragmentManager.beginTransaction().apply {
            // The container id is read back from the found view, so the layout must hold a
            // FrameLayout with id rootContainer or this line throws.
            add(findViewById<FrameLayout>(R.id.rootContainer).id, selectionFragment)
            commit()
        }
    }
}
