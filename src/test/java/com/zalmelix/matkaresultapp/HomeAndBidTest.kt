/*
 * Walks Home, the market list, the game-type tiles and the points screen where bids are queued and
 * submitted, checking balances against Host.backend. The small extensions at the top reach into
 * MainActivity's Home fragment and PointActivity. bidScreen() follows the app's own intents from a
 * market row through TypeActivity. pointsFor() instead starts PointActivity directly with a market
 * item captured earlier, so its times can be edited. Markets are used by position: Lotus (0) is
 * still open, Tulip (1) is past its open time and Orchid (2) is closed.
 */
package com.zalmelix.matkaresultapp

import android.content.Context
import android.content.Intent
import android.os.Vibrator
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmelix.matkaresultapp.activity.MainActivity
import com.zalmelix.matkaresultapp.activity.PointActivity
import com.zalmelix.matkaresultapp.activity.TypeActivity
import com.zalmelix.matkaresultapp.adapter.MainListAdapter
import com.zalmelix.matkaresultapp.fragment.AddFundFragment
import com.zalmelix.matkaresultapp.fragment.HomeFragment
import com.zalmelix.matkaresultapp.fragment.WithdrawFragment
import com.zalmelix.matkaresultapp.responce.ListData
import com.zalmelix.matkaresultapp.responce.TypeData
import host.Host
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

private val MainActivity.home get() = screen() as HomeFragment
/**
 * The !! fails the test if row i is not bound; the tall-screen config keeps all three rows laid
 * out.
 */
private fun MainActivity.row(i: Int) = home.rv_list.findViewHolderForAdapterPosition(i)!!.itemView
private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
private fun View.tap(id: Int) = findViewById<View>(id).performClick()
private fun PointActivity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
/**
 * Counts the bids queued on the points screen that have not yet been submitted.
 */
private fun PointActivity.queued() = findViewById<RecyclerView>(R.id.rv_bid).adapter!!.itemCount
/**
 * The decor view, so taps reach views anywhere in the activity window.
 */
private val Context.root get() = (this as android.app.Activity).window.decorView

/** From Home's market [i] through its type tile [tile] to the points screen. */
private fun MainActivity.bidScreen(i: Int, tile: Int): PointActivity {
    row(i).performClick()
    val type = Host.follow() as TypeActivity
    // settle() lets each screen finish its opening requests before its tiles are tapped.
    settle()
    type.root.tap(tile)
    return (Host.follow() as PointActivity).also { settle() }
}

