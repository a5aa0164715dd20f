/*
 * Tests VoiceFirebaseMessagingService by building it with Robolectric and calling
 * onMessageReceived directly. Data pushes and notification-style pushes must each post exactly one
 * notification whose tap opens MainActivity. A push titled "refresh" posts nothing. Instead, it
 * makes the shown screens reload and start MpinActivity once. The @Before step clears
 * LocalBroadcastManager's singleton so that receivers registered by earlier tests' activities do
 * not answer these pushes.
 */
package com.zalmelix.matkaresultapp

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.messaging.RemoteMessage
import com.zalmelix.matkaresultapp.activity.MainActivity
import com.zalmelix.matkaresultapp.activity.MainBypassActivity
import com.zalmelix.matkaresultapp.activity.MpinActivity
import com.zalmelix.matkaresultapp.fcm.VoiceFirebaseMessagingService
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @After fun finish() = Host.finish()

    /**
     * Reads every notification posted so far through the NotificationManager's shadow.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** A fresh process, as on a device: no receivers left registered by earlier tests' screens. */
    @Before
    fun freshLocalBroadcasts() {
        // mInstance is static, so setting it to null on the class drops the old instance; the next
        // getInstance builds an empty one.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Delivers a push as the host does: the service created, then onMessageReceived. */
    private fun push(vararg pairs: Pair<String, String>) {
        // Each pair becomes a string extra of the RemoteMessage's bundle.
        val bundle = Bundle().apply { pairs.forEach { (k, v) -> putString(k, v) } }
        Robolectric.buildService(VoiceFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
        Host.run()
    }

    private fun assertPosted(title: String, text: String) {
        // single fails unless exactly one notification was posted.
        val n = notifications.single()
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT))
        // The notification's PendingIntent must wrap an intent for MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun dataMessagePostsNotificationOpeningMain() {
        push("title" to "Result declared", "body" to "Lotus: 123-6")
        assertPosted("Result declared", "Lotus: 123-6")
    }

    @Test
    fun notificationMessagePostsNotificationOpeningMain() {
        // Keys with the "gcm.notification." prefix make RemoteMessage carry a notification payload
        // instead of plain data.
        push("gcm.notification.title" to "Holiday", "gcm.notification.body" to "Markets closed today")
        assertPosted("Holiday", "Markets closed today")
    }

    @Test
    fun refreshReloadsDashboardAndHomeAfterMovingBetweenDrawerScreens() {
        val phone = newPhone()
        val main = openShell(phone)
        val menu = main.navigationView.menu
        // Home counts as loaded once both its pager and its list have adapters.
        val homeLoaded = {
            main.findViewById<ViewPager>(R.id.view_pager)?.adapter != null && main.findViewById<RecyclerView>(R.id.rv_list)?.adapter != null
        }
        Host.waitFor { homeLoaded() && main.navigationView.getHeaderView(0).findViewById<TextView>(R.id.txt_number).text == phone }
        assertTrue(menu.findItem(R.id.nav_add_fund).isVisible)
        menu.performIdentifierAction(R.id.nav_contact_us, 0)
        Host.waitFor { Host.texts(main).any { "9000000001" in it } }
        menu.performIdentifierAction(R.id.nav_home, 0)
        // Home is shown a second time, so a receiver could have been registered on each visit.
        Host.waitFor(done = homeLoaded)
        // Drains every started intent so the asserts below see only what the push started.
        while (Host.next() != null) Unit

        // Betting is turned off on the backend before the refresh, so the reloaded dashboard must
        // hide the wallet items.
        Host.backend.setFlags(phone, betting = false)
        push("title" to "refresh", "body" to "")
        assertTrue(notifications.isEmpty())
        Host.waitFor { !menu.findItem(R.id.nav_add_fund).isVisible }
        assertFalse(menu.findItem(R.id.nav_withdraw).isVisible)
        // Home's receiver asks for the MPIN; only the Home on screen answers.
        assertEquals(MpinActivity::class.java.name, Host.next()!!.component!!.className)
        // Exactly one MPIN start follows the refresh, even though Home was opened twice.
        assertNull(Host.next())
    }

    @Test
    fun refreshInMaintenanceShellAfterHomeTapsStartsMpinOnce() {
        val shell = Host.start(Intent(app, MainBypassActivity::class.java)) as MainBypassActivity
        // Home is picked twice, so the shell creates Home twice, yet the refresh below must still
        // start the MPIN screen only once.
        repeat(2) { shell.navigationView.menu.performIdentifierAction(R.id.nav_home, 0); Host.run() }
        while (Host.next() != null) Unit
        push("title" to "refresh")
        assertTrue(notifications.isEmpty())
        assertEquals(MpinActivity::class.java.name, Host.next()!!.component!!.className)
        assertNull(Host.next())
    }
}
