/*
 * Holds the helpers that the other test classes in this package share, plus tests of
 * MainActivity's shell. The shell tests cover the MPIN and camera path into Home, drawer items
 * gated by the betting and transfer flags, navigation, back handling, offline pull-to-refresh and
 * error statuses. login creates an account on Host.backend and writes the matching session into
 * PreferenceHelper. openShell calls login before Host.start, so the stored session exists when
 * MainActivity is created, and then waits for the header and Home's list. settle, pick and says
 * are the waits that keep each step from racing the network replies.
 */
package com.zalmelix.matkaresultapp

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalmelix.matkaresultapp.activity.ChangePasswordActivity
import com.zalmelix.matkaresultapp.activity.MainActivity
import com.zalmelix.matkaresultapp.fragment.*
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import host.Host
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.random.Random

internal val app get() = RuntimeEnvironment.getApplication()

/**
 * Random.nextInt excludes its upper bound, so the phone is "7" plus nine digits, ten digits in
 * all. A fresh one per call gives each test its own account.
 */
internal fun newPhone() = "7" + Random.nextInt(100_000_000, 999_999_999)

/** Stores a session as LoginActivity does for a new account of [phone]. */
internal fun login(phone: String, balance: Int = 1000, betting: Boolean = true, transfer: Boolean = true) {
    // The token that createAccount returns becomes the stored auth. The PIN "1234" matches the
    // userPin written below, which lets the MPIN test unlock with taps 1, 2, 3, 4.
    val token = Host.backend.createAccount("Player $phone", phone, "secret1", "1234", balance)
    Host.backend.setFlags(phone, betting, transfer)
    PreferenceHelper(app).apply {
        isLogin = true; auth = token; userPin = "1234"; name = "Player $phone"; this.phone = phone
        // The flags are stored as the strings "yes" and "no", matching what setFlags just gave the
        // backend.
        this.balance = "$balance"; isBetting = if (betting) "yes" else "no"; isTransfer = if (transfer) "yes" else "no"
        loginMsg = "Welcome back!"
    }
}

/** The main screen of a logged-in user with the camera granted, once Home has loaded. */
internal fun openShell(phone: String = newPhone(), balance: Int = 1000, betting: Boolean = true, transfer: Boolean = true): MainActivity {
    login(phone, balance, betting, transfer)
    PreferenceHelper(app).isAppLaunched = true
    // Granting the camera before the start keeps the permission screen out of the way; the MPIN
    // test shows that screen appearing when no grant exists.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    val main = Host.start(Intent(app, MainActivity::class.java)) as MainActivity
    // Home has loaded once the drawer header shows this phone and Home's list has at least one
    // row.
    Host.waitFor { main.header() == phone && main.listed() > 0 }
    settle()
    return main
}

/** Lets the network answer what the screen asked for, as a user waits for it to load. */
internal fun settle() {
    // n makes the condition false for the first 12 polls, so requests have time to open their
    // dialogs before the check. After that, it waits until no non-alert dialog of a live activity
    // is showing.
    var n = 0
    Host.waitFor { ++n > 12 && ShadowDialog.getShownDialogs().none { it.isShowing && it !is AlertDialog && !it.ownerActivity!!.isFinishing } }
}

internal fun MainActivity.header() = navigationView.getHeaderView(0).findViewById<TextView>(R.id.txt_number).text.toString()
internal fun Activity.balance() = findViewById<TextView>(R.id.txt_current_balance)?.text.toString()
/**
 * Gives 0 when the content is not Home or its list has no adapter yet.
 */
internal fun MainActivity.listed() = (supportFragmentManager.findFragmentById(R.id.content_frame) as? HomeFragment)
    ?.rv_list?.adapter?.itemCount ?: 0
internal fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.content_frame)
/**
 * Selects the item as a drawer tap does, then waits for the new screen's requests.
 */
internal fun MainActivity.pick(id: Int) {
    navigationView.menu.performIdentifierAction(id, 0)
    settle()
}
/**
 * Needs a whole text to equal text; MaintenanceTest has its own shows that matches substrings.
 */
internal fun shows(a: Activity, text: String) = Host.texts(a).contains(text)
internal fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); Host.run() }

