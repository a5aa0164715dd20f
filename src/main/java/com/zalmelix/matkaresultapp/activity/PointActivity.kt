/*
 * Lets a user queue several bids for one game and one bid type, then send them together. onCreate
 * reads the type and game from the Intent extras and shows the input fields that type needs. If
 * the game's open time has already passed, it locks the session toggle on close; it then loads the
 * allowed numbers, the point limits and the wallet balance. Process checks the points locally,
 * then refreshes the balance through dashboard(1), and only that response calls addBid to append a
 * Bid to bidList. Submit first refetches the game times in getGameDetails, which calls createBid
 * to send every queued bid as one JSON array only if the chosen session's deadline is still ahead.
 */
package com.zalmelix.matkaresultapp.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.OnFocusChangeListener
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.adapter.BidAdapter
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.Bid
import com.zalmelix.matkaresultapp.responce.DashboardData
import com.zalmelix.matkaresultapp.responce.DigitPanaData
import com.zalmelix.matkaresultapp.responce.ListData
import com.zalmelix.matkaresultapp.responce.ListDetailData
import com.zalmelix.matkaresultapp.responce.RegisterData
import com.zalmelix.matkaresultapp.responce.SangamData
import com.zalmelix.matkaresultapp.responce.TypeData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Needs serializable extras "GameType" and "GameDetails" in the starting Intent. Every network
 * call sends the stored auth token as a Bearer header and handles status codes the same way: 500
 * shows the server message and 401 opens the unauthorized dialog. Any other status falls through
 * to the body's error flag.
 */
class PointActivity : AppCompatActivity() {
    /**
     * The bid type. Its type text, compared by exact string such as "Single Pana", decides the
     * layout, the endpoint for allowed numbers, and which fields addBid reads.
     */
    private lateinit var dataType: TypeData.Data.ResultItem
    /**
     * The game being played. Its id is sent by getGameDetails and createBid, and getGameDetails
     * overwrites its openTime and closeTime with the server's latest values.
     */
    private lateinit var listDetails: ListData.Data.ResultItem
    lateinit var progressView: ProgressView
    lateinit var helper: PreferenceHelper
    /**
     * Wallet balance view inside the menu's action view. It is assigned only in
     * onCreateOptionsMenu, and dashboard with mode 0 writes the refreshed balance into it.
     */
    private lateinit var txtPoints: TextView
    private lateinit var rvBid: RecyclerView
    /**
     * Open/close session switch whose children are R.id.open and R.id.close. Its checked id sets
     * each bid's session and picks which deadline getGameDetails checks. It is disabled after the
     * open time has passed and after the first bid is added, so every queued bid in one list
     * shares a session.
     */
    private lateinit var toggle: RadioGroup
    private lateinit var edtDate: TextInputEditText
    /**
     * Number inputs with autocomplete suggestions. getDigit or getDigitPana attaches their
     * adapters, and addBid reads and validates their text.
     */
    private lateinit var edtOpenDigit: AutoCompleteTextView
    private lateinit var edtCloseDigit: AutoCompleteTextView
    private lateinit var edtOpenPana: AutoCompleteTextView
    private lateinit var edtClosePana: AutoCompleteTextView
    /**
     * Labels that are shown and hidden together with the matching TextInputLayout, so a field and
     * its caption never appear apart.
     */
    private lateinit var txt_open_digit: TextView
    private lateinit var txt_close_digit: TextView
    private lateinit var txt_open_pana: TextView
    private lateinit var txt_close_pana: TextView
    private lateinit var tlyOpenDigit: TextInputLayout
    private lateinit var tlyCloseDigit: TextInputLayout
    private lateinit var tlyOpenPana: TextInputLayout
    private lateinit var tlyClosePana: TextInputLayout
    private lateinit var edtPoints: TextInputEditText
    private lateinit var btnProcess: AppCompatButton
    private lateinit var btnSubmit: AppCompatButton
    /**
     * Allowed numbers for non-Sangam types, filled by getDigit. addBid validates every field
     * against this list for those types.
     */
    private var dataDetails: ArrayList<Int> = ArrayList()
    /**
     * For Sangam types, openData holds numbers whose server type is exactly "open" and closeData
     * holds all the others. addBid validates Sangam fields against these two lists instead of
     * dataDetails.
     */
    private var openData: ArrayList<Int> = ArrayList()
    private var closeData: ArrayList<Int> = ArrayList()
    /**
     * Bids waiting to be submitted. The same list instance is given to BidAdapter, so every add or
     * remove must be followed by notifyDataSetChanged for the list view to match.
     */
    private var bidList = ArrayList<Bid>()
    lateinit var bidAdapter: BidAdapter
    /**
     * Point limits taken from the allowed-numbers response. Both stay 0 until it arrives. With 0
     * and 0, validPoints rejects every entry, because no number is both at least 0 and below 0.
     */
    private var minPoints = 0
    private var maxPoints = 0

