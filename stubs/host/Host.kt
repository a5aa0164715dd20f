// Stand-in for the Android host, for the start command and the tests: Robolectric runs the app as
// a device would. It starts the backend stand-in and points the app's base-URL setting at it,
// starts the manifest's launcher activity with the launcher intent, lets the main looper run
// (timers and network callbacks alike), starts the activities that the app asks for, hands
// activity results back, and reports a screen: its visible texts and a PNG screenshot.
package host

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendStub
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

object Host {
    /**
     * One backend for the whole run: the app reads its base URL once. Its answers are held except
     * while [waitFor] waits between runs of the looper, so that, as on a device (whose frames come
     * long before a network answer), the app's pending frame is drawn first and no answer lands
     * inside a lifecycle step.
     */
    val backend: BackendStub by lazy {
        BackendStub.start().also { System.setProperty("api.base.url", it.baseUrl); it.hold(true) }
    }

    /** Starts the launcher activity as Android does for a tap on the app's icon. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(intent)
    }

    private var preparedApp: Application? = null

    /** Starts an activity as Android does; the backend is up before the app first reads its base URL. */
    fun start(intent: Intent): Activity {
        backend
        val app = RuntimeEnvironment.getApplication()
        if (preparedApp !== app) {
            preparedApp = app
            // What a device has and Robolectric here leaves out: an ANDROID_ID (login and sign-up
            // send it), and the manifest's content providers created at the app's start.
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3a9c2e71b04d86")
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
            }
        }
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Lets the main looper run for a frame and [millis] of device time; network answers come in [waitFor]. */
    fun run(millis: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(16))
        if (millis > 0) looper.idleFor(Duration.ofMillis(millis))
        looper.idle()
    }

    /** Runs the main looper until [done] holds, as network answers arrive; fails after [seconds]. */
    fun waitFor(seconds: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            run()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            backend.hold(false)
            Thread.sleep(20)
            backend.hold(true)
        }
    }

    /**
     * Lets the app's requests be answered and handled until the network falls quiet, and a snackbar
     * still on screen time out, as on a device left on. A test ends with it, so that no answer to it
     * lands in the next test's app, and that app's first snackbar does not wait behind this one's.
     */
    fun finish() {
        var last = -1
        var quiet = 0
        waitFor {
            val n = backend.answered()
            quiet = if (n == last) quiet + 1 else 0
            last = n
            if (quiet == 5) run(4000)
            quiet > 10
        }
    }

    /** The next activity the app started, started as Android would; null when none. */
    fun next(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Waits for the app to start an activity and starts it. */
    fun follow(seconds: Long = 10): Activity {
        var intent: Intent? = null
        waitFor(seconds) { next().also { intent = it } != null }
        return start(intent!!)
    }

    /** Hands a finished activity's result back to the activity that started it for one. */
    fun returnResult(child: Activity, parent: Activity) {
        val started = shadowOf(parent).nextStartedActivityForResult
        val result = shadowOf(child)
        shadowOf(parent).receiveResult(started.intent, result.resultCode, result.resultIntent)
        run()
    }

    /** The texts a user sees on the screen: labels, entered text, and hints of empty fields. */
    fun texts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView) {
                val text = v.text?.toString().orEmpty()
                val shown = if (text.isEmpty() && v is EditText) v.hint?.toString().orEmpty() else text
                if (shown.isNotBlank()) out += shown
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** Draws the screen into a PNG file. */
    fun screenshot(activity: Activity, file: File): File {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
