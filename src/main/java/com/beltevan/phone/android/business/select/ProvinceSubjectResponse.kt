/*
 * Serializable response with the selectable areas and subjects plus the default province and
 * subject.
 */
package com.beltevan.phone.android.business.select

import java.io.Serializable

data class ProvinceSubjectResponse(val areas: List<ProvinceEntity>, val default_area: ProvinceEntity, val default_subject: SubjectEntity, val subjects: List<SubjectEntity>) : Serializable
