/*
 * Tests the wallet screens of MainActivity through WalletSession, which opens a new logged-in
 * account with a given balance and wraps drawer navigation, typing, clicks and snackbar reading. A
 * typical test opens a drawer item, types points and clicks. expect() then waits for the snackbar
 * message and lets it time out, while Host.backend balances confirm what the server recorded. UPI
 * payments are checked by reading the started intent and feeding a result back with receiveResult.
 * outage blocks take one endpoint away to check the server error message. The view ids a test uses
 * exist only while their fragment is shown, so each test must open the right drawer item first.
 */
package com.zalmelix.matkaresultapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zalmelix.matkaresultapp.activity.MainActivity
import com.zalmelix.matkaresultapp.fragment.HomeFragment
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.api.ApiInterface
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import host.Host
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Call

/** A logged-in session with a new account of [balance] points: MainActivity up, its dashboard loaded. */
class WalletSession(balance: Int = 0) {
    val phone = newPhone()
    val main: MainActivity = openShell(phone, balance)
    /**
     * Properties initialise in order, so this is read only after openShell has run. A null auth
     * fails construction here.
     */
    val token = PreferenceHelper(app).auth!!

    fun until(done: () -> Boolean) = Host.waitFor(30, done)

    /** Picks a drawer item as a user does. */
    fun open(id: Int) {
        com.zalmelix.matkaresultapp.settle() // answers still on their way land before the screen changes
        // performIdentifierAction picks the item through the drawer's menu, and Host.run() then
        // lets the new fragment come up.
        main.navigationView.menu.performIdentifierAction(id, 0)
        Host.run()
    }

    /**
     * Searches the whole activity, so it finds views of whichever fragment is currently shown.
     */
    fun <T : View> view(id: Int): T = main.findViewById(id)
    fun text(id: Int) = view<TextView>(id).text.toString()
    fun type(id: Int, text: String) = view<EditText>(id).setText(text)
    /**
     * Host.run() after the click lets posted work run before the next step.
     */
    fun click(id: Int) { view<View>(id).performClick(); Host.run() }

    /** The newest snackbar's text, or null. */
    fun snack(): String? {
        var last: String? = null
        // Walks the whole window depth first. The last snackbar_text met wins, so with several on
        // screen the last in child order is returned.
        fun walk(v: View) {
            if (v.id == com.google.android.material.R.id.snackbar_text) last = (v as TextView).text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(main.window.decorView)
        return last
    }

    fun expect(message: String) {
        // If until gives up with an IllegalStateException, the assertEquals turns the timeout into
        // a failure that shows both the expected and the actual snackbar text.
        try {
            until { snack() == message }
        } catch (e: IllegalStateException) {
            assertEquals(message, snack())
        }
        Host.run(4000) // the snackbar times out, so that the next one shows at once
    }

    /** Waits until the screen's requests are answered (its progress dialog gone). */
    fun settle() = until { ShadowDialog.getLatestDialog()?.isShowing != true }

    /** A request straight to the stand-in over HTTP, as this account. */
    fun <T> api(call: ApiInterface.(String) -> Call<T>?): T {
        // Requests wait while held, so the hold is lifted for the blocking execute() below to get
        // its answer. It is put back in finally, even when the call or a !! fails.
        Host.backend.hold(false)
        // The lambda receives the ApiInterface and the "Bearer" header and builds the request. A
        // null call or null body fails at the !!.
        try { return ApiClient.getClient.call("Bearer $token")!!.execute().body()!! } finally { Host.backend.hold(true) }
    }
}

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @After fun finish() = Host.finish()

    /**
     * peekNextStartedActivityForResult leaves the intent queued, so later peeks see it again.
     * until keeps polling until one has been started.
     */
    private fun WalletSession.upiIntent(): Intent {
        var started: Intent? = null
        until { shadowOf(main).peekNextStartedActivityForResult()?.intent.also { started = it } != null }
        return started!!
    }

