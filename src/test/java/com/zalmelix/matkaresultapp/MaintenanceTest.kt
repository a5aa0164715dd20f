/*
 * Tests the maintenance shell, MainBypassActivity, which the launch flow opens when the backend is
 * in maintenance, with no login needed. launchInMaintenance turns maintenance on only for the
 * launch and clears it in a finally, so the shell's later requests run normally. The tests check
 * the market list from HomeSecondFragment, which drawer items are visible, the contact tiles,
 * share and two hidden drawer branches. They also check whether contact and enquiry requests carry
 * the stored token or, with none stored, bring up the auth dialog. Its own shows matches
 * substrings, and its pick runs Host.run without settle.
 */
package com.zalmelix.matkaresultapp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zalmelix.matkaresultapp.activity.MainBypassActivity
import com.zalmelix.matkaresultapp.fragment.HomeFragment
import com.zalmelix.matkaresultapp.fragment.HomeSecondFragment
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MaintenanceTest {
    @After fun finish() = Host.finish()

    /** Starts the app from the launcher with the backend in maintenance; ends on the shell. */
    private fun launchInMaintenance(): MainBypassActivity {
        Host.backend.setMaintenance(true)
        try {
            Host.launch()
            Host.run(2000)
            // After 2000 ms the launch screen has moved on, and the next activity followed must be
            // the shell.
            return Host.follow() as MainBypassActivity
        } finally {
            Host.backend.setMaintenance(false)
        }
    }

    /**
     * Matches any shown text that contains text, unlike the shared shows, which needs an exact
     * match.
     */
    private fun shows(a: Activity, text: String) = Host.texts(a).any { text in it }
    private fun pick(a: MainBypassActivity, id: Int) { a.navigationView.menu.performIdentifierAction(id, 0); Host.run() }
    /**
     * Takes the next started intent from the activity's shadow, so each call consumes one intent.
     */
    private fun started(a: Activity): Intent = shadowOf(a).nextStartedActivity
    private fun fillEnquiry(a: Activity, phone: String) =
        listOf(R.id.edt_username to "Shell User", R.id.edt_phone to phone, R.id.edt_email to "shell@example.com",
            R.id.edt_msg to "When is it back?").forEach { (id, text) -> a.findViewById<EditText>(id).setText(text) }

    /**
     * The auth dialog is recognised by its message being exactly the msg_auth string.
     */
    private fun authDialogShown() = ShadowDialog.getShownDialogs().any {
        it is AlertDialog && it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == app.getString(R.string.msg_auth)
    }

    @Test
    fun maintenanceOpensShellListingMarketsWithoutLogin() {
        val shell = launchInMaintenance()
        val list = shell.findViewById<RecyclerView>(R.id.rv_list)
        // The shell's list holds 3 markets once loaded.
        Host.waitFor { list.adapter?.itemCount == 3 }
        assertTrue(shows(shell, "LOTUS") && shows(shell, "TULIP"))
        assertTrue(shell.supportFragmentManager.findFragmentById(R.id.content_frame) is HomeSecondFragment)
        // Listing markets needs no token, so no auth dialog appears even though nobody logged in.
        assertFalse(authDialogShown())
    }

    @Test
    fun shellTilesAndDrawerItems() {
        val shell = launchInMaintenance()
        click(shell, R.id.ll_call)
        assertEquals(Intent.ACTION_DIAL, started(shell).action)
        click(shell, R.id.ll_whatsapp)
        started(shell).let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("api.whatsapp.com", it.data!!.host) }

        val menu = shell.navigationView.menu
        // Collects the ids of the visible items in menu order, so the assert checks both which
        // items show and their order.
        val visible = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId }
        assertEquals(listOf(R.id.nav_home, R.id.nav_contact_us, R.id.nav_enquiry, R.id.nav_share), visible)
        // Picking Home again must replace the content with a new HomeSecondFragment instance.
        val first = shell.supportFragmentManager.findFragmentById(R.id.content_frame)
        pick(shell, R.id.nav_home)
        shell.supportFragmentManager.findFragmentById(R.id.content_frame).let {
            assertTrue(it is HomeSecondFragment); assertNotSame(first, it)
        }
        pick(shell, R.id.nav_share)
        started(shell).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.let {
            assertEquals(Intent.ACTION_SEND, it.action)
            assertEquals("Matka Result", it.getStringExtra(Intent.EXTRA_SUBJECT))
        }
        // Rate app is hidden here, but its branch still opens the store page.
        shell.onNavigationItemSelected(menu.findItem(R.id.nav_rate_app))
        assertEquals("market://details?id=${app.packageName}", started(shell).dataString)
        // The hidden transfer item reads the stored flags through helper: without them it refuses.
        shell.onNavigationItemSelected(menu.findItem(R.id.nav_transfer_points))
        Host.run()
        assertTrue(shows(shell, "Transfer Not Allowed"))
    }

    @Test
    fun contactAndEnquirySendTheStoredToken() {
        val phone = newPhone()
        // login stores a token before the launch, so the shell's contact and enquiry requests have
        // one to send.
        login(phone)
        val shell = launchInMaintenance()
        pick(shell, R.id.nav_contact_us)
        Host.waitFor { shows(shell, "9000000001") }
        click(shell, R.id.ll_call)
        assertEquals("tel:9000000001", started(shell).dataString)

        pick(shell, R.id.nav_enquiry)
        fillEnquiry(shell, phone)
        shell.findViewById<View>(R.id.btn_submit).performClick()
        Host.waitFor { shows(shell, "Your enquiry has been sent") }
        // After a sent enquiry, the content becomes HomeFragment, not the shell's
        // HomeSecondFragment.
        assertTrue(shell.supportFragmentManager.findFragmentById(R.id.content_frame) is HomeFragment)
        assertFalse(authDialogShown())
    }

    @Test
    fun contactAndEnquiryWithoutTokenShowTheAuthDialog() {
        val shell = launchInMaintenance()
        pick(shell, R.id.nav_contact_us)
        Host.waitFor { authDialogShown() }
        // Dismisses every dialog so the next wait sees an auth dialog raised by the enquiry
        // submit.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        pick(shell, R.id.nav_enquiry)
        fillEnquiry(shell, "9000000009")
        click(shell, R.id.btn_submit)
        Host.waitFor { authDialogShown() }
    }

    @Test
    fun shellListShowsServerErrorsStopsAnOfflinePullAndBearsTapsWhileLoadingAndLeaving() {
        val shell = launchInMaintenance()
        val list = shell.findViewById<RecyclerView>(R.id.rv_list)
        Host.waitFor { list.adapter?.itemCount == 3 }
        val home = shell.supportFragmentManager.findFragmentById(R.id.content_frame) as HomeSecondFragment
        // onResume reloads the list, and the tap below lands while that reload is pending.
        home.onResume()
        Host.run()
        list.findViewHolderForAdapterPosition(0)?.itemView?.performClick() // a tap before the list is back
        Host.waitFor { list.adapter?.itemCount == 3 }
        // Checks a 404 error message first, then an offline pull, then a 500 that arrives after
        // the user has left for the enquiry screen.
        outage("gameListSecond") { home.onResume(); Host.waitFor { shows(shell, "Server error. Please try again later.") } }
        assertFalse(pullOffline(home.requireView()))
        outage("gameListSecond", 500) { home.onResume(); pick(shell, R.id.nav_enquiry); settle() }
    }
}
