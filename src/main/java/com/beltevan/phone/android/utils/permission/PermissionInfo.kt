/*
 * Maps Android permission strings to a short Chinese alias and an explanation text.
 * GetPermissionDialog searches values() for the entry whose permission equals a given string and
 * puts that entry's alias into its settings message. Each permission string appears in only one
 * entry, so that search finds at most one match.
 */
package com.beltevan.phone.android.utils.permission

import android.Manifest

enum class PermissionInfo(
    val permission: String,
    val alias: String,
    val explainText: String,
) {
    /**
     * The phone-related entries from here through PROCESS_OUTGOING_CALLS share one alias, so the
     * dialog message reads the same for each.
     */
    READ_PHONE_STATE(
        Manifest.permission.READ_PHONE_STATE,
        "获取手机信息",
        "为了更好地进行个性化服务，我们需要获取设备识别授权"
    ),
    CALL_PHONE(
        Manifest.permission.CALL_PHONE,
        "获取手机信息",
        "需要您允许“示例学堂”使用电话权限,以便接收消息通知"
    ),
    READ_CALL_LOG(
        Manifest.permission.READ_CALL_LOG,
        "获取手机信息",
        "需要您允许“示例学堂”使用电话权限,以便接收消息通知"
    ),
    /**
     * Uses a literal permission string rather than a Manifest constant; lookup compares strings
     * for equality, so this value must match the requested permission exactly.
     */
    ADD_VOICEMAIL("com.android.voicemail.permission.ADD_VOICEMAIL",
        "获取手机信息",
        "需要您允许“示例学堂”使用电话权限,以便接收消息通知"
    ),
    WRITE_CALL_LOG(
        Manifest.permission.WRITE_CALL_LOG,
        "获取手机信息",
        "需要您允许“示例学堂”使用电话权限,以便接收消息通知"
    ),
    USE_SIP(
        Manifest.permission.USE_SIP,
        "获取手机信息",
        "需要您允许“示例学堂”使用电话权限,以便接收消息通知"
    ),
    PROCESS_OUTGOING_CALLS(
        Manifest.permission.PROCESS_OUTGOING_CALLS,
        "获取手机信息",
        "需要您允许“示例学堂”使用电话权限,以便接收消息通知"
    ),
    /**
     * Calendar and SMS entries have an empty explanation text; only their alias carries text.
     */
    READ_CALENDAR(Manifest.permission.READ_CALENDAR, "访问日历", ""),
    WRITE_CALENDAR(Manifest.permission.WRITE_CALENDAR, "访问日历", ""),
    CAMERA(
        Manifest.permission.CAMERA,
        "访问相机权限获取",
        "为了更好地添加好友、上传图片、使用示例配套辅导教材，我们需要获取访问相机权限"
    ),
    READ_CONTACTS(Manifest.permission.READ_CONTACTS, "访问通讯录", "需要您允许“示例学堂”使用通讯录，才能查找通讯录好友"),
    WRITE_CONTACTS(Manifest.permission.WRITE_CONTACTS, "访问通讯录", "需要您允许“示例学堂”使用通讯录，才能查找通讯录好友"),
    GET_ACCOUNTS(Manifest.permission.GET_ACCOUNTS, "访问通讯录", "需要您允许“示例学堂”使用通讯录，才能查找通讯录好友"),
    /**
     * The two location entries share an alias but have different explanation texts.
     */
    ACCESS_FINE_LOCATION(
        Manifest.permission.ACCESS_FINE_LOCATION,
        "地理位置权限获取",
        "为了更好地推荐教材内容，我们需要获取地理位置授权"
    ),
    ACCESS_COARSE_LOCATION(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        "地理位置权限获取",
        "需要您允许“示例学堂”使用位置权限,查看你所在的天梯排名"
    ),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, "录音", "需要您允许“示例学堂”使用麦克风权限才能输入语音"),
    SEND_SMS(Manifest.permission.SEND_SMS, "短信", ""),
    RECEIVE_SMS(Manifest.permission.RECEIVE_SMS, "短信", ""),
    READ_SMS(Manifest.permission.READ_SMS, "短信", ""),
    RECEIVE_WAP_PUSH(Manifest.permission.RECEIVE_WAP_PUSH, "短信", ""),
    RECEIVE_MMS(Manifest.permission.RECEIVE_MMS, "短信", ""),
    READ_EXTERNAL_STORAGE(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        "使用储存权限获取",
        "为了更好地将图片、视频保存至您的手机设备，我们需要获取使用储存权限"
    ),
    WRITE_EXTERNAL_STORAGE(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        "使用储存权限获取",
        "为了更好地将图片、视频保存至您的手机设备，我们需要获取使用储存权限"
    ),

}