    @Test
    fun addFundStartsUpiIntentAndPaidResultCreditsWallet() {
        val s = WalletSession()
        s.open(R.id.nav_add_fund)
        s.type(R.id.edt_points, "500")
        s.click(R.id.btn_add_fund)
        val upi = s.upiIntent()
        // The default choice targets the Google Pay package, with the payee and the amount as the
        // UPI query parameters pa and am.
        assertEquals("com.google.android.apps.nbu.paisa.user", upi.`package`)
        assertEquals("stub-gpay@upi", upi.data!!.getQueryParameter("pa"))
        assertEquals("500", upi.data!!.getQueryParameter("am"))
        // Only here does the UPI app answer: a paid result, delivered by the test.
        shadowOf(s.main).receiveResult(upi, Activity.RESULT_OK, Intent().putExtra("response", "txnId=T${s.phone}&Status=SUCCESS"))
        s.expect("500 points added to your wallet")
        assertEquals(500, Host.backend.balance(s.phone))
    }

    @Test
    fun addFundKeepsDepositLimitsAndUnpaidResultAddsNothing() {
        val s = WalletSession()
        s.open(R.id.nav_add_fund)
        // 50 is under the 100 minimum and 60000 over the 50000 maximum; each shows its own
        // message.
        for ((points, message) in listOf("50" to "Minimum amount should be 100 or more", "60000" to "Maximum amount should be 50000")) {
            s.type(R.id.edt_points, points)
            s.click(R.id.btn_add_fund)
            s.expect(message)
        }
        // Choosing paytm changes both the target package and the payee checked below.
        s.click(R.id.paytm)
        s.type(R.id.edt_points, "500")
        s.click(R.id.btn_add_fund)
        val upi = s.upiIntent()
        assertEquals("net.one97.paytm", upi.`package`)
        assertEquals("stub-other@upi", upi.data!!.getQueryParameter("pa"))
        // A cancelled result with no data must credit nothing, so the balance stays 0.
        shadowOf(s.main).receiveResult(upi, Activity.RESULT_CANCELED, null)
        s.expect("Payment Failed , Please try again")
        assertEquals(0, Host.backend.balance(s.phone))
    }

    private fun WalletSession.openWithdrawWithPaytm(): WalletSession {
        // Saves the Paytm number through the API before the screen opens, so the withdraw screen
        // has a number to show. The wait ends when txt_paytm shows it.
        api { walletsNumber(it, "1", "9811122233") }
        open(R.id.nav_withdraw)
        until { text(R.id.txt_paytm) == "9811122233" }
        return this
    }

    private fun WalletSession.withdraw(points: String, message: String) {
        type(R.id.edt_points, points)
        click(R.id.btn_withdraw_fund)
        expect(message)
    }

    @Test
    fun withdrawToPaytmNumberFromDashboardTakesPoints() {
        val s = WalletSession(1000).openWithdrawWithPaytm()
        // ll_paytm selects the Paytm method; withdrawing 600 leaves 1000 - 600 = 400.
        s.click(R.id.ll_paytm)
        s.withdraw("600", "Withdrawal request of 600 points received")
        assertEquals(400, Host.backend.balance(s.phone))
    }

    @Test
    fun withdrawRefusesWithoutMethodOverBalanceOutsideLimitsAndHours() {
        val s = WalletSession(30000).openWithdrawWithPaytm()
        // Before a method is picked, the request is refused with the method message.
        s.withdraw("600", "Please Select One Method")
        s.click(R.id.ll_paytm)
        // 40000 is over both the 30000 balance and the 25000 maximum; the balance message is the
        // one expected.
        s.withdraw("40000", "Not that much balance")
        s.withdraw("100", "Minimum amount should be 500 or more")
        s.withdraw("26000", "Maximum amount should be 25000")
        // Open and close both at 00:00 leave no time of day inside the window. The finally
        // restores the hours even if the expectation fails.
        Host.backend.setWithdrawalHours("00:00", "00:00")
        try {
            s.withdraw("600", "Withdrawal Timing is Over")
        } finally {
            Host.backend.setWithdrawalHours("00:00", "23:59")
        }
        // None of the refused requests moved points, so all 30000 remain.
        assertEquals(30000, Host.backend.balance(s.phone))
    }

    private fun WalletSession.transfer(number: String, points: String, message: String) {
        type(R.id.edt_number, number)
        type(R.id.edt_points, points)
        click(R.id.btn_transfer_fund)
        expect(message)
    }

