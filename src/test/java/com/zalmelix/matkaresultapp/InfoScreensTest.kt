/*
 * Tests the result chart, game rates, how-to-play, contact-us and enquiry screens of MainActivity,
 * using the backend that Host provides. Each test starts from openShell, moves through the drawer
 * with pick, and reads views of the current content fragment through the private view, text and
 * tapped extensions. The outage helper makes one backend route answer with an error status while
 * its block runs. With it, the tests check that the server-error snackbar appears and that leaving
 * a screen while an error reply is still pending does not crash. The tall h1200dp screen lets
 * Home's list lay out its third row, which findViewHolderForAdapterPosition(2) needs.
 */
package com.zalmelix.matkaresultapp

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalmelix.matkaresultapp.activity.MainActivity
import com.zalmelix.matkaresultapp.fragment.ChartFragment
import com.zalmelix.matkaresultapp.fragment.HomeFragment
import com.zalmelix.matkaresultapp.fragment.RateFragment
import host.Host
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Looks the id up inside the current content fragment's view, not the whole activity, and fails
 * through !! when no fragment is shown.
 */
private fun MainActivity.view(id: Int): View = screen()!!.requireView().findViewById(id)
private fun MainActivity.text(id: Int) = (view(id) as TextView).text.toString()
/**
 * Returns the intent Host records next after the click; the !! makes the test fail when the click
 * starts nothing.
 */
