/*
 * Pairs a page title with the fragment that shows it.
 */
package com.beltevan.phone.android.business.course

import androidx.fragment.app.Fragment

import java.io.Serializable

data class CoursePageEntity constructor(val title: String, val fragment: Fragment) : Serializable