    @Test
    fun transferMovesPointsToRegisteredReceiver() {
        val s = WalletSession(1000)
        val to = newPhone()
        // The receiver must exist on the server for the transfer to go through, and its name comes
        // back in the message.
        Host.backend.createAccount("Receiver", to, "pass123", "1234")
        s.open(R.id.nav_transfer_points)
        s.transfer(to, "300", "300 points transferred to Receiver")
        assertEquals(700, Host.backend.balance(s.phone))
        assertEquals(300, Host.backend.balance(to))
    }

    @Test
    fun transferRefusesShortNumberOverBalanceOutsideLimitsAndUnknownReceiver() {
        val s = WalletSession(20000)
        val to = newPhone()
        Host.backend.createAccount("Receiver", to, "pass123", "1234")
        s.open(R.id.nav_transfer_points)
        // A five-digit number is refused as a missing phone number before any amount check.
        s.transfer("98765", "300", "Please Enter Phone Number")
        // From a balance of 20000: 30000 is over it, 50 is under the 100 minimum, 15000 is over
        // the 10000 maximum, and a new unregistered number is unknown. Neither account's balance
        // changes.
        s.transfer(to, "30000", "Not that much balance")
        s.transfer(to, "50", "Minimum amount should be 100 or more")
        s.transfer(to, "15000", "Maximum amount should be 10000")
        s.transfer(newPhone(), "300", "No account with this phone number")
        assertEquals(20000, Host.backend.balance(s.phone))
        assertEquals(0, Host.backend.balance(to))
    }

    @Test
    fun bankDetailsAreSavedAndShownOnWithdraw() {
        val s = WalletSession()
        s.open(R.id.nav_add_bank)
        s.fillBank()
        s.click(R.id.btn_submit)
        s.until { s.main.screen() is HomeFragment } // saved: the app goes back Home
        s.open(R.id.nav_withdraw)
        // The withdraw screen shows the account number saved by fillBank.
        s.until { s.text(R.id.txt_bank_details) == "123456789012" }
    }

    @Test
    fun upiScreensShowAndSaveEachWalletNumber() {
        val s = WalletSession()
        for ((item, number, name) in listOf(Triple(R.id.nav_paytm, "9800000001", "Paytm"),
                Triple(R.id.nav_google_pay, "9800000002", "Google Pay"), Triple(R.id.nav_phonepe, "9800000003", "PhonePe"))) {
            s.open(item)
            // Waits for the screen's own requests before typing the new number.
            s.settle()
            s.type(R.id.edt_phone, number)
            s.click(R.id.btn_submit)
            s.expect("$name number updated")
        }
        // Reopening Google Pay shows the number saved for it, and the withdraw screen then lists
        // all three numbers.
        s.open(R.id.nav_google_pay)
        s.until { s.text(R.id.edt_phone) == "9800000002" }
        s.open(R.id.nav_withdraw)
        s.until { listOf(R.id.txt_paytm, R.id.txt_google_pay, R.id.txt_phone_pe).map(s::text) == listOf("9800000001", "9800000002", "9800000003") }
    }

    private fun WalletSession.fillBank() {
        // The account and its confirmation are the same number, which is what the withdraw screen
        // is expected to show later.
        for ((id, value) in listOf(R.id.edt_username to "Tester", R.id.edt_account_number to "123456789012",
                R.id.edt_confirm_account_number to "123456789012", R.id.edt_ifsc_code to "TEST0001234",
                R.id.edt_bank_name to "Test Bank", R.id.edt_bank_address to "1 Main Road")) type(id, value)
    }

