/*
 * Shows the star line games and their rates in two lists, loading both from the API with the
 * stored bearer token whenever the screen resumes or the user pulls to refresh. onCreate wires the
 * views, the history buttons and both adapters, so it must run before onResume calls getList and
 * getRate. Each of those clears its backing list, enqueues a Retrofit call and refills the list on
 * success. Each reply is sorted by status: 500 shows a server-error snackbar, 401 shows the
 * unauthorised dialog, and any other code fills the list only when the body's error flag is false.
 * Tapping a game opens its bet types only when the stored betting flag is "yes", and the menu
 * leads to the result chart.
 */
package com.zalmelix.matkaresultapp.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.adapter.StarLineListAdapter
import com.zalmelix.matkaresultapp.adapter.StarLineRateAdapter
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.ListData
import com.zalmelix.matkaresultapp.responce.RateData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import androidx.appcompat.app.AppCompatActivity

class StarLineActivity : AppCompatActivity() {

    /**
     * Supplies the auth token sent with both requests and the betting flag checked when a game is
     * tapped.
     */
    lateinit var helper: PreferenceHelper
    lateinit var progressView: ProgressView
    private lateinit var starLineListAdapter: StarLineListAdapter
    private lateinit var swipeContainer: SwipeRefreshLayout
    /**
     * getList clears and refills this instance in place; it is the same instance handed to the
     * list adapter in onCreate.
     */
    private val dataDetails = arrayListOf<ListData.Data.ResultItem>()
    lateinit var rv_list: RecyclerView

    private lateinit var starLineRateAdapter: StarLineRateAdapter
    /**
     * Each row is a string array taken as-is from the rate response; getRate clears and refills it
     * in place.
     */
    private val rateDetails = arrayListOf<Array<String>>()
    lateinit var rvRate: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starline)

        progressView = ProgressView(this)
        helper = PreferenceHelper(this)
        swipeContainer = findViewById(R.id.swipeContainer)
        // The non-null assertion throws if the theme gives this screen no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        rv_list = findViewById(R.id.rv_list)
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.itemAnimator = DefaultItemAnimator()

        rvRate = findViewById(R.id.rv_rate)
        rvRate.layoutManager = LinearLayoutManager(this)
        rvRate.itemAnimator = DefaultItemAnimator()

        findViewById<Button>(R.id.btn_bid_history).setOnClickListener {
            startActivity(Intent(this, BidHistoryActivity::class.java))
        }

        findViewById<Button>(R.id.btn_win_history).setOnClickListener {
            startActivity(Intent(this, WinHistoryActivity::class.java))
        }

        // A pull reruns onResume, which reloads both lists; only getList's callbacks clear the
        // refreshing spinner.
        swipeContainer.setOnRefreshListener { onResume() }

        starLineListAdapter =
            StarLineListAdapter(this, dataDetails, object : StarLineListAdapter.Callbacks {
                override fun onClick(s: ListData.Data.ResultItem) {
                    // A tap does nothing unless the stored betting flag equals "yes"; otherwise
                    // the tapped item is passed on as the GameDetails extra.
                    if (helper.isBetting.equals("yes")) {
                        startActivity(Intent(this@StarLineActivity, StarLineTypeActivity::class.java).putExtra("GameDetails", s))
                    }
                }
            })

        starLineRateAdapter = StarLineRateAdapter(this, rateDetails)
    }

    override fun onResume() {
        super.onResume()
        // Both requests are in flight at once and may finish in either order; each callback hides
        // the shared progress view.
        getList()
        getRate()
    }

    private fun getList() {
        progressView.view()
        // Clearing and notifying before the request removes old rows from view while the reload
        // runs, once the adapter has been attached.
        dataDetails.clear()
        starLineListAdapter.notifyDataSetChanged()
        // The non-null assertion throws if the client returns no call object.
        val call: Call<ListData> = ApiClient.getClient.starlineGameList("Bearer " + helper.auth)!!
        call.enqueue(object : Callback<ListData> {

            override fun onResponse(call: Call<ListData>, response: Response<ListData>) {
                // The spinner and progress view are cleared on every reply, before its status is
                // examined.
                progressView.hide()
                swipeContainer.isRefreshing = false

                // A 500 stops here with the generic server message, even if a body was parsed.
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        findViewById(android.R.id.content), getString(R.string.internal_server_msg)
                    )
                    return
                }

                // A 401 hands off to the shared unauthorised dialog and leaves the list empty.
                if (response.code() == 401) {
                    AppConfig.unAuthDialog(this@StarLineActivity)
                } else {
                    // Any code other than 500 or 401 reaches here. A missing body shows the server
                    // error; the data and its result are asserted non-null, so a missing one throws.
                    if (response.body()?.error == false) {
                        dataDetails.addAll(response.body()!!.data!!.result!!)
                        // The adapter is first attached here, after a successful load, so the list
                        // shows nothing until one succeeds.
                        rv_list.adapter = starLineListAdapter
                    } else {
                        AppConfig.errorSnackBar(
                            findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<ListData>, t: Throwable) {
                progressView.hide()
                swipeContainer.isRefreshing = false
                // A throwable without a message shows the connection message.
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    /**
     * Follows the same steps and status rules as getList, but for the rate table.
     */
    private fun getRate() {
        progressView.view()
        rateDetails.clear()
        starLineRateAdapter.notifyDataSetChanged()

        val call: Call<RateData> = ApiClient.getClient.starlineGameRate("Bearer " + helper.auth)!!
        call.enqueue(object : Callback<RateData> {

            override fun onResponse(call: Call<RateData>, response: Response<RateData>) {
                progressView.hide()

                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        findViewById(android.R.id.content), getString(R.string.internal_server_msg)
                    )
                    return
                }

                if (response.code() == 401) {
                    AppConfig.unAuthDialog(this@StarLineActivity)
                } else {
                    if (response.body()?.error == false) {
                        // A missing body, or an error flag that is null or true, takes the
                        // snackbar branch instead; a null data or result throws through the
                        // assertions.
                        rateDetails.addAll(response.body()!!.data!!.result!!)
                        rvRate.adapter = starLineRateAdapter
                    } else {
                        AppConfig.errorSnackBar(
                            findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<RateData>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_chart, menu)
        // The default implementation returns true, so the inflated chart item is displayed.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Both checks run on every selection, and the superclass call below still receives the
        // item afterwards.
        if (item.itemId == android.R.id.home) onBackPressed()
        if (item.itemId == R.id.menu_chart) {
            startActivity(Intent(this, StarLineChartActivity::class.java))
        }

        return super.onOptionsItemSelected(item)
    }
}