/** The points screen for [item] as the market list gave it earlier, before its times passed. */
private fun pointsFor(item: ListData.Data.ResultItem, type: Int, name: String = "Single Digit"): PointActivity {
    // Builds a game type from JSON with only id and type set, the same shape the type screen
    // passes on as "GameType".
    val types = com.google.gson.Gson().fromJson("{\"id\":$type,\"type\":\"$name\"}", TypeData.Data.ResultItem::class.java)
    return (Host.start(Intent(app, PointActivity::class.java).putExtra("GameType", types).putExtra("GameDetails", item)) as PointActivity)
        .also { settle() }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class HomeAndBidTest {
    @After fun finish() = Host.finish()

    @Test
    fun homeListsMarketsWithStatusBannersBalanceTilesAndRefreshes() {
        val main = openShell(balance = 1200)
        assertEquals("1200.00", main.balance())
        assertEquals(listOf("LOTUS", "TULIP", "ORCHID"), (0..2).map { main.row(it).text(R.id.txt_name) })
        // Market info follows the results so far. With no result it shows asterisks, with an open
        // pana and its digit "ddd-d", and with both sessions "ddd-dd-ddd".
        assertEquals("***-**-***", main.row(0).text(R.id.txt_market_info))
        assertTrue(main.row(1).text(R.id.txt_market_info).matches(Regex("\\d{3}-\\d")))
        assertTrue(main.row(2).text(R.id.txt_market_info).matches(Regex("\\d{3}-\\d\\d-\\d{3}")))
        assertTrue(main.row(0).text(R.id.txt_open_close).matches(Regex("Open :\\d\\d:\\d\\d [AP]M")))
        assertTrue(main.row(0).text(R.id.txt_open_close_2).matches(Regex("Close : \\d\\d:\\d\\d [AP]M")))
        val icons = (0..2).map { shadowOf((main.row(it).findViewById<ImageView>(R.id.img_status)).drawable).createdFromResId }
        assertEquals(listOf(R.drawable.ic_play, R.drawable.ic_play, R.drawable.ic_close), icons)
        // Tapping the closed Orchid row starts nothing and only vibrates for 100 ms.
        main.row(2).performClick()
        assertNull(Host.next())
        assertEquals(100L, shadowOf(main.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds)

        val pager = main.home.view!!.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)
        assertEquals(3, pager.adapter!!.count)
        Host.waitFor { pager.findViewById<ImageView>(R.id.image_banner).drawable != null }

        Host.backend.setResult(1, "128")
        try {
            pull(main.home.requireView())
            // Result 128 sums to 11, so after the pull-to-refresh the open digit is 1, giving
            // "128-1".
            Host.waitFor { main.listed() == 3 && main.row(0).text(R.id.txt_market_info) == "128-1" }
            settle()
        } finally {
            Host.backend.setResult(1, null) // the market stays open for other tests' bids
        }

        // The quick tiles: WhatsApp opens a send link, while Add Fund and Call switch the shell to
        // the AddFund and Withdraw screens.
        main.home.view!!.tap(R.id.ll_whatsapp)
        assertEquals("https://api.whatsapp.com/send?phone=919000000002", Host.next()!!.dataString)
        main.home.view!!.tap(R.id.ll_add_fund)
        Host.run()
        assertTrue(main.screen() is AddFundFragment)
        settle()
        main.pick(R.id.nav_home)
        main.home.view!!.tap(R.id.ll_call)
        Host.run()
        assertTrue(main.screen() is WithdrawFragment)
        settle()
    }

    @Test
    fun bidOnOpenMarketIsQueuedSubmittedAndPaidFromTheBalance() {
        val phone = newPhone()
        val main = openShell(phone, balance = 1000)
        val point = main.bidScreen(0, R.id.img_single_digit)
        assertEquals("1000.00", point.balance())
        point.type(R.id.edt_open_digit, "5"); point.type(R.id.edt_points, "100")
        point.root.tap(R.id.btn_process)
        // Each Process tap adds one row without sending it, and the balance is charged only on
        // submit: 1000 - 100 - 50 = 850, both on screen and in the backend.
        Host.waitFor { point.queued() == 1 }
        point.type(R.id.edt_open_digit, "7"); point.type(R.id.edt_points, "50")
        point.root.tap(R.id.btn_process)
        Host.waitFor { point.queued() == 2 }
        assertTrue(shows(point, "Open Digit: 5") && shows(point, "100.00 Points"))
        point.root.tap(R.id.btn_submit)
        Host.waitFor { alert()?.message() == "Bid placed successfully" && point.balance() == "850.00" }
        assertEquals(850, Host.backend.balance(phone))
    }

    @Test
    fun typeGatesAfterOpenTimeAndCloseSessionBid() {
        val phone = newPhone()
        val main = openShell(phone, balance = 500)
        main.row(1).performClick()
        val tulip = Host.follow() as TypeActivity
        settle()
        // Jodi and both sangams need the open session, so Tulip refuses each of them and starts
        // nothing. Single digit still opens, fixed to the close session.
        for (tile in listOf(R.id.img_jodi_digit, R.id.img_half_sangam, R.id.img_full_sangam)) {
            tulip.root.tap(tile)
            tulip.says("Open Session is close now. you can't place bid!")
        }
        assertNull(Host.next())
        tulip.root.tap(R.id.img_single_digit)
        val point = (Host.follow() as PointActivity).also { settle() }
        assertTrue(point.findViewById<RadioButton>(R.id.close).isChecked && !point.findViewById<RadioButton>(R.id.open).isEnabled)
        assertTrue(point.findViewById<View>(R.id.edt_close_digit).isShown && !point.findViewById<View>(R.id.edt_open_digit).isShown)
        point.type(R.id.edt_close_digit, "3"); point.type(R.id.edt_points, "40")
        point.root.tap(R.id.btn_process)
        Host.waitFor { point.queued() == 1 }
        assertTrue(shows(point, "Close Digit: 3"))
        point.root.tap(R.id.btn_submit)
        Host.waitFor { alert()?.message() == "Bid placed successfully" }
        // 500 - 40 = 460.
        assertEquals(460, Host.backend.balance(phone))

        val lotus = main.bidScreen(0, R.id.img_half_sangam)
        assertEquals("Half Sangam", lotus.supportActionBar!!.title)
        lotus.type(R.id.edt_open_digit, "5"); lotus.type(R.id.edt_close_pana, "501"); lotus.type(R.id.edt_points, "60")
        lotus.root.tap(R.id.btn_process)
        // 501 is refused as a close pana and 500 accepted. The 60-point bid then takes the balance
        // from 460 to 400.
        lotus.says("Digit not Allowed")
        lotus.type(R.id.edt_close_pana, "500")
        lotus.root.tap(R.id.btn_process)
        Host.waitFor { lotus.queued() == 1 }
        assertTrue(shows(lotus, "Open Digit: 5| Close Pana: 500"))
        lotus.root.tap(R.id.btn_submit)
        Host.waitFor { Host.backend.balance(phone) == 400 && lotus.balance() == "400.00" }
    }

    @Test
    fun pointsScreenChecksNumbersPointsAndBalance() {
        val point = openShell(balance = 1000).bidScreen(0, R.id.img_single_pana)
        point.type(R.id.edt_open_pana, "123")
        point.type(R.id.edt_points, "5")
        // Points must fall within a range: 5 and 10000 are refused outright. 5000 is within the
        // range but exceeds the 1000 balance.
        point.root.tap(R.id.btn_process)
        point.says("Please Enter Valid Points")
        point.type(R.id.edt_points, "10000")
        point.root.tap(R.id.btn_process)
        point.says("Please Enter Valid Points")
        point.type(R.id.edt_points, "5000")
        point.root.tap(R.id.btn_process)
        point.says("Not that much balance")
        point.type(R.id.edt_open_pana, "112"); point.type(R.id.edt_points, "600")
        point.root.tap(R.id.btn_process)
        point.says("Digit not Allowed")
        point.type(R.id.edt_open_pana, "123")
        point.root.tap(R.id.btn_process)
        Host.waitFor { point.queued() == 1 }
        // 600 is already queued, so 500 more would need 1100 of the 1000 balance; queued points
        // count against the balance.
        point.type(R.id.edt_open_pana, "124"); point.type(R.id.edt_points, "500")
        point.root.tap(R.id.btn_process)
        point.says("Not that much balance")
        assertEquals(1, point.queued())
        // Removing the only queued bid hides Submit again.
        point.findViewById<RecyclerView>(R.id.rv_bid).findViewHolderForAdapterPosition(0)!!.itemView.tap(R.id.img_close)
        assertEquals(0, point.queued())
        assertFalse(point.findViewById<View>(R.id.btn_submit).isShown)
    }

    @Test
    fun closedSessionsSendTheUserBackOrRefuse() {
        val main = openShell(balance = 500)
        // dataDetails is private, so it is read by reflection to get the market items as Home
        // received them.
        val list = HomeFragment::class.java.getDeclaredField("dataDetails").apply { isAccessible = true }
            .get(main.home) as List<ListData.Data.ResultItem>
        val (lotus, tulip, orchid) = list

        val orchidTypes = Host.start(Intent(app, TypeActivity::class.java).putExtra("GameDetails", orchid))
        // Orchid is closed, so its type screen finishes on its own.
        Host.waitFor { orchidTypes.isFinishing }

        // Tulip given Lotus's open time passes the screen's own check, so what is tested is the
        // server's refusal. The screen closes, says the open session is closed, and starts
        // MainActivity.
        val tulipEarlier = pointsFor(tulip.apply { openTime = lotus.openTime }, 1)
        tulipEarlier.type(R.id.edt_open_digit, "4"); tulipEarlier.type(R.id.edt_points, "20")
        tulipEarlier.root.tap(R.id.btn_process)
        Host.waitFor { tulipEarlier.queued() == 1 }
        tulipEarlier.root.tap(R.id.btn_submit)
        Host.waitFor { tulipEarlier.isFinishing }
        Host.waitFor { shows(tulipEarlier, "Open Session Closed for Bid") }
        assertEquals(MainActivity::class.java.name, Host.next()!!.component!!.className)

        // Orchid given Lotus's close time is refused on submit with "Game Time Has Over", and this
        // time the screen stays open.
        val orchidEarlier = pointsFor(orchid.apply { closeTime = lotus.closeTime }, 1)
        orchidEarlier.type(R.id.edt_close_digit, "4"); orchidEarlier.type(R.id.edt_points, "20")
        orchidEarlier.root.tap(R.id.btn_process)
        Host.waitFor { orchidEarlier.queued() == 1 }
        orchidEarlier.root.tap(R.id.btn_submit)
        orchidEarlier.says("Game Time Has Over")
        assertFalse(orchidEarlier.isFinishing)
    }

    @Test
    fun errorStatusesShowServerErrorAndSangamIsRefusedAfterOpenTime() {
        val main = openShell(balance = 500)
        // Both routes fail at once, so whichever one the type screen asks first yields the error.
        outage("gameType") { outage("gameDetails") {
            main.row(0).performClick()
            (Host.follow() as TypeActivity).says("Server error. Please try again later.")
        } }
        outage("singleDigit") { main.bidScreen(0, R.id.img_single_digit).says("Server error. Please try again later.") }
        val point = main.bidScreen(0, R.id.img_single_digit)
        // Blank points are refused, while " 100" with a leading space is accepted.
        point.type(R.id.edt_open_digit, "5"); point.type(R.id.edt_points, "  ")
        point.root.tap(R.id.btn_process)
        point.says("Please Enter Valid Points")
        point.type(R.id.edt_points, " 100")
        // Process asks the dashboard route, so its failure shows the error and queues nothing; the
        // retry below is the first bid queued.
        outage("dashboard") {
            point.root.tap(R.id.btn_process)
            point.says("Server error. Please try again later.")
        }
        point.root.tap(R.id.btn_process)
        Host.waitFor { point.queued() == 1 }
        // Submit depends on both gameDetails and createBid, and failing either one shows the
        // error.
        for (route in listOf("gameDetails", "createBid")) outage(route) {
            point.root.tap(R.id.btn_submit)
            point.says("Server error. Please try again later.")
        }

        val tulip = (HomeFragment::class.java.getDeclaredField("dataDetails").apply { isAccessible = true }
            .get(main.home) as List<ListData.Data.ResultItem>)[1]
        // Tulip is past its open time, so all three open-session types close the screen with the
        // refusal as soon as it loads.
        for (name in listOf("Jodi Digit", "Half Sangam", "Full Sangam")) {
            val late = pointsFor(tulip, 2, name)
            Host.waitFor { late.isFinishing && shows(late, "Open Session is close now. you can't place bid!") }
        }
    }

    @Test
    fun homeBearsServerErrorsLeavingAndTapsWhileLoadingAndKeepsOneCountdownAndOneSlide() {
        val main = openShell()
        val home = main.home
        for (route in listOf("gameList", "settings", "slideBanner"))
            // Each of Home's three loads is failed in turn on a resume, and the error shows each
            // time.
            outage(route) { home.onResume(); main.says("Server error. Please try again later.") }
        home.onResume()
        Host.run()
        // The ?. is there because row 0 may not be bound yet; the tap must not start anything.
        home.rv_list.findViewHolderForAdapterPosition(0)?.itemView?.performClick() // a tap before the list is back
        settle()
        assertNull(Host.next())

        val adapter = home.rv_list.adapter as MainListAdapter
        val holder = adapter.createViewHolder(home.rv_list, 0)
        // One holder is bound to Lotus while it counts down and then rebound to Orchid. 2000 ms
        // later it must still show Orchid's closed icon with empty status text, so the Lotus
        // countdown no longer writes to the reused holder.
        adapter.bindViewHolder(holder, 0) // Lotus, counting down
        adapter.bindViewHolder(holder, 2) // recycled for Orchid, closed
        Host.run(2000)
        assertEquals("" to R.drawable.ic_close, holder.txtStatus.text.toString() to shadowOf(holder.imgStatus.drawable).createdFromResId)

        val pager = home.view!!.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)
        // Counts page changes over 7900 ms after several resumes. A count of 1 or 2 fits a single
        // slide timer, while extra timers would push it higher.
        var slides = 0
        pager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) { slides++ }
        })
        Host.run(7900)
        assertTrue(slides in 1..2)
        // A 500 that arrives after the user has moved to Rate must not disturb the app.
        outage("gameList", 500) { home.onResume(); main.pick(R.id.nav_rate) }
    }
}