    @Test
    fun paddedPointsGoThroughAndDecimalOrHugePointsAskForValidPoint() {
        // Worked balance: 1000 - 300 transferred - 600 withdrawn leaves 100.
        val s = WalletSession(1000)
        val to = newPhone()
        Host.backend.createAccount("Receiver", to, "pass123", "1234")
        s.open(R.id.nav_transfer_points)
        // A decimal and an 11-digit number both ask for a valid point, while the spaced value is
        // trimmed and goes through.
        for (bad in listOf("1.5", "99999999999")) s.transfer(to, bad, "Please Enter Valid Point")
        s.transfer(to, " 300 ", "300 points transferred to Receiver")
        s.openWithdrawWithPaytm().click(R.id.ll_paytm)
        for (bad in listOf("1.5", "99999999999")) s.withdraw(bad, "Please Enter Valid Point")
        s.withdraw(" 600 ", "Withdrawal request of 600 points received")
        assertEquals(100, Host.backend.balance(s.phone))
        s.open(R.id.nav_add_fund)
        // The padded 500 shows no message; instead it starts the UPI intent that upiIntent waits
        // for.
        for (points in listOf("1.5", "99999999999", " 500 ")) {
            s.type(R.id.edt_points, points)
            s.click(R.id.btn_add_fund)
            if (points != " 500 ") s.expect("Please Enter Valid Point")
        }
        s.upiIntent()
    }

    @Test
    fun walletScreensShowServerErrorWhenTheirEndpointIsLost() {
        // The 1000 balance must stay: every step here that would move points runs under an outage.
        val s = WalletSession(1000)
        val lost = "Server error. Please try again later."
        // With dashboard out, each of these three screens shows the error as it opens.
        outage("dashboard") {
            for (item in listOf(R.id.nav_transfer_points, R.id.nav_withdraw, R.id.nav_paytm)) { s.open(item); s.expect(lost) }
        }
        outage("settings") { s.open(R.id.nav_withdraw); s.expect(lost) }
        s.open(R.id.nav_add_fund)
        s.type(R.id.edt_points, "500")
        // settings is out only during this click. The same click is then repeated with it back,
        // which starts the UPI intent.
        outage("settings") { s.click(R.id.btn_add_fund); s.expect(lost) }
        s.click(R.id.btn_add_fund)
        val upi = s.upiIntent()
        // A paid result arrives while addFund is out, so the error shows and nothing is credited.
        outage("addFund") {
            shadowOf(s.main).receiveResult(upi, Activity.RESULT_OK, Intent().putExtra("response", "txnId=T1&Status=SUCCESS"))
            s.expect(lost)
        }
        s.open(R.id.nav_paytm)
        s.settle()
        s.type(R.id.edt_phone, "9811122233")
        outage("WalletsNumber") { s.click(R.id.btn_submit); s.expect(lost) }
        val to = newPhone()
        Host.backend.createAccount("Receiver", to, "pass123", "1234")
        s.open(R.id.nav_transfer_points)
        outage("transfer") { s.transfer(to, "300", lost) }
        s.openWithdrawWithPaytm().click(R.id.ll_paytm)
        outage("withdrawRequest") { s.withdraw("600", lost) }
        outage("walletHistory") { s.open(R.id.nav_wallet_history); s.expect(lost) }
        s.open(R.id.nav_add_bank)
        s.fillBank()
        outage("updateBankDetails") { s.click(R.id.btn_submit); s.expect(lost) }
        assertEquals(1000, Host.backend.balance(s.phone))
    }

    @Test
    fun leavingAWalletScreenBeforeItsAnswerDoesNotCrash() {
        val s = WalletSession(1000)
        // Right after each request is sent, leave() switches MainActivity to bid history. The test
        // passes when no step crashes.
        fun leave() = s.main.pick(R.id.nav_bid_history)
        s.open(R.id.nav_transfer_points)
        s.type(R.id.edt_number, newPhone())
        s.type(R.id.edt_points, "40000")
        s.click(R.id.btn_transfer_fund)
        leave()
        s.open(R.id.nav_withdraw)
        s.click(R.id.ll_paytm)
        s.type(R.id.edt_points, "40000")
        s.click(R.id.btn_withdraw_fund)
        leave()
        s.open(R.id.nav_add_fund)
        s.type(R.id.edt_points, "50")
        s.click(R.id.btn_add_fund)
        leave()
        s.open(R.id.nav_add_bank)
        s.fillBank()
        s.click(R.id.btn_submit)
        leave()
        s.open(R.id.nav_paytm)
        s.settle()
        s.type(R.id.edt_phone, "9811122233")
        s.click(R.id.btn_submit)
        leave()
        outage("dashboard") { s.open(R.id.nav_paytm); leave() }
        outage("walletHistory", 500) { s.open(R.id.nav_wallet_history); leave() }
    }
}
