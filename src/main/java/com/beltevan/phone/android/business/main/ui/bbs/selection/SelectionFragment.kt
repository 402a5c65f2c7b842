package com.beltevan.phone.android.business.main.ui.bbs.selection

import com.beltevan.phone.android.business.main.ui.bbs.data.DiscussEntity
import com.beltevan.phone.android.business.main.ui.bbs.discuss.list.DiscussListFragment

/**
 * BBS page 3: the selected (is_select) posts of the post list, without the post button.
 */
class SelectionFragment : DiscussListFragment() {

    override val showPostButton = false

    override fun filter(list: List<DiscussEntity>): List<DiscussEntity> = list.filter { it.is_select }
}
