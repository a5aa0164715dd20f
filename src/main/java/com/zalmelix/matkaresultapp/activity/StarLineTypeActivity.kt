/*
 * Shows the four star-line game types for one game and opens StarLinePointActivity for the type
 * the user taps. Each onResume, and each pull to refresh, runs two independent requests. getType
 * refills dataDetails from the server. getGameDetails refreshes listDetails.openTime and closes
 * the screen once that time has been reached today. The four image click handlers read only
 * dataDetails. onClickType forwards listDetails, so it carries whatever openTime the last details
 * reply set.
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

class StarLineTypeActivity : AppCompatActivity() {

    /**
     * Holds the server's type list. It is cleared when getType starts and filled only on a
     * successful reply, so until then every tap finds nothing and does nothing.
     */
    private val dataDetails = ArrayList<TypeData.Data.ResultItem>()
    lateinit var listDetails: ListData.Data.ResultItem
    lateinit var progressView: ProgressView
    lateinit var helper: PreferenceHelper
    lateinit var img_single_digit: ImageView
    lateinit var img_single_pana: ImageView
    lateinit var img_double_pana: ImageView
    lateinit var img_triple_pana: ImageView
    private lateinit var swipeContainer: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starline_type)

        // The screen needs the "GameDetails" extra. It is passed on, with its openTime
        // refreshed, to StarLinePointActivity together with the chosen type.
        listDetails = intent?.extras!!.getSerializable("GameDetails") as ListData.Data.ResultItem
        progressView = ProgressView(this@StarLineTypeActivity)
        helper = PreferenceHelper(this@StarLineTypeActivity)
        // Throws if the activity's theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The title shows openTime as it was passed in. getGameDetails later overwrites openTime
        // with the server value, but the title is not set again.
        supportActionBar!!.title = listDetails.openTime

        img_single_digit = findViewById(R.id.img_single_digit)
        img_single_pana = findViewById(R.id.img_single_pana)
        img_double_pana = findViewById(R.id.img_double_pana)
        img_triple_pana = findViewById(R.id.img_triple_pana)
        swipeContainer = findViewById(R.id.swipeContainer)

        // A pull to refresh reruns both requests by calling onResume directly. Only the type
        // request clears the spinner online, so it stays until getType answers.
        swipeContainer.setOnRefreshListener { onResume() }

        // Picks the first entry whose type text equals "Single Digit" exactly, with case counted.
        // If the server sends no such entry, the tap is ignored. The three handlers below work the
        // same way with their own labels.
        img_single_digit.setOnClickListener {
            for (item in dataDetails) {
                if (item.type.equals("Single Digit")) {
                    onClickType(item)
                    return@setOnClickListener
                }
            }
        }

        img_single_pana.setOnClickListener {
            for (item in dataDetails) {
                if (item.type.equals("Single Pana")) {
                    onClickType(item)
                    return@setOnClickListener
                }
            }
        }

        img_double_pana.setOnClickListener {
            for (item in dataDetails) {
                if (item.type.equals("Double Pana")) {
                    onClickType(item)
                    return@setOnClickListener
                }
            }
        }

        img_triple_pana.setOnClickListener {
            for (item in dataDetails) {
                if (item.type.equals("Triple Pana")) {
                    onClickType(item)
                    return@setOnClickListener
                }
            }
        }
    }

    /**
     * Passes the chosen type and the shared listDetails as the two extras StarLinePointActivity
     * reads.
     */
    private fun onClickType(s: TypeData.Data.ResultItem) {
        startActivity(Intent(this@StarLineTypeActivity, StarLinePointActivity::class.java)
                .putExtra("GameType", s)
                .putExtra("GameDetails", listDetails))
    }

    /**
     * Runs on first start, on returning from StarLinePointActivity and on every swipe, so both
     * lists are fetched again each time.
     */
    override fun onResume() {
        super.onResume()
        if (AppConfig.isConnectionAvailable(this@StarLineTypeActivity)) {
            getType()
            getGameDetails()
        } else {
            // Offline, the old dataDetails stays in place, so taps still work on the last loaded
            // list.
            swipeContainer.isRefreshing = false
            AppConfig.errorSnackBar(findViewById(android.R.id.content), getString(R.string.internet_msg))
        }
    }

    private fun getType() {
        progressView.view()
        // The clear happens before the request is sent, so the list is empty while the call is in
        // flight.
        dataDetails.clear()
        val call = ApiClient.getClient.starlineGameType("Bearer " + helper.auth)
        call!!.enqueue(object : Callback<TypeData> {
            override fun onResponse(call: Call<TypeData>, response: Response<TypeData>) {
                progressView.hide()
                swipeContainer.isRefreshing = false
                // 500 and 401 are checked before the body. Any other failing code usually has a
                // null body, so the error check below is not false and the fallback
                // internal_server_msg is shown.
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(findViewById(android.R.id.content), getString(R.string.internal_server_msg))
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(this@StarLineTypeActivity)
                } else {
                    if (response.body()?.error == false) {
                        // Throws if a reply with error false lacks data or result.
                        dataDetails.addAll(response.body()!!.data!!.result!!)
                    } else {
                        AppConfig.errorSnackBar(findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg))
                    }
                }
            }

            override fun onFailure(call: Call<TypeData>, t: Throwable) {
                progressView.hide()
                swipeContainer.isRefreshing = false
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    private fun getGameDetails() {
        progressView.view()
        val call = ApiClient.getClient.starlineGameDetails("Bearer " + helper.auth, listDetails.id!!)
        call!!.enqueue(object : Callback<ListDetailData> {
            override fun onResponse(call: Call<ListDetailData>, response: Response<ListDetailData>) {
                // Unlike getType, this reply does not stop the swipe spinner.
                progressView.hide()
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(findViewById(android.R.id.content), getString(R.string.internal_server_msg))
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(this@StarLineTypeActivity)
                } else {
                    if (response.body()?.error == false) {
                        // This overwrites the openTime field on the same object that onClickType
                        // later sends on.
                        listDetails.openTime = response.body()!!.data!!.result!!.openTime!!
                        try {
                            // Parsing gives only a time of day; the next three lines move it onto
                            // today's date so it can be compared with now.
                            val date = AppConfig.mFormatTime.parse(listDetails.openTime)
                            val calendar = Calendar.getInstance()
                            calendar.time = date
                            calendar[Calendar.MONTH] = Calendar.getInstance()[Calendar.MONTH]
                            calendar[Calendar.DAY_OF_MONTH] = Calendar.getInstance()[Calendar.DAY_OF_MONTH]
                            calendar[Calendar.YEAR] = Calendar.getInstance()[Calendar.YEAR]
                            // Leave the screen once today's open time has been reached
                            if (Calendar.getInstance().time.after(calendar.time) || Calendar.getInstance().time == calendar.time) {
                                onBackPressed()
                            }
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }
                    } else {
                        AppConfig.errorSnackBar(findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg))
                    }
                }
            }

            override fun onFailure(call: Call<ListDetailData>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow behaves exactly like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
