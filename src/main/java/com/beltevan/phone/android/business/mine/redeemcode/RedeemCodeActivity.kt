/*
 * Lets the user type or receive a redeem code and submit it to the goods service. onCreate injects
 * the routed redeemCode before initView reads it, so a passed code fills the input and enables the
 * button. The button follows whether the input is empty. A click trims the text, rejects blank
 * input with a toast, and submits the code in a lifecycle coroutine behind a loading indicator. A
 * menu item opens customer service.
 */
package com.beltevan.phone.android.business.mine.redeemcode

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.toast.ToastManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.business.pay.CdKeyBody
import com.beltevan.phone.android.business.pay.GoodsRepository
import com.beltevan.phone.android.business.service.CustomerServicesNavigate
import com.beltevan.phone.android.common.log.Logger
import com.beltevan.phone.android.view.ClearEditText
import kotlinx.coroutines.launch

@Route(path = "/main/redeemCode")
class RedeemCodeActivity : BaseActivity() {
    @JvmField
    @Autowired(required = false)
    var redeemCode: String? = null


    private fun initView() {
        val clearRedeemCode = findViewById<ClearEditText>(R.id.etInputRedeemCode)
        clearRedeemCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val tvRedeem = findViewById<TextView>(R.id.tvRedeem)
                // Whitespace alone still enables the button; the click handler rejects it after
                // trimming.
                tvRedeem.isEnabled = !s.isNullOrEmpty()
            }

        })
        val tvRedeem = findViewById<TextView>(R.id.tvRedeem)
        tvRedeem.setOnClickListener {
            // Trimming means input "  AB12 " is sent as "AB12", while "   " becomes empty and is
            // rejected below.
            val cdKey = clearRedeemCode.text?.trim()?.toString()
            if (cdKey.isNullOrEmpty()) {
                ToastManager.showToastText("兑换码不能为空")
                return@setOnClickListener
            }

            startUseRedeemCode(cdKey)
        }
        // Set here as well because setText runs only when a code was passed; after that the text
        // watcher keeps the button in step with the input.
        tvRedeem.isEnabled = !redeemCode.isNullOrEmpty()
        if (!redeemCode.isNullOrEmpty()) {
            // 有则直接填入
            clearRedeemCode.setText(redeemCode)
        }
    }

    /**
     * 开始使用兑换码
     */
    private fun startUseRedeemCode(cdKey: String) {
        lifecycleScope.launch {
            showLoading()
            // Any exception from the request is logged and turned into null, so hideLoading below
            // still runs.
            val isSuccess = try {
                //兑换
                GoodsRepository.goodsService.useCdKey(CdKeyBody(cdKey)).isSuccess()
            } catch (e: Exception) {
                Logger.error("getDataSafe error e=" + e.message)
                null
            }
            // Compared with true because null marks a failed call; a false or null result shows no
            // toast.
            if (isSuccess == true) {
                ToastManager.showToastText("兑换成功")
            }
            hideLoading()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before initView, which reads redeemCode to fill the input.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redeem_code)
        initView()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        //加载顶部的menu菜单
        menuInflater.inflate(R.menu.menu_redeem_code_service, menu)
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //给顶部的menu菜单添加点击事件
        when (item.itemId) {
            //客服菜单
            R.id.service -> {
                CustomerServicesNavigate.openCustomerServicesPage(this)
                // Returning true marks the tap as handled and skips super.onOptionsItemSelected.
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
