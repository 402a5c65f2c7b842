/*
 * The share targets that ShareHelper.share has one branch for each.
 */
package com.beltevan.phone.android.support.share

enum class SocializePlatform {
    SINA,
    QZONE,
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE,
    DINGTALK,
    UNKNOWN
}
