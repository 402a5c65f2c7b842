package com.beltevan.phone.android.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.util.ReflectionHelpers
import stubs.server.StubServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.Collections
import java.util.IdentityHashMap

/**
 * The host that stands in for an Android device: it starts the stub API server, writes the setting
 * that points the app at it, boots the app from its launcher activity inside Robolectric and then
 * plays the part of the system (starting the activities the app asks for, delivering results,
 * destroying finished ones) while a user or a test looks at the screen and taps, types and goes back.
 * All behaviour is the app's own.
 */
class AppHost(val server: StubServer) {

    private class Entry(val controller: ActivityController<out Activity>, val caller: Activity?, val requestCode: Int) {
        var started = false
    }

    private val stack = ArrayList<Entry>()

    /** The permission requests the system has already put to the user. */
    private val asked = Collections.newSetFromMap(IdentityHashMap<ShadowActivity.PermissionsRequest, Boolean>())

    /** Whether the app's process has started (on the first launch; later launches reuse it). */
    private var processStarted = false

    /** How many of the toasts shown so far `screen` has already printed. */
    private var toastsPrinted = 0

    /** The system's chooser that a screen opened for a picture (or file), until it is answered. */
    private class Chooser(val caller: Activity, val intent: Intent)

    private var chooser: Chooser? = null

    /** What a page of another app on the phone (the system's settings, its package installer) shows over the app's screen, until back closes it. */
    private var page: List<String>? = null

    /** The phone's download service (the in-app update's package). */
    private val downloads = DownloadService()

    val current: Activity? get() = stack.lastOrNull()?.controller?.get()

    init {
        // view animations run as the display draws them (frame), not on Robolectric's own timer
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true)
        // the phone plays the app's sounds (the scanner's beep): any sound the app opens can be played
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    companion object {
        const val PACKAGE = "com.beltevan.phone.android"
        private val CHOOSERS = listOf(Intent.ACTION_GET_CONTENT, Intent.ACTION_CHOOSER, Intent.ACTION_PICK, Intent.ACTION_OPEN_DOCUMENT)

        /**
         * Writes the app's setting base_api_url (preferences prefs_env_host) before the app starts:
         * call it before anything creates the application (tests run with a lazy application).
         */
        fun pointAppAt(url: String) {
            val dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("$PACKAGE-dataDir").toFile()
            val prefs = File(dataDir, "shared_prefs")
            prefs.mkdirs()
            File(prefs, "prefs_env_host.xml").writeText(
                "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n" +
                    "    <string name=\"base_api_url\">$url</string>\n</map>\n"
            )
        }

        /** Starts the stub server and points the app at it. */
        fun startServer(): StubServer {
            val server = StubServer().start()
            pointAppAt(server.url())
            return server
        }
    }

