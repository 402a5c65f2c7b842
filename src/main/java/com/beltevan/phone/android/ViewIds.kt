package com.beltevan.phone.android

/** The view ids under the name the screens use: ViewIds.x is R.id.x. */
typealias ViewIds = R.id