/** Shows [msg] and lets the snackbar time out, so that the next one shows at once. */
internal fun Activity.says(msg: String) {
    Host.waitFor { shows(this, msg) }
    Host.run(4000)
}
/** Runs [block] while the stand-in answers [route] with HTTP [code], as a server that has lost it does. */
internal fun outage(route: String, code: Int = 404, block: () -> Unit) {
    Host.backend.setOutage(route, code)
    // The finally clears the outage even when block fails, so later steps and tests reach the
    // route normally.
    try { block() } finally { Host.backend.setOutage(route, null) }
}
/** Pulls [screen]'s list down as a drag does: spinner on, then the layout's own refresh listener. */
internal fun pull(screen: View): SwipeRefreshLayout {
    val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
    swipe.isRefreshing = true
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    return swipe
}
/** [pull]s with no network; true while the spinner still spins. */
internal fun pullOffline(screen: View): Boolean {
    val net = shadowOf(app.getSystemService(ConnectivityManager::class.java))
    val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
    // A null active network makes the screen see no connection. The finally restores the old
    // network so later steps are online again.
    net.setActiveNetworkInfo(null)
    try { return pull(screen).isRefreshing } finally { net.setActiveNetworkInfo(online) }
}
/**
 * The most recent AlertDialog shown, or null when none was shown.
 */
internal fun alert() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()
internal fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

/** Lets the drawer's slide finish: Robolectric has no draw pass to call computeScroll. */
private fun DrawerLayout.slide() {
    Host.run(700)
    // computeScroll is called after the time has passed, so the drag helper can move the drawer to
    // its end position; the last run lets the resulting callbacks run.
    computeScroll()
    Host.run()
}

