package com.beltevan.phone.android.business.splash

import android.text.SpannableStringBuilder
import java.io.Serializable

/** A SpannableStringBuilder that can be put in a Bundle or Intent as Serializable. */
class SerializableSpannableStringBuilder : SpannableStringBuilder(), Serializable