    /**
     * Runs in a fixed order: read extras, bind views, set up the bid list, apply the type's
     * layout, then run the time check that may override it, then attach listeners, then start the
     * network loads. The toggle's change listener is attached after the time check calls
     * toggle.check(R.id.close), so that programmatic check does not trigger the listener's layout
     * switch; the time check sets the close layout itself.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point)
        // Both extras are required. The !! and the casts throw if the caller left one out or
        // passed a different type.
        dataType = intent.extras!!.getSerializable("GameType") as TypeData.Data.ResultItem
        listDetails = intent.extras!!.getSerializable("GameDetails") as ListData.Data.ResultItem
        progressView = ProgressView(this)
        helper = PreferenceHelper(this)
        rvBid = findViewById(R.id.rv_bid)
        toggle = findViewById(R.id.toggle)
        edtDate = findViewById(R.id.edt_date)
        edtOpenDigit = findViewById(R.id.edt_open_digit)
        edtCloseDigit = findViewById(R.id.edt_close_digit)
        edtOpenPana = findViewById(R.id.edt_open_pana)
        edtClosePana = findViewById(R.id.edt_close_pana)
        txt_open_digit = findViewById(R.id.txt_open_digit)
        txt_close_digit = findViewById(R.id.txt_close_digit)
        txt_open_pana = findViewById(R.id.txt_open_pana)
        txt_close_pana = findViewById(R.id.txt_close_pana)
        tlyOpenDigit = findViewById(R.id.tly_open_digit)
        tlyCloseDigit = findViewById(R.id.tly_close_digit)
        tlyOpenPana = findViewById(R.id.tly_open_pana)
        tlyClosePana = findViewById(R.id.tly_close_pana)
        edtPoints = findViewById(R.id.edt_points)
        btnProcess = findViewById(R.id.btn_process)
        btnSubmit = findViewById(R.id.btn_submit)

        // Assumes the theme supplies an action bar. The bar's title is the bid type text, and the
        // Up arrow is handled in onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = dataType.type
        rvBid.layoutManager = LinearLayoutManager(this)
        rvBid.itemAnimator = DefaultItemAnimator()
        // Removing a tapped bid edits the same list the adapter displays. When the last bid goes,
        // Submit is hidden again; this callback does not touch the toggle.
        bidAdapter = BidAdapter(this, bidList, dataType.type!!, object : BidAdapter.Callbacks {
            override fun onClick(s: Bid) {
                bidList.remove(s)
                bidAdapter.notifyDataSetChanged()
                if (bidList.size == 0) {
                    btnSubmit.visibility = View.GONE
                }
            }

        })
        rvBid.adapter = bidAdapter

        // The initial layout depends on the game type. Only Single Digit starts from the layout
        // file; every type is then adjusted by the time check and the toggle below.
        if (dataType.type.equals("Jodi Digit")) {
            // Jodi has no session choice, so the toggle is hidden and only the open digit field
            // takes input.
            toggle.visibility = View.GONE
            tlyOpenDigit.visibility = View.VISIBLE
            txt_open_digit.visibility = View.VISIBLE
            tlyCloseDigit.visibility = View.GONE
            txt_close_digit.visibility = View.GONE
            tlyOpenPana.visibility = View.GONE
            txt_open_pana.visibility = View.GONE
            tlyClosePana.visibility = View.GONE
            txt_close_pana.visibility = View.GONE
        }else if (dataType.type.equals("Single Pana") || dataType.type.equals("Double Pana") || dataType.type.equals("Triple Pana")){
            // Pana types start on the open pana field, which matches the open side of the toggle.
            tlyOpenDigit.visibility = View.GONE
            txt_open_digit.visibility = View.GONE
            tlyCloseDigit.visibility = View.GONE
            txt_close_digit.visibility = View.GONE
            tlyOpenPana.visibility = View.VISIBLE
            txt_open_pana.visibility = View.VISIBLE
            tlyClosePana.visibility = View.GONE
            txt_close_pana.visibility = View.GONE
        }else if (dataType.type.equals("Half Sangam")){
            // Half Sangam's open side pairs an open digit with a close pana, the same pair the
            // toggle listener shows for open.
            tlyOpenDigit.visibility = View.VISIBLE
            txt_open_digit.visibility = View.VISIBLE
            tlyCloseDigit.visibility = View.GONE
            txt_close_digit.visibility = View.GONE
            tlyOpenPana.visibility = View.GONE
            txt_open_pana.visibility = View.GONE
            tlyClosePana.visibility = View.VISIBLE
            txt_close_pana.visibility = View.VISIBLE
        }else if (dataType.type.equals("Full Sangam")){
            // Full Sangam takes both panas. Like Jodi, it has no toggle, and addBid always sends
            // its session as close.
            tlyOpenDigit.visibility = View.GONE
            txt_open_digit.visibility = View.GONE
            tlyCloseDigit.visibility = View.GONE
            txt_close_digit.visibility = View.GONE
            tlyOpenPana.visibility = View.VISIBLE
            txt_open_pana.visibility = View.VISIBLE
            tlyClosePana.visibility = View.VISIBLE
            txt_close_pana.visibility = View.VISIBLE
            toggle.visibility = View.GONE
        }

        // Shows today's date in the device locale as day, short month name and year. The value is
        // for display only: addBid does not read edtDate.
        val currentDate: String =
            SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Calendar.getInstance().time)
        edtDate.setText(currentDate)

        //Toggle
        val date: Date?
        try {
            // Only the time of day from openTime matters, because the next lines move the parsed
            // value onto today's year, month and date. For example, a parsed 10:00 becomes 10:00
            // today, so at 11:30 the current time is after it and the close branch runs. If
            // parsing throws ParseException, this whole block is skipped and the type's default
            // layout stays with the toggle enabled.
            date = AppConfig.mFormatTime.parse(listDetails.openTime)
            val cal: Calendar = Calendar.getInstance()
            cal.time = date
            cal.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH))
            cal.set(Calendar.DATE, Calendar.getInstance().get(Calendar.DATE))
            cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR))
            if (Calendar.getInstance().time.after(cal.time)) {
                // Forces the close session before the change listener exists, so only the code
                // below decides the layout.
                toggle.check(R.id.close)
                // Both radio buttons are disabled and made unclickable, so the session cannot be
                // switched back to open after the open time.
                for (i in 0 until toggle.childCount) {
                    toggle.getChildAt(i).isEnabled = false
                    toggle.getChildAt(i).isClickable = false
                }
                // Jodi and the Sangam types are not offered after the open time, as in TypeActivity.
                if (dataType.type.equals("Jodi Digit") || dataType.type.equals("Half Sangam") || dataType.type.equals("Full Sangam")) {
                    AppConfig.errorSnackBar(findViewById(android.R.id.content), "Open Session is close now. you can't place bid!")
                    // Calling finish() alone would let onCreate keep going. The return stops it
                    // before listeners and network loads are set up for a screen that is closing.
                    finish()
                    return
                }
                // Pana games show the close pana field after the open time; Single Digit falls
                // through to the close digit field.
                if (dataType.type.equals("Single Pana") || dataType.type.equals("Double Pana") || dataType.type.equals("Triple Pana")) {
                    tlyOpenDigit.visibility = View.GONE
                    txt_open_digit.visibility = View.GONE
                    tlyCloseDigit.visibility = View.GONE
                    txt_close_digit.visibility = View.GONE
                    tlyOpenPana.visibility = View.GONE
                    txt_open_pana.visibility = View.GONE
                    tlyClosePana.visibility = View.VISIBLE
                    txt_close_pana.visibility = View.VISIBLE
                }else{
                    tlyOpenDigit.visibility = View.GONE
                    txt_open_digit.visibility = View.GONE
                    tlyCloseDigit.visibility = View.VISIBLE
                    txt_close_digit.visibility = View.VISIBLE
                    tlyOpenPana.visibility = View.GONE
                    txt_open_pana.visibility = View.GONE
                    tlyClosePana.visibility = View.GONE
                    txt_close_pana.visibility = View.GONE
                }
            }
        } catch (e: ParseException) {
            // A parse failure is only logged. The screen stays open for either session, and
            // getGameDetails checks the deadline again when the bids are submitted.
            e.printStackTrace()
        }

        // Each field clears its hint while it has focus and restores the hint from string
        // resources when focus leaves. The four listeners differ only in the field and the
        // resource.
        edtOpenDigit.onFocusChangeListener = OnFocusChangeListener { _, b ->
            if (b) {
                edtOpenDigit.hint = ""
            } else {
                edtOpenDigit.hint = getString(R.string.hint_open_digit)
            }
        }
        edtCloseDigit.onFocusChangeListener = OnFocusChangeListener { _, b ->
            if (b) {
                edtCloseDigit.hint = ""
            } else {
                edtCloseDigit.hint = getString(R.string.hint_close_digit)
            }
        }

        edtOpenPana.onFocusChangeListener = OnFocusChangeListener { _, b ->
            if (b) {
                edtOpenPana.hint = ""
            } else {
                edtOpenPana.hint = getString(R.string.hint_open_pana)
            }
        }
        edtClosePana.onFocusChangeListener = OnFocusChangeListener { _, b ->
            if (b) {
                edtClosePana.hint = ""
            } else {
                edtClosePana.hint = getString(R.string.hint_close_pana)
            }
        }


        // Checks the points locally first. When a connection is available, dashboard(1) then
        // checks them against the fresh balance, and only that response adds the bid. With no
        // connection, nothing is added.
        btnProcess.setOnClickListener {
            if (!validPoints()) return@setOnClickListener
            if (AppConfig.isConnectionAvailable(this)) {
                dashboard(1)
            } else {
                AppConfig.errorSnackBar(findViewById(android.R.id.content), getString(R.string.internet_msg))
            }
        }

        // Submit does not send right away. getGameDetails first refreshes the game times and calls
        // createBid only if the deadline for the selected session has not passed.
        btnSubmit.setOnClickListener { getGameDetails() }

        // Only Single Digit, the three Pana types and Half Sangam change layout here. Jodi and
        // Full Sangam hide the toggle, so users cannot change it for those types.
        toggle.setOnCheckedChangeListener { _, i ->
            if (i == R.id.open) {
                // Open side: Single Digit uses the open digit field, Pana types use the open pana
                // field, and Half Sangam uses open digit with close pana.
                if (dataType.type.equals("Single Digit")) {
                    tlyOpenDigit.visibility = View.VISIBLE
                    txt_open_digit.visibility = View.VISIBLE
                    tlyCloseDigit.visibility = View.GONE
                    txt_close_digit.visibility = View.GONE
                    tlyOpenPana.visibility = View.GONE
                    txt_open_pana.visibility = View.GONE
                    tlyClosePana.visibility = View.GONE
                    txt_close_pana.visibility = View.GONE
                } else if (dataType.type.equals("Single Pana") || dataType.type.equals("Double Pana") || dataType.type.equals("Triple Pana")) {
                    tlyOpenDigit.visibility = View.GONE
                    txt_open_digit.visibility = View.GONE
                    tlyCloseDigit.visibility = View.GONE
                    txt_close_digit.visibility = View.GONE
                    tlyOpenPana.visibility = View.VISIBLE
                    txt_open_pana.visibility = View.VISIBLE
                    tlyClosePana.visibility = View.GONE
                    txt_close_pana.visibility = View.GONE
                }else if (dataType.type.equals("Half Sangam")){
                    tlyOpenDigit.visibility = View.VISIBLE
                    txt_open_digit.visibility = View.VISIBLE
                    tlyCloseDigit.visibility = View.GONE
                    txt_close_digit.visibility = View.GONE
                    tlyOpenPana.visibility = View.GONE
                    txt_open_pana.visibility = View.GONE
                    tlyClosePana.visibility = View.VISIBLE
                    txt_close_pana.visibility = View.VISIBLE
                }
            } else {
                // Close side mirrors the open side: Single Digit uses the close digit field and
                // Pana types use the close pana field.
                if (dataType.type.equals("Single Digit")) {
                    tlyOpenDigit.visibility = View.GONE
                    txt_open_digit.visibility = View.GONE
                    tlyCloseDigit.visibility = View.VISIBLE
                    txt_close_digit.visibility = View.VISIBLE
                    tlyOpenPana.visibility = View.GONE
                    txt_open_pana.visibility = View.GONE
                    tlyClosePana.visibility = View.GONE
                    txt_close_pana.visibility = View.GONE
                } else if (dataType.type.equals("Single Pana") || dataType.type.equals("Double Pana") || dataType.type.equals("Triple Pana")) {
                    tlyOpenDigit.visibility = View.GONE
                    txt_open_digit.visibility = View.GONE
                    tlyCloseDigit.visibility = View.GONE
                    txt_close_digit.visibility = View.GONE
                    tlyOpenPana.visibility = View.GONE
                    txt_open_pana.visibility = View.GONE
                    tlyClosePana.visibility = View.VISIBLE
                    txt_close_pana.visibility = View.VISIBLE
                }else if (dataType.type.equals("Half Sangam")){
                    // Half Sangam's close side swaps the pair to close digit with open pana.
                    // addBid reads these same two fields when close is checked.
                    tlyOpenDigit.visibility = View.GONE
                    txt_open_digit.visibility = View.GONE
                    tlyCloseDigit.visibility = View.VISIBLE
                    txt_close_digit.visibility = View.VISIBLE
                    tlyOpenPana.visibility = View.VISIBLE
                    txt_open_pana.visibility = View.VISIBLE
                    tlyClosePana.visibility = View.GONE
                    txt_close_pana.visibility = View.GONE
                }
            }
        }

        // The two loads run at the same time. Each calls progressView.view() and each response or
        // failure calls hide(). The balance load uses mode 0, so it only updates the wallet
        // display.
        if (AppConfig.isConnectionAvailable(this)) {
            getDigit()
            dashboard(0)
        } else {
            AppConfig.errorSnackBar(findViewById(android.R.id.content), getString(R.string.internet_msg))
        }
    }

    /**
     * Accepts a whole number in the range minPoints up to, but not including, maxPoints. For
     * example, with limits 10 and 1000, both 10 and 999 pass, while 9 and 1000 show "Please Enter
     * Valid Points". An empty or blank field shows the same message and returns false.
     */
    private fun validPoints(): Boolean {
        if (edtPoints.text.toString().trim().isNotEmpty()) {
            // The field is trimmed for both the emptiness check above and the parse below.
            val points = edtPoints.text.toString().trim().toInt()
            if (minPoints > points || points >= maxPoints) {
                AppConfig.errorSnackBar(findViewById(android.R.id.content), "Please Enter Valid Points")
            } else {
                return true
            }
        } else {
            AppConfig.errorSnackBar(findViewById(android.R.id.content), "Please Enter Valid Points")
        }
        return false
    }

