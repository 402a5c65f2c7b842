package com.beltevan.phone.android.business.main.ui.mine

import net.http.client.core.RetrofitClient

object MineRepository{

    /**
     * Created on first access, then shared by every caller.
     */
    val mineService: MineApi by lazy {
        RetrofitClient.create(MineApi::class.java)
    }
}
