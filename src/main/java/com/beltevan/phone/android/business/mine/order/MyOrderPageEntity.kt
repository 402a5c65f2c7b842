/*
 * Pairs an order type key and tab title with that page's fragment.
 */
package com.beltevan.phone.android.business.mine.order

import androidx.fragment.app.Fragment
import java.io.Serializable

data class MyOrderPageEntity(
    val type: String,
    val title: String,
    val fragment: Fragment
) : Serializable