private fun MainActivity.tapped(id: Int): Intent {
    view(id).performClick()
    return Host.next()!!
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class InfoScreensTest {
    @After fun finish() = Host.finish()

    @Test
    fun chartIconOpensTheMarketsResultChart() {
        val main = openShell()
        // Row 2 of Home's list. Splitting its market text on "-" gives the parts that the chart's
        // last cell must repeat.
        val today = (main.screen() as HomeFragment).rv_list.findViewHolderForAdapterPosition(2)!!.itemView
        val result = today.findViewById<TextView>(R.id.txt_market_info).text.split("-")
        today.findViewById<View>(R.id.img_chart).performClick()
        // Lets the fragment transaction commit before the screen type is checked.
        Host.run()
        assertTrue(main.screen() is ChartFragment)
        val grid = main.view(R.id.idGRV) as GridView
        // The chart has loaded once its grid holds 14 cells; index 13 below is the last one.
        Host.waitFor { grid.adapter?.count == 14 }
        assertEquals("Orchid Result Chart", main.text(R.id.txt_result))
        val row = grid.adapter.getView(13, null, grid)
        // The compare passes only when the row text splits into exactly three pieces, for example
        // "a-b-c" against the left, center and right cells.
        assertEquals(result, listOf(R.id.txt_left, R.id.txt_center, R.id.txt_right).map { row.findViewById<TextView>(it).text.toString() })
        assertTrue(row.findViewById<TextView>(R.id.txt_date).text.matches(Regex("\\d\\d-\\d\\d-\\d{4}")))
        // Lets pending requests finish so no progress dialog is left for teardown.
        settle()
    }

    @Test
    fun gameRatesHowToPlayAndContactUsShowTheBackendsTexts() {
        val main = openShell()
        main.pick(R.id.nav_rate)
        assertTrue(shows(main, "Single Digit") && shows(main, "10 : 95") && shows(main, "Full Sangam") && shows(main, "10 : 100000"))

        main.pick(R.id.nav_how_to_play)
        assertTrue(main.text(R.id.txt).contains("Pick a market that is open, choose a game type"))
        // No "<" in the shown text means any tags in the backend's text were not shown literally.
        assertFalse(main.text(R.id.txt).contains("<"))
        assertEquals("https://example.com/how-to-play", main.tapped(R.id.txt_link).dataString)

        main.pick(R.id.nav_contact_us)
        assertEquals(listOf("9000000001", "919000000002", "support@example.com"),
            listOf(R.id.txt_call, R.id.txt_wnumber, R.id.txt_email).map { main.text(it) })
        assertEquals(Intent.ACTION_DIAL to "tel:9000000001", main.tapped(R.id.ll_call).let { it.action to it.dataString })
        assertEquals(Intent.ACTION_VIEW to "https://api.whatsapp.com/send?phone=919000000002",
            main.tapped(R.id.ll_whatsapp).let { it.action to it.dataString })
        assertEquals(Intent.ACTION_SENDTO to "mailto:support@example.com", main.tapped(R.id.ll_email).let { it.action to it.dataString })
    }

    @Test
    fun enquiryNeedsAllFourFieldsThenIsSent() {
        val main = openShell()
        main.pick(R.id.nav_enquiry)
        val fields = listOf(R.id.edt_username to "Asha", R.id.edt_phone to "9811122233", R.id.edt_email to "asha@example.com",
            R.id.edt_msg to "When is the result declared?")
        val messages = listOf("Please Enter User Name", "Please Enter Phone Number", "Please Enter Email", "Please Enter Message")
        // Each pass submits with only the first i fields filled, so the i-th message names the
        // first empty field. Pass 0 has none filled and expects the user-name message; the field
        // is then filled for the next pass.
        for ((i, field) in fields.withIndex()) {
            main.view(R.id.btn_submit).performClick()
            main.says(messages[i])
            (main.view(field.first) as EditText).setText(field.second)
        }
        // With all four filled, the enquiry is sent and the screen returns to Home.
        main.view(R.id.btn_submit).performClick()
        Host.waitFor { shows(main, "Your enquiry has been sent") }
        assertTrue(main.screen() is HomeFragment)
        settle()
    }

    /**
     * Fills all four fields so that the submit passes the checks and the enquiry request reaches
     * its route.
     */
    private fun MainActivity.sendEnquiry() {
        listOf(R.id.edt_username to "Asha", R.id.edt_phone to "9811122233", R.id.edt_email to "asha@example.com",
            R.id.edt_msg to "Hello").forEach { (view(it.first) as EditText).setText(it.second) }
        view(R.id.btn_submit).performClick()
    }

    @Test
    fun howToPlayContactUsAndEnquiryShowAServerErrorWhenTheEndpointIsGone() {
        val main = openShell()
        // Each route fails with the default 404 while its screen opens. Only the enquiry screen
        // needs a submit to reach its route.
        for ((route, item) in listOf("howtoPlay" to R.id.nav_how_to_play, "settings" to R.id.nav_contact_us, "userInquiry" to R.id.nav_enquiry)) outage(route) {
            main.pick(item)
            if (item == R.id.nav_enquiry) main.sendEnquiry()
            main.says("Server error. Please try again later.")
        }
    }

    @Test
    fun leavingHowToPlayContactUsOrEnquiryBeforeAnErrorAnswerIsSafe() {
        val main = openShell()
        // Uses status 500 for a second kind of failure. The screen is left before the error reply
        // is handled.
        for ((route, item) in listOf("howtoPlay" to R.id.nav_how_to_play, "settings" to R.id.nav_contact_us, "userInquiry" to R.id.nav_enquiry)) outage(route, 500) {
            // Uses Host.run instead of pick, so settle does not wait for the failing reply before
            // the move to the rates screen.
            main.navigationView.menu.performIdentifierAction(item, 0)
            Host.run()
            if (item == R.id.nav_enquiry) main.sendEnquiry()
            main.pick(R.id.nav_rate)
            assertTrue(main.screen() is RateFragment)
        }
    }

    @Test
    fun chartAndRatesShowServerErrorsStopTheSpinnerAndBearLeavingOrScrollingWhileLoading() {
        val main = openShell()
        (main.screen() as HomeFragment).rv_list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.img_chart).performClick()
        // Lets the chart finish its first load before the outages make it reload.
        settle()
        val chart = main.screen() as ChartFragment
        // onResume asks for the chart again, first against a 404 and then against a 500 while the
        // user leaves for the rates screen.
        outage("resultChart") { chart.onResume(); main.says("Server error. Please try again later.") }
        outage("resultChart", 500) { chart.onResume(); main.pick(R.id.nav_rate) }

        val rate = main.screen() as RateFragment
        val list = main.view(R.id.rv_rate) as RecyclerView
        val swipe = main.view(R.id.swipeContainer) as SwipeRefreshLayout
        swipe.layoutParams.height = 40 // a short screen: the rows below the first are out of sight
        swipe.requestLayout()
        Host.run()
        // The spinner is turned on by hand so that the assert below shows that the reload turns it
        // off.
        swipe.isRefreshing = true
        rate.onResume()
        // Scrolls while the reload is still pending, so binding rows during loading is exercised.
        list.scrollBy(0, 400)
        // The rates list holds 7 rows once loaded.
        Host.waitFor { list.adapter!!.itemCount == 7 }
        settle()
        assertFalse(swipe.isRefreshing)
        // Repeats the two error cases for the rates route: the message while staying, then leaving
        // to Home mid-request.
        outage("gameRate") { rate.onResume(); main.says("Server error. Please try again later.") }
        outage("gameRate", 500) { rate.onResume(); main.pick(R.id.nav_home) }
    }
}