    /** Boots the app (the application first, as Android does) from its launcher activity. */
    fun launch(): Activity {
        // a new launch starts the app's task anew, as after the user has closed it
        page = null
        stack.toList().reversed().forEach { entry ->
            if (!entry.controller.get().isFinishing) entry.controller.get().finish()
        }
        pump()
        // a phone used with a finger is in touch mode: no view holds the focus that a D-pad would move
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val app = RuntimeEnvironment.getApplication()
        if (!processStarted) {
            // the app's process starts once: Android creates its content providers (okdownload takes its context there)
            processStarted = true
            // the phone's shared storage holds its public folders (Download, Documents) (before the app's providers read it)
            RuntimeEnvironment.getTempDirectory().createIfNotExists("storage-emulated-0").let {
                org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(it)
                org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(it)
            }
            app.packageManager.getPackageInfo(PACKAGE, PackageManager.GET_PROVIDERS).providers?.forEach { info ->
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(info.name) as Class<android.content.ContentProvider>).create(info)
            }
            // the phone's storage has room (4 GB free of 16 GB, in 4 KB blocks)
            org.robolectric.shadows.ShadowStatFs.registerStats("/", 4_000_000, 1_000_000, 1_000_000)
            // the phone has a back camera (the QR code reader's)
            shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
            org.robolectric.shadows.ShadowCamera.addCameraInfo(0, android.hardware.Camera.CameraInfo().apply { facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK })
            // A device has an id; Robolectric's has none until the host gives it one.
            android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "5f3c2a19d0e8b741")
            // the app was installed from its package: the phone holds the signer of that file
            val config = java.util.Properties().apply { AppHost::class.java.getResourceAsStream("/com/android/tools/test_config.properties")!!.use { load(it) } }
            ShadowPackageArchive.signer(File(config.getProperty("android_resource_apk")))?.let {
                shadowOf(app.packageManager).getInternalMutablePackageInfo(PACKAGE).signatures = arrayOf(android.content.pm.Signature(it))
            }
            installSystemApps()
        }
        val launcher = app.packageManager.getLaunchIntentForPackage(PACKAGE)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE)
        val component = launcher.component ?: app.packageManager.resolveActivity(launcher, 0)!!.activityInfo.let {
            android.content.ComponentName(it.packageName, it.name)
        }
        start(launcher.setComponent(component), null, -1)
        pump()
        return current!!
    }

    /**
     * The phone's own apps: the system's permission question, chooser and documents (pictures, files),
     * its settings (an app's page, the install of unknown apps) and its package installer. No market and no browser:
     * an intent that none of these handles throws ActivityNotFoundException, as on such a phone.
     */
    private fun installSystemApps() {
        val app = RuntimeEnvironment.getApplication()
        val packages = shadowOf(app.packageManager)
        fun system(component: String, action: String, scheme: String? = null, type: String? = null, category: String? = null) {
            val name = android.content.ComponentName.unflattenFromString(component)!!
            packages.addActivityIfNotPresent(name)
            packages.addIntentFilterForActivity(name, android.content.IntentFilter(action).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                category?.let { addCategory(it) }
                scheme?.split(',')?.forEach { addDataScheme(it) }
                type?.let { addDataType(it) }
            })
        }
        system("${app.packageManager.permissionControllerPackageName}/com.android.permissioncontroller.permission.ui.GrantPermissionsActivity", PackageManager.ACTION_REQUEST_PERMISSIONS)
        system("android/com.android.internal.app.ChooserActivity", Intent.ACTION_CHOOSER)
        system("com.android.documentsui/.picker.PickActivity", Intent.ACTION_GET_CONTENT, type = "*/*", category = Intent.CATEGORY_OPENABLE)
        system("com.android.documentsui/.picker.PickActivity", Intent.ACTION_OPEN_DOCUMENT, type = "*/*", category = Intent.CATEGORY_OPENABLE)
        system("com.android.documentsui/.picker.PickActivity", Intent.ACTION_PICK, type = "*/*")
        system("com.android.settings/.applications.InstalledAppDetails", android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, scheme = "package")
        system("com.android.settings/.Settings\$ManageExternalSourcesActivity", android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, scheme = "package")
        system("com.android.packageinstaller/.InstallStart", Intent.ACTION_VIEW, scheme = "content,file", type = "application/vnd.android.package-archive")
        shadowOf(app).checkActivities(true)
    }

    /** What a page of the system shows: the app's settings page, or the installer with the package it was given. */
    private fun systemPage(intent: Intent, component: android.content.ComponentName): List<String> {
        val app = RuntimeEnvironment.getApplication()
        if (intent.action != Intent.ACTION_VIEW) return listOf("system settings (${component.className}): ${intent.action}", "app: ${appLabel()} (${intent.data?.schemeSpecificPart})")
        // the installer reads the package through the uri it was given
        val copy = File.createTempFile("install", ".apk")
        app.contentResolver.openInputStream(intent.data!!)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
        val info = app.packageManager.getPackageArchiveInfo(copy.path, 0)
        copy.delete()
        return listOf("system package installer (${component.packageName})", "file: ${intent.data}",
            if (info == null) "there was a problem parsing the package" else "package: ${info.packageName}, version ${info.versionName} (${info.longVersionCode})")
    }

    /** The system's page that turns on the install of unknown apps for this app: the host asks it as a question. */
    private fun askInstallSources(caller: Activity, intent: Intent, requestCode: Int) {
        fun answer(allowed: Boolean) {
            shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(allowed)
            if (requestCode >= 0) shadowOf(caller).receiveResult(intent, if (allowed) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        }
        android.app.AlertDialog.Builder(caller)
            .setTitle(appLabel())
            .setMessage("安装未知应用\nandroid.permission.REQUEST_INSTALL_PACKAGES")
            .setPositiveButton("允许") { _, _ -> answer(true) }
            .setNegativeButton("拒绝") { _, _ -> answer(false) }
            .setOnCancelListener { answer(false) }
            .show()
    }

    private fun start(intent: Intent, caller: Activity?, requestCode: Int) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val info = RuntimeEnvironment.getApplication().packageManager.getActivityInfo(intent.component!!, 0)
        val existing = stack.lastOrNull { it.controller.get().javaClass == cls && !it.controller.get().isFinishing }
        if (info.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK && existing != null) {
            // singleTask: the screens above it close, and it gets the intent
            stack.subList(stack.indexOf(existing) + 1, stack.size).toList().forEach { it.controller.get().finish() }
            stack.filter { it !== existing && it.controller.get().isFinishing }.forEach { entry ->
                stack.remove(entry)
                end(entry)
            }
            existing.controller.newIntent(intent)
            existing.controller.restart().resume().windowFocusChanged(true)
            return
        }
        stack.lastOrNull()?.controller?.let { if (!it.get().isFinishing) it.pause().stop() }
        val controller = Robolectric.buildActivity(cls, intent)
        val entry = Entry(controller, caller, requestCode)
        stack.add(entry)
        controller.create()
        // a screen that finishes in its onCreate is destroyed without being started, as Android does
        if (controller.get().isFinishing) return
        controller.start().postCreate(null).resume().visible().topActivityResumed(true)
        entry.started = true
    }

    private fun end(entry: Entry) {
        if (entry.started) entry.controller.pause().stop().destroy() else entry.controller.destroy()
    }

    /** A runtime permission that the app asks for: the system's question, as a window over the screen. */
    private fun askPermission() {
        val activity = current ?: return
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (!asked.add(request)) return
        fun answer(granted: Boolean) {
            val app = shadowOf(RuntimeEnvironment.getApplication())
            if (granted) app.grantPermissions(*request.requestedPermissions) else app.denyPermissions(*request.requestedPermissions)
            val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // the answer comes back as the system's permission screen returns it
            val data = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { result })
            ReflectionHelpers.callInstanceMethod<Unit>(
                activity, "dispatchActivityResult",
                ReflectionHelpers.ClassParameter.from(String::class.java, "@android:requestPermissions:"),
                ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent::class.java, data),
                ReflectionHelpers.ClassParameter.from(String::class.java, "permission answer"),
            )
        }
        android.app.AlertDialog.Builder(activity)
            .setTitle(appLabel())
            .setMessage(request.requestedPermissions.joinToString("\n"))
            .setPositiveButton("允许") { _, _ -> answer(true) }
            .setNegativeButton("拒绝") { _, _ -> answer(false) }
            .setOnCancelListener { answer(false) }
            .show()
    }

    /** Runs what is due on the main thread, starts the activities asked for and ends finished ones. */
    fun pump() {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            askPermission()
            var changed = false
            val app = RuntimeEnvironment.getApplication()
            val intent = shadowOf(app).nextStartedActivity
            if (intent != null) {
                val top = current
                val forResult = top?.let { shadowOf(it).peekNextStartedActivityForResult() }
                val requestCode = if (forResult != null && forResult.intent.filterEquals(intent)) {
                    shadowOf(top).nextStartedActivityForResult.requestCode
                } else -1
                // the app's own screens start here; the phone's other apps show as their question, chooser or page
                val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
                    ?.takeIf { it.packageName == PACKAGE }?.let { android.content.ComponentName(it.packageName, it.name) }
                if (component != null && component.packageName == PACKAGE) {
                    start(Intent(intent).setComponent(component), if (requestCode >= 0) top else null, requestCode)
                } else if (requestCode >= 0 && intent.action in CHOOSERS) {
                    chooser = Chooser(top!!, intent)
                } else if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
                    // the system's permission question: askPermission shows it
                } else if (intent.action == android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES && top != null) {
                    askInstallSources(top, intent, requestCode)
                } else {
                    // another app's page covers the app's screen
                    app.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.let { system ->
                        page = systemPage(intent, android.content.ComponentName(system.packageName, system.name))
                        top?.takeIf { !it.isFinishing }?.let { stack.last().controller.pause().stop() }
                    }
                }
                changed = true
            }
            val topBefore = stack.lastOrNull()
            val finished = stack.filter { it.controller.get().isFinishing }
            for (entry in finished) {
                val activity = entry.controller.get()
                stack.remove(entry)
                end(entry)
                if (entry.caller != null && entry.requestCode >= 0 && !entry.caller.isFinishing) {
                    val shadow = shadowOf(activity)
                    shadowOf(entry.caller).receiveResult(entry.controller.intent, shadow.resultCode, shadow.resultIntent)
                }
                changed = true
            }
            if (finished.isNotEmpty() && stack.lastOrNull() !== topBefore) {
                stack.lastOrNull()?.controller?.let { if (!it.get().isFinishing) it.restart().resume().windowFocusChanged(true) }
            }
            if (!changed) return
        }
    }

    /** Lets the given time pass, on the app's clock and for its network threads; the screen shows a frame each step. */
    fun waitFor(ms: Long) {
        var left = ms
        while (left > 0) {
            val step = minOf(left, 50L)
            Thread.sleep(step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            frame()
            downloads.step()
            pump()
            left -= step
        }
        pump()
    }

    private var frameBitmap: Bitmap? = null

    /** The display draws the windows that show, which moves their views' animations on, as on a phone. */
    private fun frame() {
        for (root in windows()) {
            if (root.width <= 0 || root.height <= 0) continue
            val bitmap = frameBitmap?.takeIf { it.width >= root.width && it.height >= root.height }
                ?: Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { frameBitmap = it }
            ReflectionHelpers.getField<Any?>(root, "mAttachInfo")?.let { ReflectionHelpers.setField(it, "mDrawingTime", SystemClock.uptimeMillis()) }
            root.draw(Canvas(bitmap))
        }
    }

    /** Waits up to timeoutMs until the condition holds. */
    fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean): Boolean {
        var left = timeoutMs
        while (left > 0) {
            pump()
            if (condition()) return true
            waitFor(50)
            left -= 50
        }
        return condition()
    }

    /** The windows on screen, bottom first: the activity's, then its dialogs (none while a page of the system covers them). */
    fun windows(): List<View> {
        if (page != null) return emptyList()
        val global = WindowManagerGlobal.getInstance()
        val roots = global.viewRootNames.mapNotNull { global.getRootView(it) }.filter { it.isShown }
        val activity = current
        val decor = activity?.window?.decorView
        // a covered screen's windows stay listed: only the top screen's window and its dialogs show
        return roots.filter { activity == null || it === decor || activityOf(it.context) === activity }.sortedBy { if (it === decor) 0 else 1 }
    }

    private fun activityOf(context: android.content.Context?): Activity? {
        var c = context
        while (c != null) {
            if (c is Activity) return c
            c = (c as? android.content.ContextWrapper)?.baseContext
        }
        return null
    }

    private fun visibleViews(root: View): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun idName(v: View): String? = if (v.id == View.NO_ID || v.id < 0x01000000) null else try {
        v.resources.getResourceEntryName(v.id)
    } catch (e: Exception) {
        null
    }

    /** The current activity and, window by window, each visible view with an id or a text. */
    fun screen(): String {
        val sb = StringBuilder()
        if (current == null) {
            // no screen of the app is open: the device shows its home screen with the app's icon
            return sb.append("activity: none (home screen)\n  launcher icon \"").append(appLabel()).append("\"\n").append(toasts()).toString()
        }
        sb.append("activity: ").append(current?.javaClass?.name).append('\n')
        page?.let {
            sb.append("the system's page over it (back closes it):\n")
            it.forEach { line -> sb.append("  ").append(line).append('\n') }
        }
        windows().forEachIndexed { i, root ->
            sb.append("window ").append(i).append(if (i == 0) "" else " (dialog)").append('\n')
            for (v in visibleViews(root)) {
                val id = idName(v)
                // a web page shows as its address
                val text = ((v as? TextView)?.text?.toString() ?: (v as? android.webkit.WebView)?.url)?.takeIf { it.isNotBlank() }
                if (id == null && text == null) continue
                sb.append("  ").append(id ?: "-").append(" [").append(v.javaClass.simpleName).append("]")
                if (text != null) sb.append(" \"").append(text.replace('\n', ' ')).append('"')
                sb.append('\n')
            }
        }
        chooser?.takeIf { it.caller === current }?.let {
            sb.append("chooser (the system's, for ").append(it.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.type ?: it.intent.type)
                .append("): pick <file>, or back\n")
        }
        return sb.append(toasts()).toString()
    }

    /** Answers the open chooser with a file of the user's own, as the system's chooser returns it. */
    fun pick(path: String): Boolean {
        val open = chooser?.takeIf { it.caller === current } ?: return false
        val file = File(path).absoluteFile
        if (!file.isFile) return false
        chooser = null
        shadowOf(open.caller).receiveResult(open.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
        pump()
        return true
    }

    /** The camera of an open QR code reader reads this text. */
    fun scan(text: String): Boolean {
        val reader = current?.window?.decorView?.let { visibleViews(it) }
            ?.firstOrNull { it is com.dlazaro66.qrcodereaderview.QRCodeReaderView } ?: return false
        // the reader hands on what the camera reads only while its decoding is on
        if (!ReflectionHelpers.getField<Boolean>(reader, "mQrDecodingEnabled")) return false
        val listener = ReflectionHelpers.getField<com.dlazaro66.qrcodereaderview.QRCodeReaderView.OnQRCodeReadListener?>(reader, "mOnQRCodeReadListener")
            ?: return false
        listener.onQRCodeRead(text, arrayOf())
        pump()
        return true
    }

    /** The toasts shown since the last call, a line each. */
    private fun toasts(): String {
        val shown = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        val lines = shown.drop(toastsPrinted).joinToString("") {
            "toast: \"" + ReflectionHelpers.getField<String>(Shadow.extract<Any>(it), "text") + "\"\n"
        }
        toastsPrinted = shown.size
        return lines
    }

    /** The view that a user would tap for this id name or visible text, topmost window first. */
    fun find(target: String): View? {
        for (root in windows().reversed()) {
            val views = visibleViews(root)
            views.firstOrNull { idName(it) == target }?.let { return it }
            views.firstOrNull { (it as? TextView)?.text?.toString() == target }?.let { return it }
            views.firstOrNull { (it as? TextView)?.text?.toString()?.contains(target) == true }?.let { return it }
        }
        return null
    }

    /** Taps a view by id name or text; a text inside a link of a TextView taps that link. */
    private fun appLabel(): String = RuntimeEnvironment.getApplication().let { it.applicationInfo.loadLabel(it.packageManager).toString() }

    fun tap(target: String): Boolean {
        if (current == null && target == appLabel()) {
            // the launcher icon on the home screen: a new launch of the app
            launch()
            return true
        }
        val view = find(target) ?: return false
        val text = (view as? TextView)?.text
        if (text is Spanned && text.toString() != target) {
            val start = text.toString().indexOf(target)
            val span = text.getSpans(start, start + target.length, ClickableSpan::class.java).firstOrNull()
            if (span != null) {
                span.onClick(view)
                pump()
                return true
            }
        }
        var v: View? = view
        while (v != null && !v.isClickable) v = v.parent as? View
        if (v == null && view is ViewGroup) {
            // nothing here takes a click itself (a banner's pictures have no id): a finger taps its middle
            val (x, y) = centerInWindow(view)
            drag(view.rootView, x, y, x, y)
        } else {
            (v ?: view).performClick()
        }
        pump()
        return true
    }

    private fun centerInWindow(view: View): Pair<Float, Float> {
        val rect = android.graphics.Rect()
        view.getGlobalVisibleRect(rect)
        return rect.exactCenterX() to rect.exactCenterY()
    }

    /** A finger that goes down at one point, moves to another, rests there and lifts. */
    private fun drag(root: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val looper = shadowOf(Looper.getMainLooper())
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, y: Float) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            event.source = InputDevice.SOURCE_TOUCHSCREEN
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, fromX, fromY)
        if (fromX != toX || fromY != toY) {
            for (i in 1..12) {
                looper.idleFor(Duration.ofMillis(16))
                send(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 12, fromY + (toY - fromY) * i / 12)
            }
            // resting before the lift: the list stops where the finger left it, with no fling
            looper.idleFor(Duration.ofMillis(200))
            send(MotionEvent.ACTION_MOVE, toX, toY)
        }
        looper.idleFor(Duration.ofMillis(50))
        send(MotionEvent.ACTION_UP, toX, toY)
    }

    /** Swipes a list with a finger: up scrolls it on by about what shows of it, down at its top pulls to refresh. */
    fun swipe(target: String, up: Boolean): Boolean {
        // a finger reaches only what is on the screen (not a list on a pager's page beside it)
        val rect = android.graphics.Rect()
        val view = windows().reversed().flatMap { visibleViews(it) }
            .firstOrNull { (idName(it) == target || (it as? TextView)?.text?.toString() == target) && it.getGlobalVisibleRect(rect) }
            ?: return false
        val x = rect.exactCenterX()
        val top = rect.top + rect.height() * 0.1f
        val bottom = rect.bottom - rect.height() * 0.1f
        if (up) drag(view.rootView, x, bottom, x, top) else drag(view.rootView, x, top, x, bottom)
        pump()
        return true
    }

    /** The field that a user types into: the view itself, or the one text field inside it (a spinner's). */
    private fun field(target: String): TextView? = find(target)?.let { view ->
        view as? EditText ?: (view as? ViewGroup)?.let { visibleViews(it).filterIsInstance<EditText>().singleOrNull() } ?: view as? TextView
    }

    /** The keyboard's action key (send, search...) on a text field. */
    fun send(target: String): Boolean {
        val view = field(target) ?: return false
        val action = view.imeOptions and EditorInfo.IME_MASK_ACTION
        view.onEditorAction(if (action == EditorInfo.IME_ACTION_UNSPECIFIED) EditorInfo.IME_ACTION_DONE else action)
        pump()
        return true
    }

    fun type(target: String, value: String): Boolean {
        val view = field(target) as? EditText ?: return false
        view.requestFocus()
        view.setText(value)
        pump()
        return true
    }

    /** The back key: the top window (a dialog, or the screen) gets it, as from the phone's key. */
    fun back() {
        if (page != null) {
            // the back key closes the system's page: the app's screen shows again
            page = null
            stack.lastOrNull()?.controller?.let { top -> if (!top.get().isFinishing) top.restart().resume().windowFocusChanged(true) }
            pump()
            return
        }
        chooser?.takeIf { it.caller === current }?.let {
            // the back key closes the system's chooser: nothing is picked
            chooser = null
            shadowOf(it.caller).receiveResult(it.intent, Activity.RESULT_CANCELED, null)
            pump()
            return
        }
        windows().lastOrNull()?.let { window ->
            val now = SystemClock.uptimeMillis()
            window.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0))
            window.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0))
        }
        pump()
    }

    /** Draws the screen (the activity and its dialogs over a dimmed backdrop) into a PNG file. */
    fun shot(file: File) {
        val roots = windows()
        val base = roots.firstOrNull() ?: current?.window?.decorView ?: return
        val width = maxOf(base.width, 1)
        val height = maxOf(base.height, 1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        base.draw(canvas)
        for (dialog in roots.drop(1)) {
            canvas.drawColor(Color.argb(128, 0, 0, 0))
            canvas.save()
            canvas.translate((width - dialog.width) / 2f, (height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
