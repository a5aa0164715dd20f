/*
 * Shows the star line result chart. onCreate sets up the list and calls getChart once, and
 * getChart fetches the chart with the stored bearer token and builds a new ChartAdapter from the
 * reply. A 500 shows a server-error snackbar and a 401 shows the unauthorised dialog. Any other
 * code builds the chart only when the body's error flag is false. The chart loads only on
 * creation, not on resume, so returning to a live instance keeps the rows it already shows.
 */
package com.zalmelix.matkaresultapp.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.adapter.ChartAdapter
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.StarLineChartData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StarLineChartActivity : AppCompatActivity() {

    /**
     * Supplies the auth token for the chart request.
     */
    lateinit var helper: PreferenceHelper
    lateinit var progressView: ProgressView
    /**
     * Assigned only inside a successful reply; nothing reads it before then.
     */
    private lateinit var chartAdapter: ChartAdapter
    private lateinit var rvChart: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chart)

        helper = PreferenceHelper(this)
        progressView = ProgressView(this)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        rvChart = findViewById(R.id.rv_chart)
        rvChart.layoutManager = LinearLayoutManager(this)
        rvChart.itemAnimator = DefaultItemAnimator()

        // Runs once per creation; this screen has no refresh path.
        getChart()

    }

    private fun getChart() {
        progressView.view()
        // The non-null assertion throws if the client returns no call object.
        val call: Call<StarLineChartData> = ApiClient.getClient.starlineResultChart("Bearer " + helper.auth)!!
        call.enqueue(object : Callback<StarLineChartData> {

            override fun onResponse(
                call: Call<StarLineChartData>, response: Response<StarLineChartData>
            ) {
                progressView.hide()

                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        findViewById(android.R.id.content), getString(R.string.internal_server_msg)
                    )
                    return
                }

                if (response.code() == 401) {
                    AppConfig.unAuthDialog(this@StarLineChartActivity)
                } else {
                    // A missing body, or an error flag that is null or true, goes to the snackbar
                    // branch, which shows the body's message when there is one.
                    if (response.body()?.error == false) {
                        // The game list and the result rows come from the same body as two
                        // separate fields; a null in either one throws through the assertions.
                        chartAdapter =
                            ChartAdapter(
                                this@StarLineChartActivity,
                                response.body()!!.gameList!!,
                                response.body()!!.data!!.result!!
                            )
                        // Setting the adapter replaces any adapter attached before.
                        rvChart.adapter = chartAdapter
                    } else {
                        AppConfig.errorSnackBar(
                            findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<StarLineChartData>, t: Throwable) {
                progressView.hide()
                // A failure without a message shows the connection message instead.
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up navigation acts like the back button; the superclass call below still runs.
        if (item.itemId == android.R.id.home) onBackPressed()

        return super.onOptionsItemSelected(item)
    }
}
