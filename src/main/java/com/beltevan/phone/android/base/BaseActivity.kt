/*
 * Base activity that forwards touch, activity-result, pause and resume events to a listener deque.
 * It also shows and hides a loading dialog and turns on an up-navigation action bar by default.
 */
package com.beltevan.phone.android.base

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import app.lifecycle.ActivityLifecycleListener
import java.util.concurrent.ConcurrentLinkedDeque

open class BaseActivity : AppCompatActivity(), LoadingController {

    companion object {
        /**
         * Because the deque lives in the companion object, every BaseActivity instance shares it
         * and iterates it without locking.
         */
        private val listeners: ConcurrentLinkedDeque<ActivityLifecycleListener> =
            ConcurrentLinkedDeque<ActivityLifecycleListener>()
    }

    private var loadingDialog: LoadingDialog? = null

    /**
     * Any earlier dialog is dismissed first. The new one is shown only when it isn't already
     * added, so an attached dialog is not shown twice.
     */
    override fun showLoading() {
        loadingDialog?.dismiss()
        loadingDialog = LoadingDialog.getInstance()
        if (loadingDialog == null || !loadingDialog!!.isAdded) {
            loadingDialog?.show(supportFragmentManager, null)
        }
    }

    override fun hideLoading() {
        if (loadingDialog != null && loadingDialog!!.isAdded) {
            loadingDialog!!.dismiss()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        for (listener in listeners) {
            listener?.onPageTouch(this@BaseActivity, ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Read by onOptionsItemSelected, so the home item acts as back only while up-navigation is on.
     */
    private var homeAsUpEnabled = false

    fun setActionBarVisible(visible: Boolean) {
        supportActionBar?.let {
            if (!visible && it.isShowing) {
                it.hide()
            } else if (visible && !it.isShowing) {
                it.show()
            }
        }
    }

    /**
     * Shows the action bar only when back navigation is wanted, and always sets its elevation to
     * 0.
     */
    fun setNavigationBack(isBack: Boolean) {
        homeAsUpEnabled = isBack
        setActionBarVisible(isBack)
        supportActionBar?.setDisplayHomeAsUpEnabled(isBack)
        supportActionBar?.elevation = 0f
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (listener in listeners) {
            listener?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState
        )
        // Every subclass starts with a visible action bar and an up arrow. Calling
        // setNavigationBack(false) afterwards hides both.
        setNavigationBack(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroying any one instance empties the shared deque for all activities.
        listeners.clear()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home && homeAsUpEnabled) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        for (listener in listeners) {
            listener?.onPagePause(this@BaseActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        for (listener in listeners) {
            listener?.onPageResume(this@BaseActivity)
        }
    }
}
