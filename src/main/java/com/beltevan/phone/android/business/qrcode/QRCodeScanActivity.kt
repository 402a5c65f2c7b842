/*
 * Scans a QR code with the back camera and returns the decoded text to the caller as the
 * "scanResult" extra with RESULT_OK, or returns RESULT_CANCELED when camera permission is refused
 * or back is pressed. The layout is only set once permission is granted, so the scanner view is
 * configured right after setContentView. Each onResume decides whether to beep from the ringer
 * mode and prepares the beep player at most once. The first decoded text plays the beep, vibrates
 * and finishes the activity, while the options menu toggles the torch.
 */
package com.beltevan.phone.android.business.qrcode

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Vibrator
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.beltevan.phone.android.R
import com.beltevan.phone.android.base.BaseActivity
import com.beltevan.phone.android.utils.permission.PermissionUtil
import java.io.IOException
import kotlinx.coroutines.launch

@Route(path = "/main/qrCodeScan")
class QRCodeScanActivity : BaseActivity(), QRCodeReaderView.OnQRCodeReadListener {
    /**
     * Created by prepareBeep and released in onDestroy; stays null while beeping is off or if
     * loading the raw sound failed.
     */
    private var beepPlayer: MediaPlayer? = null
    private var vibrateEnabled = false
    private var beepEnabled = false
    /**
     * Kept from onCreateOptionsMenu so onResume can reset the flash item; null until the menu
     * exists.
     */
    private var optionsMenu: Menu? = null

    /**
     * Rewinds after each play so the next start() plays the beep from the beginning.
     */
    private val completionListener = MediaPlayer.OnCompletionListener { mediaPlayer -> mediaPlayer.seekTo(0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The permission request suspends inside the lifecycle coroutine, and no view exists until
        // it returns true.
        lifecycleScope.launch {
            if (PermissionUtil.requestPermission(this@QRCodeScanActivity, Manifest.permission.CAMERA, true)) {
                initView()
            } else {
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    private fun initView() {
        setContentView(R.layout.activity_qrcode_scan)
        configureScanner()
    }

    private fun prepareBeep() {
        // The null check stops repeated onResume calls from building a second player.
        if (beepEnabled && beepPlayer == null) {
            // Routes the hardware volume keys to the music stream that the beep uses.
            volumeControlStream = AudioManager.STREAM_MUSIC
            beepPlayer = MediaPlayer()
            beepPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            beepPlayer?.setOnCompletionListener(completionListener)
            val file = resources.openRawResourceFd(R.raw.beep)
            try {
                beepPlayer?.setDataSource(file.fileDescriptor, file.startOffset, file.length)
                file.close()

                // The beep plays at one tenth of full volume on both channels.
                beepPlayer?.setVolume(0.10f, 0.10f)
                beepPlayer?.prepare()
            } catch (e: IOException) {
                // After a load failure the player is cleared, so beepAndVibrate's null-safe call
                // plays nothing.
                beepPlayer?.release()
                beepPlayer = null
            }
        }
    }

    private fun configureScanner() {
        findViewById<QRCodeReaderView>(R.id.qrCodeReaderView).setOnQRCodeReadListener(this)
        findViewById<QRCodeReaderView>(R.id.qrCodeReaderView).setQRDecodingEnabled(true)
        // Autofocus retriggers every 2000 ms, and the torch starts off to match the unchecked
        // flash item.
        findViewById<QRCodeReaderView>(R.id.qrCodeReaderView).setAutofocusInterval(2000L)
        findViewById<QRCodeReaderView>(R.id.qrCodeReaderView).setTorchEnabled(false)
        findViewById<QRCodeReaderView>(R.id.qrCodeReaderView).setBackCamera()
        findViewById<QRCodeReaderView>(R.id.qrCodeReaderView).startCamera()
    }

    override fun onQRCodeRead(text: String?, points: Array<PointF>?) {
        // A null text is ignored. Otherwise it is sent back as the "scanResult" extra with
        // RESULT_OK.
        if (text == null) {
            return
        }
        beepAndVibrate()
        // Decoding is paused so the same code is not read again, then re-enabled after 3000 ms.
        findViewById<QRCodeReaderView>(R.id.qrCodeReaderView).setQRDecodingEnabled(false)
        findViewById<QRCodeReaderView>(R.id.qrCodeReaderView).postDelayed({ findViewById<QRCodeReaderView>(R.id.qrCodeReaderView).setQRDecodingEnabled(true) }, 3000)
        val data = Intent()
        data.putExtra("scanResult", text)
        setResult(RESULT_OK, data)
        finish()
    }

    private fun beepAndVibrate() {
        if (beepEnabled) {
            beepPlayer?.start()
        }

        // Vibrates for 200 ms; the nullable cast skips this when no vibrator service is returned.
        if (vibrateEnabled) {
            (getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(200L)
        }
    }

    override fun onResume() {
        super.onResume()
        //处理声音
        beepEnabled = true
        // Beeping stays on only in normal ringer mode; silent or vibrate mode, or a missing audio
        // service, turns it off before prepareBeep runs.
        val audioService = getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        if (audioService == null || audioService.ringerMode != AudioManager.RINGER_MODE_NORMAL) {
            beepEnabled = false
        }
        prepareBeep()
        //震动
        vibrateEnabled = true

        // Resets the flash item's icon and checked state to off; the safe calls cover a menu that
        // has not been created yet.
        optionsMenu?.findItem(R.id.flash)?.let {
            it.setIcon(R.drawable.ic_scan_flash_off)
            it.isChecked = false
        }
    }

    override fun onDestroy() {
        beepPlayer?.release()
        super.onDestroy()
    }

    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_scan_flash, menu)
        optionsMenu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.flash -> {
                // The state is read before it is flipped: an unchecked item turns the torch on,
                // and a checked one turns it off.
                val isChecked = item.isChecked
                item.isChecked = !isChecked
                if (!isChecked) {
                    item.setIcon(R.drawable.ic_scan_flash_on)
                    findViewById<QRCodeReaderView>(R.id.qrCodeReaderView)?.let {
                        it.setTorchEnabled(true)
                    }
                } else {
                    item.setIcon(R.drawable.ic_scan_flash_off)
                    findViewById<QRCodeReaderView>(R.id.qrCodeReaderView)?.let {
                        it.setTorchEnabled(false)
                    }
                }
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

}
