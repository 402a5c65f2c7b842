/*
 * Holds one user's profile as parsed from JSON, with field names matching the JSON keys, and is
 * Serializable so it can be passed whole. The province and subject getters build selection
 * entities only when the matching id is set, and the pair check needs both.
 */
package com.beltevan.phone.android.feature.user

import com.beltevan.phone.android.business.select.ProvinceEntity
import com.beltevan.phone.android.business.select.SubjectEntity
import java.io.Serializable

data class UserEntity(
    val id: Int? = null,
    val nick: String? = null,
    val name: String? = null,

    val avatar_url: String? = null,

    val birthday: String? = null,

    val gender: Int? = null,

    val phone: String? = null,

    val province: String? = null,
    val province_id: Int? = null,

    val subject: String? = null,
    val subject_id: Int? = null,

    val is_vip: Boolean = false,
) : Serializable {
    companion object {
        const val GENDER_MALE = 1
        const val GENDER_FEMALE = 2

        const val ID_UNDEFINED = 0
    }

    fun getGenderStr(): String {
        return when (gender) {
            GENDER_FEMALE -> "女"
            GENDER_MALE -> "男"
            else -> "未设置"
        }
    }

    fun getCurrentProvince(): ProvinceEntity? {
        // A null id and ID_UNDEFINED (0) both count as not chosen.
        if (province_id == null || province_id == ID_UNDEFINED) {
            return null
        }
        // A missing name becomes an empty string, so province_id 5 with a null province gives
        // ProvinceEntity(5, "").
        return ProvinceEntity(province_id, province ?: "")
    }

    fun getCurrentSubject(): SubjectEntity? {
        if (subject_id == null || subject_id == ID_UNDEFINED) {
            return null
        }
        return SubjectEntity(subject_id, subject ?: "")
    }

    fun isSetProvinceAndSubject(): Boolean {
        return getCurrentSubject() != null && getCurrentProvince() != null
    }

}
