/*
 * Serializable value holding one hot search word as a string.
 */
package com.beltevan.phone.android.business.search

import java.io.Serializable

data class HotWords(val word: String) : Serializable