@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    @After fun finish() = Host.finish()

    @Test
    fun mpinThenCameraGrantOpensHomeWithDashboardAndLoginMessageOnce() {
        val phone = newPhone()
        login(phone, balance = 750)
        PreferenceHelper(app).name = ""
        Host.launch()
        // Advances 2000 ms so the launch screen moves on; follow then returns the MPIN activity.
        Host.run(2000)
        val mpin = Host.follow()
        settle()
        // Taps the PIN 1234 that login stored.
        listOf(R.id.one, R.id.two, R.id.three, R.id.four).forEach { mpin.findViewById<TextView>(it).performClick() }
        val main = Host.follow() as MainActivity
        // The camera is not granted in this test, so a permission activity follows and
        // MainActivity shows no fragment yet.
        val ask = Host.follow()
        assertEquals("com.gun0912.tedpermission.TedPermissionActivity", ask.javaClass.name)
        assertNull(main.screen())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Feeds the grant result back to the permission activity as the system would after a
        // grant.
        ask.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The balance of 750 is shown with two decimals, and Home lists 3 markets.
        Host.waitFor { main.header() == phone && main.balance() == "750.00" && main.listed() == 3 }
        settle()
        assertTrue(main.screen() is HomeFragment)
        assertEquals("Player $phone", main.navigationView.getHeaderView(0).findViewById<TextView>(R.id.txt_name).text.toString())
        val welcome = alert()!!
        assertEquals("Welcome back!", welcome.message())
        welcome.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Host.run()
        assertFalse(welcome.isShowing)

        // A second MainActivity must not show a new welcome alert: the latest AlertDialog is still
        // the first one, so the login message appears only once.
        val again = Host.start(Intent(app, MainActivity::class.java)) as MainActivity
        Host.waitFor { again.listed() == 3 }
        settle()
        assertSame(welcome, alert())
    }

    @Test
    fun bettingFlagHidesWalletItemsAndTransferNeedsBothFlags() {
        // These twelve items depend on the betting flag.
        val items = listOf(R.id.nav_add_fund, R.id.nav_withdraw, R.id.nav_wallet_history, R.id.nav_transfer_points,
            R.id.nav_win_history, R.id.nav_bid_history, R.id.nav_rate, R.id.nav_rate_app, R.id.nav_add_bank,
            R.id.nav_paytm, R.id.nav_google_pay, R.id.nav_phonepe)
        val off = openShell(betting = false)
        assertTrue(items.none { off.navigationView.menu.findItem(it).isVisible })
        assertTrue(off.navigationView.menu.findItem(R.id.nav_how_to_play).isVisible)

        // With transfer off, all the items stay visible, but picking transfer keeps Home on screen
        // and shows a refusal.
        val noTransfer = openShell(transfer = false)
        assertTrue(items.all { noTransfer.navigationView.menu.findItem(it).isVisible })
        noTransfer.pick(R.id.nav_transfer_points)
        assertTrue(noTransfer.screen() is HomeFragment)
        noTransfer.says("Transfer Not Allowed \n Please Contact Admin")
    }

    @Test
    fun drawerItemsOpenTheirScreensShareAndRate() {
        val main = openShell()
        // Pairs each drawer item with the fragment class and action-bar title it must show. The
        // three UPI items share one class and differ only in title.
        val screens = listOf(
            R.id.nav_add_fund to (AddFundFragment::class to "Add Points"),
            R.id.nav_withdraw to (WithdrawFragment::class to "Withdraw Points"),
            R.id.nav_wallet_history to (WalletTransactionFragment::class to "Histoy"),
            R.id.nav_transfer_points to (TransferFragment::class to "Transfer Points"),
            R.id.nav_win_history to (WinHistoryFragment::class to "Win History"),
            R.id.nav_bid_history to (BidHistoryFragment::class to "Bid History"),
            R.id.nav_add_bank to (AddBankFragment::class to "Add Bank"),
            R.id.nav_paytm to (UPIFragment::class to "PayTM UPI"),
            R.id.nav_google_pay to (UPIFragment::class to "Google Pay UPI"),
            R.id.nav_phonepe to (UPIFragment::class to "PhonePe UPI"),
            R.id.nav_rate to (RateFragment::class to "Rate List"),
            R.id.nav_how_to_play to (HowToPlayFragment::class to "How To Play"),
            R.id.nav_contact_us to (ContactUsFragment::class to "Contact Us"),
            R.id.nav_enquiry to (EnquiryFragment::class to "Enquiry"),
            R.id.nav_home to (HomeFragment::class to "Matka Result"),
        )
        // Home comes last in the list, so the loop ends back on Home.
        for ((id, screen) in screens) {
            main.pick(id)
            assertEquals(screen.first, main.screen()!!::class)
            assertEquals(screen.second, main.supportActionBar!!.title)
        }
        main.pick(R.id.nav_change_password)
        assertEquals(ChangePasswordActivity::class.java.name, Host.next()!!.component!!.className)

        // Share opens a chooser; the send intent with the subject and text travels inside
        // EXTRA_INTENT.
        main.pick(R.id.nav_share)
        val chooser = Host.next()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "Matka Result", share.action to share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Play daily markets and Star Line draws: https://example.com/app", share.getStringExtra(Intent.EXTRA_TEXT))

        main.pick(R.id.nav_rate_app)
        assertEquals("market://details?id=com.zalmelix.matkaresultapp", Host.next()!!.dataString)
    }

    @Test
    fun pullToRefreshWithNoConnectionStopsTheSpinner() {
        val main = openShell()
        (main.screen() as HomeFragment).rv_list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.img_chart).performClick()
        settle()
        // false means the spinner stopped even though there was no network. This first check is on
        // the chart screen opened from row 0.
        assertFalse(pullOffline(main.screen()!!.requireView()))
        for (id in listOf(R.id.nav_rate, R.id.nav_bid_history, R.id.nav_home)) {
            main.pick(id)
            assertFalse(pullOffline(main.screen()!!.requireView()))
        }
        (main.screen() as HomeFragment).rv_list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping a row opens another activity, whose list is reached through its window's decor
        // view.
        assertFalse(pullOffline(Host.follow().window.decorView))
        main.pick(R.id.nav_wallet_history)
        // Wallet history is a child fragment inside the wallet transaction screen, so its own view
        // is pulled.
        assertFalse(pullOffline(main.screen()!!.childFragmentManager.fragments.filterIsInstance<WalletHistoryFragment>().first().requireView()))
    }

    @Test
    fun backClosesDrawerThenReturnsHomeThenLeaves() {
        val main = openShell()
        main.pick(R.id.nav_rate)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START)
        drawer.slide()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // The first back only closes the drawer and leaves the rates screen in place. The second
        // returns to Home, and the third finishes the activity.
        main.onBackPressed()
        drawer.slide()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertTrue(main.screen() is RateFragment)
        main.onBackPressed()
        Host.waitFor { main.listed() == 3 }
        settle()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun dashboardOrSettingsErrorStatusShowsServerError() {
        login(newPhone()) // camera not granted: Home, which asks the dashboard too, stays unloaded
        for (route in listOf("dashboard", "settings")) outage(route) {
            // The assertion inside says waits for the message, so each route's 404 must surface as
            // the internal-server message.
            Host.start(Intent(app, MainActivity::class.java)).says(app.getString(R.string.internal_server_msg))
        }
    }
}
