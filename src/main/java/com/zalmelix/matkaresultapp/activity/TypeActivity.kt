/*
 * Shows the bid types for one game, which arrives as the "GameDetails" extra, and reloads that
 * game's data from the server each time the screen resumes. Each resume or swipe refresh sends two
 * requests: getType refills dataDetails with the type entries, and getGameDetails writes fresh
 * open and close times into listDetails. Seven image buttons each pick the first entry in
 * dataDetails whose type matches a fixed name and pass it to onClickType, which opens
 * PointActivity. Jodi Digit, Half Sangam and Full Sangam only open before today's open time, and
 * the screen closes itself once today's close time has passed.
 */
package com.zalmelix.matkaresultapp.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.api.ApiInterface
import com.zalmelix.matkaresultapp.responce.ListData
import com.zalmelix.matkaresultapp.responce.ListDetailData
import com.zalmelix.matkaresultapp.responce.TypeData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.ParseException
import java.util.Calendar

class TypeActivity : AppCompatActivity() {

    lateinit var helper: PreferenceHelper
    lateinit var progressView: ProgressView
    /**
     * Game item read from the intent. getGameDetails overwrites its openTime and closeTime, and
     * onClickType forwards it to PointActivity, so taps after a details response use the refreshed
     * times.
     */
    lateinit var listDetails: ListData.Data.ResultItem

    /**
     * Type entries that the buttons search. getType empties this list when it starts, so it stays
     * empty while that request is pending or after it fails.
     */
    private val dataDetails: ArrayList<TypeData.Data.ResultItem> = ArrayList()
    private lateinit var swipeContainer: SwipeRefreshLayout

