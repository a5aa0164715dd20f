/*
 * Checks the wallet, bid and win history screens of MainActivity through WalletSession. Bids are
 * placed straight over the backend's HTTP API rather than through the bid screens. rows() flattens
 * each laid-out list row into its visible texts so rows can be compared as strings, and pick()
 * drives the date pickers that narrow the bid and win searches. The last two tests use outage() to
 * make a history route fail and check either that the error is shown or that leaving the screen
 * mid-request is harmless.
 */
package com.zalmelix.matkaresultapp

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.zalmelix.matkaresultapp.fragment.RateFragment
import com.zalmelix.matkaresultapp.fragment.WalletHistoryFragment
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @After fun finish() = Host.finish()

    /** Texts of the rows a list shows, each row's texts joined by " | ". */
    private fun rows(list: RecyclerView): List<String> = (0 until list.childCount).map { i ->
        val out = mutableListOf<String>()
        // Depth-first over the row's view tree, so texts come out in layout order. Blank TextViews
        // are skipped so empty fields add no separators.
        fun walk(v: View) {
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (c in 0 until v.childCount) walk(v.getChildAt(c))
        }
        // Only rows the RecyclerView has laid out as children are read.
        walk(list.getChildAt(i))
        out.joinToString(" | ")
    }

    /** A single-digit bid on market 1 (Lotus, open session), placed over the stand-in's HTTP API. */
    private fun WalletSession.bid(digit: String, points: Int) = assertEquals(false, api {
        createBid(it, 1, 1, """[{"session":"open","open_digit":"$digit","close_digit":"","open_pana":"","close_pana":"","points":"$points"}]""")
    }.error)

    /** Taps a date field and picks [day] in its date picker. */
    private fun WalletSession.pick(field: Int, day: LocalDate) {
        click(field)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so LocalDate's 1 to 12 month is shifted down by one.
        picker.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.run()
    }

    @Test
    fun walletHistoryTabsListCreditsAndDebits() {
        val s = WalletSession(1000)
        // A 600 withdrawal against the 1000 opening balance gives one IN entry and one OUT entry.
        s.api { withdrawRequest(it, "1", "9811122233", "600") }
        s.open(R.id.nav_wallet_history)
        fun tab(name: String): List<String> {
            s.view<TabLayout>(R.id.tabs).getTabAt(listOf("ALL", "IN", "OUT").indexOf(name))!!.select()
            // Looked up anew on every call, because the tab's fragment lives in a child fragment
            // manager and its list view may not exist until the tab is shown.
            val shown = { s.main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<WalletHistoryFragment>().first { it.type == name }.requireView() }
            s.until { rows(shown().findViewById(R.id.rv_wallet_history)).isNotEmpty() }
            return rows(shown().findViewById(R.id.rv_wallet_history))
        }
        // ALL lists the withdrawal above the opening balance. IN and OUT each hold one entry,
        // signed +1000 and -600, once the last field of the row is dropped.
        assertEquals(listOf("Withdrawal to Paytm", "Opening balance"), tab("ALL").map { it.substringBefore(" | ") })
        assertEquals("Opening balance | +1000", tab("IN").single().substringBeforeLast(" | "))
        assertEquals("Withdrawal to Paytm | -600", tab("OUT").single().substringBeforeLast(" | "))
    }

    @Test
    fun emptyWalletHistorySaysSo() {
        val s = WalletSession()
        s.open(R.id.nav_wallet_history)
        s.expect("Wallet History Not Found")
    }

    @Test
    fun bidHistoryListsBidsWithinThePickedDates() {
        val s = WalletSession(1000)
        s.bid("5", 100)
        s.open(R.id.nav_bid_history)
        val list = s.view<RecyclerView>(R.id.rv_bid_history)
        s.until { rows(list).isNotEmpty() }
        assertEquals("LOTUS(Single Digit)", rows(list).single().substringBefore(" | "))
        val yesterday = LocalDate.now().minusDays(1)
        // A yesterday-to-yesterday range leaves out today's bid, so the list empties and the
        // not-found message shows. Moving the end date to today brings the one bid back.
        s.pick(R.id.edt_start_date, yesterday)
        s.pick(R.id.edt_end_date, yesterday)
        s.click(R.id.btn_search)
        s.expect("Bid History Not Found")
        assertEquals(emptyList<String>(), rows(list))
        s.pick(R.id.edt_end_date, LocalDate.now())
        s.click(R.id.btn_search)
        s.until { rows(list).size == 1 }
    }

    @Test
    fun winHistoryShowsWinningBidsAndTheWinIsCredited() {
        val s = WalletSession(1000)
        s.bid("7", 100)
        s.bid("3", 100)
        Host.backend.setResult(1, "160") // 1 + 6 + 0: digit 7
        try {
            s.open(R.id.nav_win_history)
            val list = s.view<RecyclerView>(R.id.rv_win_history)
            s.until { rows(list).isNotEmpty() }
            // Only the digit-7 bid wins, and it is credited 950 for its 100 points. The balance is
            // therefore 1000 minus both 100-point bids plus 950, which is 1750.
            assertEquals("Lotus in Single Digit for bid amount - 100 won | ${LocalDate.now()} | +950.00 points", rows(list).single())
            assertEquals(1000 - 200 + 950, Host.backend.balance(s.phone))
            val yesterday = LocalDate.now().minusDays(1)
            s.pick(R.id.edt_start_date, yesterday)
            s.pick(R.id.edt_end_date, yesterday)
            s.click(R.id.btn_search)
            s.expect("Win History Not Found")
        } finally {
            // The result is cleared in finally so market 1 stays open for bids in other tests.
            Host.backend.setResult(1, null)
        }
    }

    @Test
    fun bidAndWinHistoryShowAServerErrorWhenTheEndpointIsGone() {
        val s = WalletSession()
        for ((route, item) in listOf("bidHistory" to R.id.nav_bid_history, "winHistory" to R.id.nav_win_history)) outage(route) {
            s.open(item)
            s.expect("Server error. Please try again later.")
        }
    }

    @Test
    fun leavingBidOrWinHistoryBeforeAnErrorAnswerIsSafe() {
        val s = WalletSession()
        // With status 500 the answer arrives after the user has moved on to Rate. The app must
        // stay on RateFragment despite the late reply.
        for ((route, item) in listOf("bidHistory" to R.id.nav_bid_history, "winHistory" to R.id.nav_win_history)) outage(route, 500) {
            s.open(item)
            s.main.pick(R.id.nav_rate)
            assertTrue(s.main.screen() is RateFragment)
        }
    }
}