    /**
     * Loads the allowed numbers and point limits for the current type. Sangam types hand off to
     * getDigitPana. The others pick an endpoint by type text, and any text not listed, Single
     * Digit included, falls to singleDigit.
     */
    private fun getDigit() {
        progressView.view()
        if (dataType.type == "Half Sangam" || dataType.type == "Full Sangam") getDigitPana() else {
            val tempCall: Call<DigitPanaData>
            tempCall = when (dataType.type) {
                "Jodi Digit" -> {
                    ApiClient.getClient.jodiDigit("Bearer " + helper.auth)!!
                }
                "Single Pana" -> {
                    ApiClient.getClient.singlePana("Bearer " + helper.auth)!!
                }
                "Double Pana" -> {
                    ApiClient.getClient.doublePana("Bearer " + helper.auth)!!
                }
                "Triple Pana" -> {
                    ApiClient.getClient.triplePana("Bearer " + helper.auth)!!
                }
                else -> {
                    ApiClient.getClient.singleDigit("Bearer " + helper.auth)!!
                }
            }
            tempCall.enqueue(object : Callback<DigitPanaData> {
                // The status code is checked before the body. For any other status the body's
                // error flag decides. A null body makes the safe-call comparison false, so it
                // shows the body message or the generic server message.
                override fun onResponse(call: Call<DigitPanaData>, response: Response<DigitPanaData>) {
                    progressView.hide()
                    if (response.code() == 500) {
                        AppConfig.errorSnackBar(
                            findViewById(android.R.id.content), getString(R.string.internal_server_msg))
                    } else if (response.code() == 401) {
                        AppConfig.unAuthDialog(this@PointActivity)
                    } else {
                        if (response.body()?.error == false) {
                            val details: ArrayList<DigitPanaData.Data.ResultItem> = ArrayList()
                            details.addAll(response.body()!!.data!!.result!!)
                            // These limits are what validPoints checks against. Until this
                            // response sets them, no points entry can pass.
                            minPoints = response.body()!!.data!!.minPoint!!.toInt()
                            maxPoints = response.body()!!.data!!.maxPoint!!.toInt()
                            // Numbers are appended to dataDetails rather than replacing it. In the
                            // shown flow getDigit runs once per onCreate, so the list starts
                            // empty.
                            for (detail in details) {
                                dataDetails.add(detail.number!!)
                            }
                            // All four fields suggest from dataDetails. The open fields share one
                            // adapter and the close fields share another, but both adapters are
                            // backed by the same list, because non-Sangam types use a single set
                            // of numbers.
                            val adapter = ArrayAdapter(this@PointActivity, android.R.layout.simple_list_item_1, dataDetails)
                            val adapter1 = ArrayAdapter(this@PointActivity, android.R.layout.simple_list_item_1, dataDetails)
                            edtOpenDigit.setAdapter(adapter)
                            // With a threshold of 1, suggestions appear after the first typed
                            // character.
                            edtOpenDigit.threshold = 1
                            edtCloseDigit.setAdapter(adapter1)
                            edtCloseDigit.threshold = 1
                            edtOpenPana.setAdapter(adapter)
                            edtOpenPana.threshold = 1
                            edtClosePana.setAdapter(adapter1)
                            edtClosePana.threshold = 1
                        } else {
                            AppConfig.errorSnackBar(
                                findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg)
                            )
                        }
                    }
                }

                override fun onFailure(call: Call<DigitPanaData>, t: Throwable) {
                    // A transport failure hides the progress view and shows the exception message,
                    // or the internet message when the exception has none. The limits then stay at
                    // 0.
                    progressView.hide()
                    AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
                }
            })
        }
    }

    /**
     * Sangam counterpart of getDigit. One response carries both number sets, which are split by
     * each item's type field. Which list each field suggests from then depends on Half or Full
     * Sangam.
     */
    private fun getDigitPana() {
        progressView.view()
        val tempCall: Call<SangamData> = if (dataType.type == "Half Sangam") {
            ApiClient.getClient.halfSangam("Bearer " + helper.auth)!!
        } else {
            ApiClient.getClient.fullSangam("Bearer " + helper.auth)!!
        }
        tempCall.enqueue(object : Callback<SangamData> {
            override fun onResponse(call: Call<SangamData>, response: Response<SangamData>) {
                progressView.hide()
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(findViewById(android.R.id.content), getString(R.string.internal_server_msg))
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(this@PointActivity)
                } else {
                    if (response.body()?.error == false) {
                        val details: ArrayList<SangamData.Data.ResultItem> = ArrayList()
                        details.addAll(response.body()!!.data!!.result!!)
                        minPoints = response.body()!!.data!!.minPoint!!.toInt()
                        maxPoints = response.body()!!.data!!.maxPoint!!.toInt()
                        for (detail in details) {
                            // Only the exact text "open" goes to openData. Every other value,
                            // including other spellings or case, goes to closeData.
                            if (detail.type.equals("open")) {
                                openData.add(detail.number!!)
                            } else {
                                closeData.add(detail.number!!)
                            }
                        }
                        val adapter = ArrayAdapter(
                            this@PointActivity, android.R.layout.simple_list_item_1, openData
                        )
                        val adapter1 = ArrayAdapter(
                            this@PointActivity, android.R.layout.simple_list_item_1, closeData
                        )
                        // Half Sangam: both digit fields suggest openData and both pana fields
                        // suggest closeData. These are the same lists addBid validates them
                        // against on either side of the toggle.
                        if (dataType.type == "Half Sangam") {
                            edtOpenDigit.setAdapter(adapter)
                            edtOpenDigit.threshold = 1
                            edtCloseDigit.setAdapter(adapter)
                            edtCloseDigit.threshold = 1
                            edtOpenPana.setAdapter(adapter1)
                            edtOpenPana.threshold = 1
                            edtClosePana.setAdapter(adapter1)
                            edtClosePana.threshold = 1
                        } else {
                            // Full Sangam: the open fields suggest openData and the close fields
                            // suggest closeData. This matches addBid checking open pana against
                            // openData and close pana against closeData.
                            edtOpenDigit.setAdapter(adapter)
                            edtOpenDigit.threshold = 1
                            edtCloseDigit.setAdapter(adapter1)
                            edtCloseDigit.threshold = 1
                            edtOpenPana.setAdapter(adapter)
                            edtOpenPana.threshold = 1
                            edtClosePana.setAdapter(adapter1)
                            edtClosePana.threshold = 1
                        }
                    } else {
                        AppConfig.errorSnackBar(
                            findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<SangamData?>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    /**
     * Fetches the wallet balance and stores it in helper.balance for both modes. Mode 0 only
     * refreshes the menu's balance view. Mode 1 is the Process path: it checks the entered points
     * against the balance and against what queued bids have already used, and then calls addBid.
     */
    private fun dashboard(mode: Int) {
        progressView.view()
        val call: Call<DashboardData> = ApiClient.getClient.dashboard("Bearer " + helper.auth)!!
        call.enqueue(object : Callback<DashboardData> {
            override fun onResponse(call: Call<DashboardData>, response: Response<DashboardData>) {
                progressView.hide()
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        findViewById(android.R.id.content),
                        getString(R.string.internal_server_msg)
                    )
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(this@PointActivity)
                } else {
                    if (response.body()?.error == false) {
                        // The stored balance is shared with onCreateOptionsMenu, which shows it
                        // when the menu is first built.
                        helper.balance = response.body()!!.data!!.result!!.availableBalance
                        if (mode == 1) {
                            // The first check compares the new points with the whole balance. For
                            // example, with a balance of 500, an entry of 600 stops here.
                            if (edtPoints.text.toString().trim().toInt() > helper.balance!!.toInt()) {
                                AppConfig.errorSnackBar(findViewById(android.R.id.content), "Not that much balance")
                            } else {
                                // The second check subtracts points already queued. For example, a
                                // balance of 500 with queued bids of 100 and 150 leaves 250, so
                                // 300 is refused here even though it passed the first check.
                                if (bidList.size > 0) {
                                    var tempPoint = 0
                                    for (i in bidList.indices) {
                                        tempPoint += bidList[i].points.toInt()
                                    }
                                    val balance = helper.balance!!.toInt() - tempPoint
                                    if (edtPoints.text.toString().trim().toInt() > balance) {
                                        AppConfig.errorSnackBar(findViewById(android.R.id.content), "Not that much balance")
                                        // Returning from the callback leaves the entered values in
                                        // place, so the user can lower the points and press
                                        // Process again.
                                        return
                                    }
                                }
                                // Reached only when the points fit the balance. addBid can still
                                // return early if a number field is empty or not allowed.
                                addBid()
                            }
                        } else {
                            // Mode 0 writes to txtPoints, which onCreateOptionsMenu assigns.
                            txtPoints.text = AppConfig.decimalFormat(helper.balance!!)
                        }
                    } else {
                        AppConfig.errorSnackBar(
                            findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<DashboardData>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(
                    findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg)
                )
            }
        })
    }

    /**
     * Builds one Bid from the fields that the current type and session show, checking each used
     * number against its allowed list. Any failed check returns before anything is queued or
     * cleared. Fields the type does not use stay empty strings in the bid.
     */
    private fun addBid() {
        val bid = Bid()
        var session: String
        var panaOpen = ""
        var panaClose = ""
        var digit = ""
        var digitClose = ""
        // The default session comes from the toggle. Jodi and Full Sangam overwrite it below.
        session = if (toggle.checkedRadioButtonId == R.id.open) {
            "open"
        } else {
            "close"
        }
        // Single Digit fills either open_digit or close_digit, depending on the session, and
        // checks it against dataDetails.
        if (dataType.type == "Single Digit") {
            if (toggle.checkedRadioButtonId == R.id.open) {
                digit = edtOpenDigit.text.toString()
                if (!validEdittext(edtOpenDigit, dataDetails)) return
            } else {
                digitClose = edtCloseDigit.text.toString()
                if (!validEdittext(edtCloseDigit, dataDetails)) return
            }
        } else if (dataType.type == "Jodi Digit") {
            digit = edtOpenDigit.text.toString()
            if (!validEdittext(edtOpenDigit, dataDetails)) return
            // Jodi is always sent as a close-session bid, whatever the hidden toggle holds.
            session = "close"
        } else if (dataType.type == "Single Pana" || dataType.type == "Double Pana" || dataType.type == "Triple Pana") {
            // Pana types fill either open_pana or close_pana from the matching field and check it
            // against dataDetails.
            if (toggle.checkedRadioButtonId == R.id.open) {
                panaOpen = edtOpenPana.text.toString()
                if (!validEdittext(edtOpenPana, dataDetails)) return
            } else {
                panaClose = edtClosePana.text.toString()
                if (!validEdittext(edtClosePana, dataDetails)) return
            }
        } else if (dataType.type == "Half Sangam") {
            // Half Sangam open sends open digit with close pana; close sends close digit with open
            // pana. In both cases the digit is checked against openData and the pana against
            // closeData, the same lists their adapters suggest.
            if (toggle.checkedRadioButtonId == R.id.open) {
                digit = edtOpenDigit.text.toString()
                panaClose = edtClosePana.text.toString()
                if (!validEdittext(edtOpenDigit, openData)) return
                if (!validEdittext(edtClosePana, closeData)) return
            } else {
                digitClose = edtCloseDigit.text.toString()
                panaOpen = edtOpenPana.text.toString()
                if (!validEdittext(edtOpenPana, closeData)) return
                if (!validEdittext(edtCloseDigit, openData)) return
            }
        } else if (dataType.type == "Full Sangam") {
            // Full Sangam needs both panas, checked against openData and closeData in that order,
            // and its session is always close.
            panaOpen = edtOpenPana.text.toString()
            panaClose = edtClosePana.text.toString()
            if (!validEdittext(edtOpenPana, openData)) return
            if (!validEdittext(edtClosePana, closeData)) return
            session = "close"
        }
        bid.session = session
        bid.open_pana = panaOpen
        bid.close_pana = panaClose
        bid.open_digit = digit
        bid.close_digit = digitClose
        // Points were already range-checked by validPoints and balance-checked by dashboard before
        // this call, and are stored as trimmed text.
        bid.points = edtPoints.text.toString().trim()
        // Locks the session after the first queued bid, so later bids cannot mix open and close in
        // one submission.
        for (i in 0 until toggle.childCount) {
            toggle.getChildAt(i).isEnabled = false
            toggle.getChildAt(i).isClickable = false
        }
        bidList.add(bid)
        btnSubmit.visibility = View.VISIBLE
        bidAdapter.notifyDataSetChanged()
        // Every input, points included, is cleared, so the next bid needs fresh values and a new
        // Process press.
        edtOpenDigit.setText("")
        edtOpenPana.setText("")
        edtCloseDigit.setText("")
        edtClosePana.setText("")
        edtPoints.setText("")
    }

    // Returns true when the entered number is one of the allowed values
    private fun validEdittext(edt: AutoCompleteTextView, lst: ArrayList<Int>): Boolean {
        // Compares by integer value, not by text. For example, "07" and "7" both parse to 7 and
        // pass if 7 is in the list. Empty text shows "Please Enter Digit" instead.
        val digit: String = edt.text.toString()
        if (digit.isEmpty()) {
            AppConfig.errorSnackBar(findViewById(android.R.id.content), "Please Enter Digit")
        } else {
            if (lst.contains(digit.toInt())) return true
            else
                AppConfig.errorSnackBar(findViewById(android.R.id.content), "Digit not Allowed")
        }
        return false
    }

    /**
     * Refetches this game's open and close times before sending. A deadline that passed while the
     * user was building the list is therefore caught here rather than by the earlier onCreate
     * check.
     */
    private fun getGameDetails() {
        progressView.view()
        val call: Call<ListDetailData> = ApiClient.getClient.gameDetails(
            "Bearer " + helper.auth, listDetails.id!!)!!
        call.enqueue(object : Callback<ListDetailData> {
            override fun onResponse(call: Call<ListDetailData>, response: Response<ListDetailData>) {
                progressView.hide()
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                        findViewById(android.R.id.content), getString(R.string.internal_server_msg)
                    )
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(this@PointActivity)
                } else {
                    if (response.body()?.error == false) {
                        // The fresh times are written back into listDetails, so it holds the
                        // server's values after this call.
                        listDetails.openTime = response.body()!!.data!!.result!!.openTime!!
                        listDetails.closeTime = response.body()!!.data!!.result!!.closeTime!!
                        // The deadline follows the toggle: a checked open button uses openTime,
                        // and any other state uses closeTime.
                        if (toggle.checkedRadioButtonId == R.id.open) {
                            try {
                                // As in onCreate, the parsed time is moved onto today's date
                                // before comparing, so only its time of day counts.
                                val date: Date? =
                                    AppConfig.mFormatTime.parse(response.body()!!.data!!.result!!.openTime!!)
                                val cal: Calendar = Calendar.getInstance()
                                cal.time = date
                                cal.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH))
                                cal.set(Calendar.DATE, Calendar.getInstance().get(Calendar.DATE))
                                cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR))
                                Log.e(
                                    "Condition", Calendar.getInstance().time.before(cal.time).toString()
                                )
                                // The current time must be strictly before today's open time. For
                                // example, with open at 10:00, 09:59 sends the bids, while exactly
                                // 10:00 or later refuses them.
                                if (Calendar.getInstance().time.before(cal.time)) {
                                    createBid()
                                } else {
                                    AppConfig.errorSnackBar(
                                        findViewById(android.R.id.content), "Open Session Closed for Bid"
                                    )
                                    // Closing this screen and starting MainActivity drops every
                                    // queued bid in bidList.
                                    finish()
                                    startActivity(Intent(this@PointActivity, MainActivity::class.java))
                                }
                            } catch (e: ParseException) {
                                // A parse failure is only logged. No bids are sent and no message
                                // is shown, and the progress view is already hidden above.
                                e.printStackTrace()
                            }
                        } else {
                            try {
                                val date: Date? =
                                    AppConfig.mFormatTime.parse(response.body()!!.data!!.result!!.closeTime!!)
                                val cal: Calendar = Calendar.getInstance()
                                cal.time = date
                                cal.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH))
                                cal.set(Calendar.DATE, Calendar.getInstance().get(Calendar.DATE))
                                cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR))
                                Log.e(
                                    "Condition", Calendar.getInstance().time.before(cal.time).toString()
                                )
                                // The close deadline uses the same strict before-check. When it
                                // has passed, the message is shown but the screen and the queued
                                // bids stay.
                                if (Calendar.getInstance().time.before(cal.time)) {
                                    createBid()
                                } else {
                                    AppConfig.errorSnackBar(
                                        findViewById(android.R.id.content), "Game Time Has Over"
                                    )
                                }
                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                        }
                    } else {
                        AppConfig.errorSnackBar(
                            findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<ListDetailData?>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(
                    findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg)
                )
            }
        })
    }

    /**
     * Serializes every queued bid into a JSON array of objects. Each object carries session,
     * open_digit, close_digit, open_pana, close_pana and points. The array goes as one string,
     * together with the game id and the bid type id.
     */
    private fun createBid() {
        val array = JSONArray()
        try {
            for (i in bidList.indices) {
                val json = JSONObject()
                json.put("session", bidList[i].session)
                json.put("open_digit", bidList[i].open_digit)
                json.put("close_digit", bidList[i].close_digit)
                json.put("open_pana", bidList[i].open_pana)
                json.put("close_pana", bidList[i].close_pana)
                json.put("points", bidList[i].points)
                array.put(json)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.e("json", array.toString())
        // The progress view is shown only after the array is built, just before the request.
        progressView.view()
        val call: Call<RegisterData> = ApiClient.getClient.createBid(
            "Bearer " + helper.auth, listDetails.id!!, dataType.id!!, array.toString())!!
        call.enqueue(object : Callback<RegisterData> {
            override fun onResponse(call: Call<RegisterData>, response: Response<RegisterData>) {
                progressView.hide()
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(findViewById(android.R.id.content), getString(R.string.internal_server_msg))
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(this@PointActivity)
                } else {
                    if (response.body()?.error == false) {
                        // On success the balance is refreshed in mode 0 and the result dialog
                        // opens. bidList is not cleared here; the dialog's buttons recreate or
                        // close the screen instead.
                        dashboard(0)
                        bidDialog(response.body()!!.message!!)
                    } else {
                        AppConfig.errorSnackBar(findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg))
                    }
                }
            }

            override fun onFailure(call: Call<RegisterData?>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    /**
     * The dialog is not cancelable, so one of its two buttons must be chosen. Play Again calls
     * recreate(), which builds a new instance from the same Intent with an empty bid list. Done
     * closes this screen.
     */
    fun bidDialog(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Success!")
        builder.setCancelable(false)
        builder.setMessage(message)
        builder.setPositiveButton("Play Again") { dialogInterface, _ ->
            recreate()
            dialogInterface.dismiss()
        }
        builder.setNegativeButton("Done") { dialogInterface, _ ->
            dialogInterface.dismiss()
            this@PointActivity.finish()
        }
        if (!builder.create().isShowing) {
            builder.create().show()
        }
    }

    /**
     * Inflates the menu and binds txtPoints to the wallet item's action view, then shows the
     * stored balance. The !! calls require the menu, the menu_wallet item, its action view and
     * helper.balance to be non-null.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        val menuItem: MenuItem? = menu!!.findItem(R.id.menu_wallet)
        val v: View = menuItem?.actionView!!
        txtPoints = v.findViewById(R.id.txt_current_balance)
        txtPoints.text = AppConfig.decimalFormat(helper.balance!!)
        return true
    }

    /**
     * The Up arrow is routed to the back action. Every item, Up included, is then passed on to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            this.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