    lateinit var img_single_digit: ImageView
    lateinit var img_jodi_digit: ImageView
    lateinit var img_single_pana: ImageView
    lateinit var img_double_pana: ImageView
    lateinit var img_triple_pana: ImageView
    lateinit var img_half_sangam: ImageView
    lateinit var img_full_sangam: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_type)

        val bundle = intent?.extras
        // Both the !! and the cast throw if the activity starts without extras or without a
        // matching "GameDetails" value.
        listDetails = bundle!!.getSerializable("GameDetails") as ListData.Data.ResultItem

        img_single_digit = findViewById(R.id.img_single_digit)
        img_jodi_digit = findViewById(R.id.img_jodi_digit)
        img_single_pana = findViewById(R.id.img_single_pana)
        img_double_pana = findViewById(R.id.img_double_pana)
        img_triple_pana = findViewById(R.id.img_triple_pana)
        img_half_sangam = findViewById(R.id.img_half_sangam)
        img_full_sangam = findViewById(R.id.img_full_sangam)

        progressView = ProgressView(this)
        helper = PreferenceHelper(this)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(listDetails.gameName)


        swipeContainer = findViewById(R.id.swipeContainer)
        // A swipe calls onResume directly, so refreshing takes the same path as returning to the
        // screen and runs both requests again.
        swipeContainer.setOnRefreshListener {
            onResume()
        }

        // The match is exact and case-sensitive. If no entry has this type, for example before
        // getType has answered, the tap does nothing.
        img_single_digit.setOnClickListener {
            for (s in dataDetails) {
                if (s.type.equals("Single Digit", ignoreCase = false)) {
                    onClickType(s)
                    break
                }
            }
        }

        img_jodi_digit.setOnClickListener {
            for (s in dataDetails) {
                if (s.type.equals("Jodi Digit", ignoreCase = false)) {
                    onClickType(s)
                    break
                }
            }
        }

        img_single_pana.setOnClickListener {
            for (s in dataDetails) {
                if (s.type.equals("Single Pana", ignoreCase =  false)) {
                    onClickType(s)
                    break
                }
            }
        }

        img_double_pana.setOnClickListener {
            for (s in dataDetails) {
                if (s.type.equals("Double Pana", ignoreCase =  false)) {
                    onClickType(s)
                    break
                }
            }
        }

        img_triple_pana.setOnClickListener {
            for (s in dataDetails) {
                if (s.type.equals("Triple Pana", ignoreCase =  false)) {
                    onClickType(s)
                    break
                }
            }
        }

        img_half_sangam.setOnClickListener {
            for (s in dataDetails) {
                if (s.type.equals("Half Sangam", ignoreCase =  false)) {
                    onClickType(s)
                    break
                }
            }
        }

        img_full_sangam.setOnClickListener {
            for (s in dataDetails) {
                if (s.type.equals("Full Sangam", ignoreCase =  false)) {
                    onClickType(s)
                    break
                }
            }
        }
    }

    /**
     * Only the three listed types are time-gated. Every other type opens PointActivity at once
     * with the type entry and the game details.
     */
    private fun onClickType(s: TypeData.Data.ResultItem) {
        if (s.type.equals("Jodi Digit", ignoreCase = false)
            || s.type.equals("Half Sangam", ignoreCase =  false)
            || s.type.equals("Full Sangam", ignoreCase = false )
        ) {
            // If openTime cannot be parsed, only a stack trace is printed, so the tap opens
            // nothing and shows no message.
            try {
                // Bids on these types are only allowed before today's open time
                val date = AppConfig.mFormatTime.parse(listDetails.openTime)
                val time = Calendar.getInstance()
                time.time = date

                val curr_date = Calendar.getInstance()
                // Only the year, month and day are replaced with today's, and the time of day from
                // openTime is kept. If openTime parses to 10:30 and it is now 09:15, the target
                // becomes 10:30 today.
                time[Calendar.MONTH] = curr_date[Calendar.MONTH]
                time[Calendar.DATE] = curr_date[Calendar.DATE]
                time[Calendar.YEAR] = curr_date[Calendar.YEAR]


                // The check is strict. With a 10:30 open time, a tap at 09:15 opens PointActivity,
                // while a tap at exactly 10:30 or later shows the closed message.
                if ((Calendar.getInstance().time).before(time.time)) {
                    val intent = Intent(this@TypeActivity, PointActivity::class.java)
                        .putExtra("GameType", s)
                        .putExtra("GameDetails", listDetails)
                    startActivity(intent)
                } else {
                    AppConfig.errorSnackBar(
                        findViewById(android.R.id.content),
                        "Open Session is close now. you can't place bid!"
                    )
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        } else {
            val intent = Intent(this@TypeActivity, PointActivity::class.java)
                .putExtra("GameType", s)
                .putExtra("GameDetails", listDetails)
            startActivity(intent)
        }

    }

    override fun onResume() {
        super.onResume()
        // Both requests are started without waiting on each other, and their responses can arrive
        // in either order.
        if (AppConfig.isConnectionAvailable(this)) {
            getType()
            getGameDetails()
        } else {
            // Only the offline branch stops the refresh spinner here. When online, the type
            // request's callbacks stop it.
            swipeContainer.isRefreshing = false
            AppConfig.errorSnackBar(
                findViewById(android.R.id.content),
                getString(R.string.internet_msg)
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow acts like back. The result of super is still returned.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getGameDetails() {
        // Both requests share one progress view, so whichever answers first hides it while the
        // other may still be running.
        progressView.view()
        val apiService: ApiInterface = ApiClient.getClient
        val header = "Bearer " + helper.auth
        // Throws before any request is sent if the game item has no id.
        val call = apiService.gameDetails(header, listDetails.id!!)

        call!!.enqueue(object : Callback<ListDetailData> {
            override fun onResponse(
                call: Call<ListDetailData>,
                response: Response<ListDetailData>
            ) {
                progressView.hide()

                // Codes 500 and 401 are handled before the body is read. A 401 hands control to
                // the unauthorized dialog.
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        findViewById(android.R.id.content),
                        getString(R.string.internal_server_msg)
                    )
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(this@TypeActivity)
                } else {
                    // Any other non-success response has a null body and shows the server error.
                    if (response.body()?.error == false) {
                        // Even when error is false, this throws if data, result or either time is
                        // missing.
                        listDetails.openTime = response.body()!!.data!!.result!!.openTime!!
                        listDetails.closeTime = response.body()!!.data!!.result!!.closeTime!!

                        try {
                            // Leave the screen once today's close time has passed
                            val date = AppConfig.mFormatTime.parse(listDetails.closeTime)
                            val time = Calendar.getInstance()
                            time.time = date

                            val curr_date = Calendar.getInstance()
                            // Same date shift as in onClickType: today's date with the parsed
                            // close time of day.
                            time[Calendar.MONTH] = curr_date[Calendar.MONTH]
                            time[Calendar.DATE] = curr_date[Calendar.DATE]
                            time[Calendar.YEAR] = curr_date[Calendar.YEAR]


                            // Leaving is triggered at or after the close time. With a close time
                            // of 18:00, a response at exactly 18:00 closes the screen.
                            if (!(Calendar.getInstance().time).before(time.time)) {
                                onBackPressed()
                            }
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }
                    } else {
                        AppConfig.errorSnackBar(
                            findViewById(android.R.id.content),
                            response.body()?.message ?: getString(R.string.internal_server_msg)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<ListDetailData>, t: Throwable) {
                progressView.hide()
                // A failure whose Throwable has a null message shows the connection message.
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    private fun getType() {
        progressView.view()

        // Cleared before the request is sent, not when its response arrives.
        dataDetails.clear()
        val apiService = ApiClient.getClient
        val header = "Bearer " + helper.auth
        val call = apiService.gameType(header)

        // Unlike getGameDetails, both callbacks here stop the swipe spinner.
        call!!.enqueue(object : Callback<TypeData> {
            override fun onResponse(call: Call<TypeData>, response: Response<TypeData>) {
                progressView.hide()
                // Online, only the type request stops the refresh spinner. The details request only hides
                // the progress view.
                swipeContainer.isRefreshing = false
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        findViewById(android.R.id.content),
                        getString(R.string.internal_server_msg)
                    )
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(this@TypeActivity)
                } else {
                    if (response.body()?.error == false) {
                        // Entries keep the server's order, which decides which entry a button
                        // finds first when several have the same type.
                        dataDetails.addAll(response.body()!!.data!!.result!!)
                    } else {
                        AppConfig.errorSnackBar(
                            findViewById(android.R.id.content),
                            response.body()?.message ?: getString(R.string.internal_server_msg)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<TypeData>, t: Throwable) {
                progressView.hide()
                swipeContainer.isRefreshing = false
                // A failure whose Throwable has no message shows the connection message instead.
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

}
