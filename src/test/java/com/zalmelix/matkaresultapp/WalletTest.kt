package com.zalmelix.matkaresultapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.gun0912.tedpermission.TedPermissionProvider
import com.squareup.picasso.PicassoProvider
import com.zalmelix.matkaresultapp.activity.MainActivity
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.random.Random

/** A logged-in session with a new account of [balance] points: MainActivity up, its dashboard loaded. */
class Session(balance: Int = 0) {
    val phone = "7" + Random.nextLong(100_000_000, 999_999_999)
    val token = Host.backend.createAccount("Tester", phone, "pass123", "1234", balance)
    val main: MainActivity

    init {
        val app = RuntimeEnvironment.getApplication()
        val (t, p) = token to phone
        PreferenceHelper(app).apply {
            isLogin = true; auth = t; name = "Tester"; phone = p; this.balance = "$balance"
            isBetting = "yes"; isTransfer = "yes"; userPin = "1234"; isAppLaunched = true
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Android creates the (merged) manifest's providers as the process starts; Robolectric does not.
        Robolectric.setupContentProvider(TedPermissionProvider::class.java, "${app.packageName}.tedpermissionprovider")
        Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
        // On a device a frame (which builds the options menu that Home's balance is written to) comes
        // long before a network answer; here the stand-in answers at once, so the window is shown
        // and drawn before the activity resumes and sends its requests.
        val c = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null).visible()
        Host.run(100)
        main = c.resume().get()
        until { txt(main.navigationView.getHeaderView(0), R.id.txt_number) == phone && view<ViewPager>(R.id.view_pager).adapter != null }
    }

    private fun txt(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Runs the device, frames included (device time goes on as real time does), until [done]. */
    fun until(done: () -> Boolean) = Host.waitFor { Host.run(16); done() }

    /** Picks a drawer item as a user does. */
    fun open(id: Int) {
        main.navigationView.menu.performIdentifierAction(id, 0)
        Host.run()
    }

    fun <T : View> view(id: Int): T = main.findViewById(id)
    fun type(id: Int, text: String) = view<EditText>(id).setText(text)
    fun click(id: Int) { view<View>(id).performClick(); Host.run() }
    fun texts() = Host.texts(main)
    fun shows(text: String) = texts().any { text in it }
    fun waitFor(text: String) = until { shows(text) }
}

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @Test
    fun addFundStartsUpiIntentAndPaidResultCreditsWallet() {
        val s = Session()
        s.open(R.id.nav_add_fund)
        s.type(R.id.edt_points, "500")
        s.click(R.id.btn_add_fund)
        var started: Intent? = null
        s.until { shadowOf(s.main).peekNextStartedActivityForResult()?.intent.also { started = it } != null }
        val upi = started!!
        assertEquals("com.google.android.apps.nbu.paisa.user", upi.`package`)
        assertEquals("stub-gpay@upi", upi.data!!.getQueryParameter("pa"))
        assertEquals("500", upi.data!!.getQueryParameter("am"))
        // Only here does the UPI app answer: a paid result, delivered by the test.
        shadowOf(s.main).receiveResult(upi, Activity.RESULT_OK, Intent().putExtra("response", "txnId=T${s.phone}&Status=SUCCESS"))
        s.waitFor("500 points added")
        assertEquals(500, Host.backend.balance(s.phone))
    }
}
