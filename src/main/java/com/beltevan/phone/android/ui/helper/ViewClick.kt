package com.beltevan.phone.android.ui.helper

import android.annotation.SuppressLint
import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit

// Passes on at most one click per second
@SuppressLint("CheckResult")
fun View.click(action: (View) -> Unit) {
    // The first click in each one-second window is delivered and later clicks inside that window
    // are dropped.
    RxView.clicks(this)
        .throttleFirst(1, TimeUnit.SECONDS)
        .subscribe {
            action.invoke(this)
        }
}
