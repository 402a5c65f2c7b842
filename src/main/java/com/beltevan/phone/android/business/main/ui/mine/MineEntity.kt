/*
 * Personal-page counts and VIP state.
 */
package com.beltevan.phone.android.business.main.ui.mine

import java.io.Serializable

data class MineEntity(
    val liked_article_count: Int,
    val liked_course_count: Int,
    val unread_message_count: Int,
    val vip_card_num: String,
    val vip_status: String,
    val is_vip:Boolean? // true 是会员 否则不是
) : Serializable{
 companion object{
     const val DEF_VIP_CARD_NUM="NO.NB00000000"
 }
    val isOpenVip:Boolean get() = is_vip==true
    /**
     * Expired means the card number differs from the placeholder while is_vip is not true, null
     * included.
     */
    val isVipExpired:Boolean get() = vip_card_num!= DEF_VIP_CARD_NUM && !isOpenVip
}
