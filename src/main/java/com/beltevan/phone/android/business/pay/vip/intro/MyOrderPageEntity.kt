/*
 * Pairs a page type and title with the fragment that page shows.
 */
package com.beltevan.phone.android.business.pay.vip.intro

import androidx.fragment.app.Fragment
import java.io.Serializable

data class MyOrderPageEntity(val type: String, val title: String, val fragment: Fragment) : Serializable
