/*
 * Holds a single MineApi instance, created by ApiFactory on first access.
 */
package com.beltevan.phone.android.business.main.ui.mine

import app.net.ApiFactory

object MineRepository{

    val mineService: MineApi by lazy {
        ApiFactory.create(MineApi::class.java)
    }
}
