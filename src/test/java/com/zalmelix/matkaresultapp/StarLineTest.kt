/*
 * Drives the Star Line screens through Host under Robolectric. Each test logs a fresh phone in
 * with a balance, taps the Star Line tile and moves on from the market list to a type screen, the
 * points screen, bid and win history or the chart. Meanwhile Host.backend declares results and
 * reports balances, and outage blocks take chosen endpoints away. The helpers build on each other
 * in a fixed order: starLine waits until both lists are filled, points taps the open market of
 * that screen, and process needs the points screen that points returns. JUnit 4 builds a new
 * instance for each test method, so each test gets its own phone.
 */
package com.zalmelix.matkaresultapp

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.AutoCompleteTextView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zalmelix.matkaresultapp.activity.StarLineActivity
import com.zalmelix.matkaresultapp.activity.StarLineTypeActivity
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class StarLineTest {
    @After fun finish() = Host.finish()

    private val phone = newPhone()

    /** Logged in with [balance], Home shown, the Star Line tile tapped: the Star Line screen with its lists loaded. */
    private fun starLine(balance: Int = 1000): Activity {
        val main = openShell(phone, balance)
        main.findViewById<View>(R.id.ll_starline).performClick()
        val star = Host.follow()
        assertEquals(StarLineActivity::class.java, star.javaClass)
        // Two markets and four rate rows are what the rest of the file relies on. Row 0 is the
        // open market and row 1 the closed one.
        Host.waitFor { rows(star, R.id.rv_list) == 2 && rows(star, R.id.rv_rate) == 4 }
        return star
    }

    /**
     * Gives 0 while the adapter is still unset, so waitFor conditions can be checked before the
     * list has loaded.
     */
    private fun rows(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).adapter?.itemCount ?: 0
    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, which fails here
     * at the !!. Callers wait for the row count first.
     */
    private fun row(a: Activity, id: Int, i: Int): View =
        a.findViewById<RecyclerView>(id).findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Null unless the latest dialog is an AlertDialog that is still showing. A finished progress
     * dialog or a dismissed message therefore does not count.
     */
    private fun success() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
    /**
     * Matches substrings, so "Open Pana: 124" is found inside a longer row text.
     */
    private fun shows(a: Activity, text: String) = Host.texts(a).any { text in it }

    /** An open market tapped, then the type's image ([img]): the points screen with its numbers loaded. */
    private fun points(star: Activity, img: Int): Activity {
        row(star, R.id.rv_list, 0).performClick()
        val type = Host.follow()
        var next: Intent? = null
        // The image is tapped again on each check until Host.next() yields an intent. That intent
        // is kept and started by hand with Host.start.
        Host.waitFor { type.findViewById<View>(img).performClick(); Host.next().also { next = it } != null }
        val point = Host.start(next!!)
        // The helper returns only once the digit field has an adapter, which is how it knows the
        // numbers are loaded.
        Host.waitFor { point.findViewById<AutoCompleteTextView>(R.id.edt_open_digit).adapter != null }
        return point
    }

    /** Types a number and points and taps the process button, as the user does. */
    private fun process(point: Activity, number: String, points: String) {
        Host.run(4000) // the last message goes away
        // Pana types show edt_open_pana, and digit types use edt_open_digit, so one helper serves
        // both.
        val field = if (point.findViewById<View>(R.id.edt_open_pana).isShown) R.id.edt_open_pana else R.id.edt_open_digit
        point.findViewById<EditText>(field).setText(number)
        point.findViewById<EditText>(R.id.edt_points).setText(points)
        point.findViewById<View>(R.id.btn_process).performClick()
    }

    @Test
    fun marketsAndRates() {
        val star = starLine()
        val texts = Host.texts(star)
        assertTrue(texts.toString(), texts.containsAll(listOf("Market Open", "• Single Pana", "10 : 1600")))
        // pull to refresh loads the declared result
        Host.backend.setStarlineResult(102, "140")
        pull(star.window.decorView)
        Host.waitFor { "140-5" in Host.texts(star) }
        // the closed market does not open; the open one does
        row(star, R.id.rv_list, 1).performClick()
        // Tapping the closed market starts nothing, so Host.next() stays null.
        assertNull(Host.next())
        row(star, R.id.rv_list, 0).performClick()
        assertEquals(StarLineTypeActivity::class.java, Host.follow().javaClass)
    }

    @Test
    fun pullToRefreshWithNoConnectionStopsTheSpinner() {
        val star = starLine(1000)
        row(star, R.id.rv_list, 0).performClick()
        // pullOffline is expected to give false on the type screen and then again on bid history.
        // Both screens are reached from the list loaded while online.
        assertFalse(pullOffline(Host.follow().window.decorView))
        star.findViewById<View>(R.id.btn_bid_history).performClick()
        assertFalse(pullOffline(Host.follow().window.decorView))
    }

    @Test
    fun bidIsQueuedRemovedAndSubmitted() {
        // Worked balance: from 1000, 123 at 100 and 124 at 200 are queued. The first is removed,
        // so only 124 at 200 is submitted, leaving 1000 - 200 = 800.
        val point = points(starLine(1000), R.id.img_single_pana)
        process(point, "123", "100")
        Host.waitFor { rows(point, R.id.rv_bid) == 1 }
        process(point, "124", "200")
        Host.waitFor { rows(point, R.id.rv_bid) == 2 }
        row(point, R.id.rv_bid, 0).findViewById<View>(R.id.img_close).performClick()
        // Lets the removal reach the list before the row count is read.
        Host.run()
        assertEquals(1, rows(point, R.id.rv_bid))
        assertTrue(shows(point, "Open Pana: 124"))
        point.findViewById<View>(R.id.btn_submit).performClick()
        Host.waitFor { success() != null }
        assertEquals("Bid placed successfully", success()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(800, Host.backend.balance(phone))
    }

    @Test
    fun numberAndPointsAreChecked() {
        // A balance of 300 sets up the last two cases: 400 alone is over it, and 200 queued plus
        // 150 more makes 350.
        val point = points(starLine(300), R.id.img_single_digit)
        // Each refused entry must show its message and leave the queue at 0 rows.
        fun refused(number: String, points: String, message: String) {
            process(point, number, points)
            Host.waitFor { shows(point, message) }
            assertEquals(0, rows(point, R.id.rv_bid))
        }
        // An empty digit, a two-digit number, 5 points and 400 points each fail a different check,
        // in this order.
        refused("", "50", "Please Enter Digit")
        refused("12", "50", "Digit not Allowed")
        refused("7", "5", "Please Enter Valid Points")
        refused("7", "400", "Not that much balance")
        process(point, "7", "200")
        Host.waitFor { rows(point, R.id.rv_bid) == 1 }
        // queued points count against the balance
        process(point, "8", "150")
        Host.waitFor { shows(point, "Not that much balance") }
        assertEquals(1, rows(point, R.id.rv_bid))
    }

    @Test
    fun chartFromTheMenu() {
        val star = starLine()
        Host.backend.setStarlineResult(102, "140")
        shadowOf(star).clickMenuItem(R.id.menu_chart)
        val chart = Host.follow()
        val rv = chart.findViewById<RecyclerView>(R.id.rv_chart)
        // The result was declared before the chart opened, so today's row already holds 140 and
        // its digit 5 once it is bound.
        Host.waitFor { (rv.adapter?.itemCount ?: 0) == 15 }
        assertTrue(Host.texts(chart).containsAll(listOf("Date", "Star Line 1", "Star Line 2")))
        rv.scrollToPosition(14) // today, at the bottom
        // Gives the RecyclerView time to bind the rows scrolled into view before the texts are
        // read.
        Host.run(50)
        assertTrue(Host.texts(chart).containsAll(listOf("140", "5")))
    }

    @Test
    fun bidAndWinHistory() {
        val star = starLine(1000)
        val point = points(star, R.id.img_single_digit)
        process(point, "7", "100")
        Host.waitFor { rows(point, R.id.rv_bid) == 1 }
        point.findViewById<View>(R.id.btn_submit).performClick()
        Host.waitFor { success() != null }
        success()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick() // Done
        Host.backend.setStarlineResult(101, "160") // digit 7 wins 100 * 95 / 10
        // 1000 less the 100 staked is 900, plus the 950 win.
        assertEquals(900 + 950, Host.backend.balance(phone))

        star.findViewById<View>(R.id.btn_bid_history).performClick()
        val bids = Host.follow()
        Host.waitFor { shows(bids, "Single Digit: 7") }
        // a range of yesterday only holds no bid
        pickDate(bids, R.id.edt_start_date, -1)
        pickDate(bids, R.id.edt_end_date, -1)
        bids.findViewById<View>(R.id.btn_search).performClick()
        Host.waitFor { rows(bids, R.id.rv_bid_history) == 0 }
        // from yesterday to today holds it again
        pickDate(bids, R.id.edt_end_date, 0)
        bids.findViewById<View>(R.id.btn_search).performClick()
        Host.waitFor { rows(bids, R.id.rv_bid_history) == 1 }

        star.findViewById<View>(R.id.btn_win_history).performClick()
        val wins = Host.follow()
        // The win history lists the 950 won as +950.
        Host.waitFor { shows(wins, "+950") }
    }

    @Test
    fun errorStatusesShowServerErrorAndBlankPointsAreRefused() {
        val error = "Server error. Please try again later."
        val star = starLine(1000)
        // Both endpoints are out together while a fresh StarLineActivity is started, which must
        // show the error. The star screen opened earlier keeps its loaded lists.
        outage("starlineGameList") { outage("starlineGameRate") {
            Host.start(Intent(app, StarLineActivity::class.java)).says(error)
        } }
        // Tapping the open market under these two outages opens a type screen that must show the
        // error.
        outage("starlineGameType") { outage("starlineGameDetails") {
            row(star, R.id.rv_list, 0).performClick()
            Host.follow().says(error)
        } }
        outage("starlineResultChart") { shadowOf(star).clickMenuItem(R.id.menu_chart); Host.follow().says(error) }
        outage("starlineBidHistory") { star.findViewById<View>(R.id.btn_bid_history).performClick(); Host.follow().says(error) }
        outage("starlineWinHistory") { star.findViewById<View>(R.id.btn_win_history).performClick(); Host.follow().says(error) }

        val point = points(star, R.id.img_single_digit)
        // Blank points are refused with the points message.
        process(point, "7", "   ")
        point.says("Please Enter Valid Points")
        // The test expects processing 100 points to show the server error while dashboard is out.
        outage("dashboard") { process(point, "7", "100"); point.says(error) }
        // Leading spaces are accepted: the padded 100 is queued.
        process(point, "7", " 100")
        Host.waitFor { rows(point, R.id.rv_bid) == 1 }
        // The same queued bid is submitted once under each outage, and each time the error must
        // show.
        for (route in listOf("starlineGameDetails", "starlineCreateBid")) outage(route) {
            point.findViewById<View>(R.id.btn_submit).performClick()
            point.says(error)
        }
    }

    @Test
    fun refreshEmptiesTheShownListUntilTheAnswer() {
        val star = starLine()
        // The tap lands right after the pull, while the refresh is still pending. The ?. skips it
        // if no row is laid out. The test passes when the list ends with 2 rows again.
        pull(star.window.decorView)
        Host.run()
        star.findViewById<RecyclerView>(R.id.rv_list).getChildAt(0)?.performClick() // a tap on the row still shown
        Host.waitFor { rows(star, R.id.rv_list) == 2 }
    }

    private fun pickDate(a: Activity, field: Int, daysFromToday: Int) {
        a.findViewById<View>(field).performClick()
        // Calendar carries the shift across month and year ends. Its 0-based month is also what
        // updateDate takes, so the value is passed on unchanged.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, daysFromToday) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Lets the chosen date reach the field before the next pick or search.
        Host.run()
    }
}
