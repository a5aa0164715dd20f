/*
 * Builds and submits a list of star line bids for one game type and one game, both passed in as
 * serializable intent extras. On start it loads the allowed numbers with their point limits
 * (getDigit) and the wallet balance (dashboard(0)). The process button checks the points, then
 * calls dashboard(1), which refreshes the balance, checks it against the bids already queued and
 * calls addBid to append to bidList, which the adapter shows. The submit button calls
 * getGameDetails, which calls createBid only while the current time is before today's open time.
 * createBid posts every queued bid as one JSON string and then shows a result dialog.
 */
package com.zalmelix.matkaresultapp.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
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
import com.zalmelix.matkaresultapp.adapter.StarLineBidAdapter
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.DashboardData
import com.zalmelix.matkaresultapp.responce.DigitPanaData
import com.zalmelix.matkaresultapp.responce.ListData
import com.zalmelix.matkaresultapp.responce.ListDetailData
import com.zalmelix.matkaresultapp.responce.RegisterData
import com.zalmelix.matkaresultapp.responce.StarLineBid
import com.zalmelix.matkaresultapp.responce.TypeData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StarLinePointActivity : AppCompatActivity() {
    private lateinit var rvBid: RecyclerView

    private lateinit var edtDate: TextInputEditText
    private lateinit var edtOpenDigit: AutoCompleteTextView
    private lateinit var edtOpenPana: AutoCompleteTextView

    private lateinit var txtOpenDigit: TextView
    private lateinit var txtOpenPana: TextView

    private lateinit var tlyOpenDigit: TextInputLayout
    private lateinit var tlyOpenPana: TextInputLayout

    private lateinit var edtPoints:TextInputEditText
    private lateinit var btnProcess: AppCompatButton
    private lateinit var btnSubmit: AppCompatButton

    /**
     * Its type string decides which input is shown, which number endpoint getDigit calls and which
     * field addBid fills; its id is sent with the bids in createBid.
     */
    private lateinit var dataType: TypeData.Data.ResultItem
    /**
     * Its id selects the game for the details and create-bid calls; getGameDetails overwrites its
     * openTime with the value the server returns.
     */
    private lateinit var listDetails: ListData.Data.ResultItem
    /**
     * Filled by getDigit. The same list feeds the suggestion adapter and the membership check in
     * validEdittext. Each getDigit success appends to it, and onCreate calls getDigit once.
     */
    private val dataDetails=ArrayList<Int>()
    /**
     * Both stay 0 until getDigit succeeds, so validPoints refuses every entry before then, because
     * any points value is at least maxPoints.
     */
    private var minPoints=0
    private var maxPoints=0

    lateinit var progressView: ProgressView
    lateinit var helper: PreferenceHelper
    /**
     * The adapter is given this same list instance, so each add or remove here must be followed by
     * notifyDataSetChanged to refresh the rows.
     */
    private val bidList =ArrayList<StarLineBid>()
    lateinit var bidAdapter:StarLineBidAdapter

    /**
     * Assigned only in onCreateOptionsMenu; dashboard(0) writes the refreshed balance into it.
     */
    private lateinit var txtPoints:TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starline_point)

        // Both extras are cast without checks, so the starting intent must carry "GameType" and
        // "GameDetails" of exactly these types.
        dataType= intent.extras!!.getSerializable("GameType") as TypeData.Data.ResultItem
        listDetails= intent.extras!!.getSerializable("GameDetails") as ListData.Data.ResultItem

        progressView = ProgressView(this)
        helper = PreferenceHelper(this)

        rvBid=findViewById(R.id.rv_bid)

        edtDate=findViewById(R.id.edt_date)
        edtOpenDigit=findViewById(R.id.edt_open_digit)
        edtOpenPana=findViewById(R.id.edt_open_pana)

        txtOpenDigit=findViewById(R.id.txt_open_digit)
        txtOpenPana=findViewById(R.id.txt_open_pana)

        tlyOpenDigit=findViewById(R.id.tly_open_digit)
        tlyOpenPana=findViewById(R.id.tly_open_pana)

        edtPoints=findViewById(R.id.edt_points)
        btnProcess=findViewById(R.id.btn_process)
        btnSubmit=findViewById(R.id.btn_submit)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title=dataType.type

        rvBid.layoutManager= LinearLayoutManager(this)
        rvBid.itemAnimator= DefaultItemAnimator()
        // Tapping a row through the adapter callback drops that bid; when none remain, submit is
        // hidden again, because addBid is the only place that shows it.
        bidAdapter=StarLineBidAdapter(this,bidList,dataType.type!!,object :StarLineBidAdapter.Callbacks{
            override fun onClick(s: StarLineBid) {
                bidList.remove(s)
                bidAdapter.notifyDataSetChanged()
                if (bidList.size==0)
                    btnSubmit.visibility=View.GONE
            }

        })
        rvBid.adapter=bidAdapter

        // The three pana types swap the digit field for the pana field; for any other type the
        // layout's own visibility is left unchanged.
        if (dataType.type=="Single Pana" || dataType.type=="Double Pana" || dataType.type=="Triple Pana"){
            tlyOpenDigit.visibility=View.GONE
            txtOpenDigit.visibility=View.GONE

            tlyOpenPana.visibility=View.VISIBLE
            txtOpenPana.visibility=View.VISIBLE
        }

        // The date is only displayed; none of the requests sends it.
        val df = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        val date = df.format(Calendar.getInstance().time)

        edtDate.setText(date)

        // The hint is cleared while the field has focus and restored from resources when focus
        // leaves.
        edtOpenDigit.setOnFocusChangeListener { view, hasfocus ->
            if (hasfocus)
                edtOpenDigit.hint=""
            else edtOpenDigit.hint=getString(R.string.hint_open_digit)
        }

        edtOpenPana.setOnFocusChangeListener { view, hasfocus ->
            if (hasfocus)
                edtOpenPana.hint=""
            else edtOpenPana.hint=getString(R.string.hint_open_pana)
        }



        // Points are checked locally before the network check, and the bid is only added after
        // dashboard(1) has fetched a fresh balance.
        btnProcess.setOnClickListener {

            if ( !validPoints()) {
                return@setOnClickListener
            }

            if (!AppConfig.isConnectionAvailable(this))
                AppConfig.errorSnackBar(findViewById(android.R.id.content),getString(R.string.internet_msg))
            else dashboard(1)

        }


        // Submit goes straight to the open-time check without a connectivity check.
        btnSubmit.setOnClickListener {
            getGameDetails()
        }

        // Both startup loads run only when a connection is available, so without one the limits
        // and suggestions stay empty.
        if (!AppConfig.isConnectionAvailable(this))
            AppConfig.errorSnackBar(findViewById(android.R.id.content),getString(R.string.internet_msg))
        else {
            getDigit()
            dashboard(0)
        }

    }

    /**
     * Returns true only for min <= points < max, using the limits loaded by getDigit. The text is
     * converted with toInt directly, so it must hold an integer.
     */
    private fun validPoints(): Boolean {
        // Length is measured after trimming, so an all-space entry is refused here.
        val pointsLength = edtPoints.text.toString().trim().length
        if (pointsLength == 0) {
            AppConfig.errorSnackBar(findViewById(android.R.id.content),"Please Enter Valid Points")
            return false
        } else {
            // With minPoints 10 and maxPoints 1000: 10 and 999 pass, while 9 and 1000 are refused,
            // because the upper bound is exclusive.
            if (edtPoints.text.toString().trim { it <= ' ' }.toInt() >= maxPoints || minPoints > edtPoints.text.toString().trim { it <= ' ' }.toInt()) {

                AppConfig.errorSnackBar(findViewById(android.R.id.content),"Please Enter Valid Points")
                return false
            } else {
                return true
            }
        }
    }

    /**
     * Picks the number list endpoint from the game type; "Single Digit" and any unmatched type
     * fall through to singleDigit. All four calls send the same bearer token from
     * PreferenceHelper.
     */
    private fun getDigit(){
        progressView.view()
        val call: Call<DigitPanaData> = when (dataType.type) {
            "Single Pana" -> ApiClient.getClient.singlePana("Bearer ${helper.auth}")!!
            "Double Pana" -> ApiClient.getClient.doublePana("Bearer ${helper.auth}")!!
            "Triple Pana" -> ApiClient.getClient.triplePana("Bearer ${helper.auth}")!!
            else -> ApiClient.getClient.singleDigit("Bearer ${helper.auth}")!!
        }
        call.enqueue(object : Callback<DigitPanaData> {
            override fun onResponse(
                call: Call<DigitPanaData>,
                response: Response<DigitPanaData>
            ) {
                progressView.hide()
                // 500 and 401 are handled before the body is read. A null body makes data?.error
                // == false false, so the server message or a default string is shown.
                if (response.code()==500)
                    AppConfig.errorSnackBar(findViewById(android.R.id.content),getString(R.string.internal_server_msg))
                else if (response.code()==401)
                    AppConfig.unAuthDialog(this@StarLinePointActivity)
                else {
                    val data = response.body()
                    if (data?.error == false) {
                        val digitPanaList=ArrayList<DigitPanaData.Data.ResultItem>()
                        digitPanaList.addAll(data.data!!.result!!)
                        minPoints=data.data!!.minPoint!!.toInt()
                        maxPoints=data.data!!.maxPoint!!.toInt()

                        for (i in digitPanaList){
                            dataDetails.add(i.number!!)
                        }

                        // One adapter serves both fields, since only one of them is visible for a
                        // given type. A threshold of 1 makes suggestions appear after the first
                        // typed character.
                        val adapter=
                            ArrayAdapter(this@StarLinePointActivity,
                                android.R.layout.simple_list_item_1, dataDetails)

                        edtOpenDigit.setAdapter(adapter)
                        edtOpenDigit.threshold=1

                        edtOpenPana.setAdapter(adapter)
                        edtOpenPana.threshold=1


                    }else AppConfig.errorSnackBar(findViewById(android.R.id.content),data?.message ?: getString(R.string.internal_server_msg))
                }
            }

            override fun onFailure(call: Call<DigitPanaData>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(findViewById(android.R.id.content),t.message ?: getString(R.string.internet_msg))
            }

        })
    }

    /**
     * An action of 0 only refreshes the stored balance and the toolbar label. An action of 1 also
     * runs the balance checks and then adds the bid from the current inputs.
     */
    private fun dashboard(action:Int){
       progressView.view()
        val call: Call<DashboardData> = ApiClient.getClient.dashboard("Bearer ${helper.auth}")!!
        call.enqueue(object : Callback<DashboardData> {
            override fun onResponse(
                call: Call<DashboardData>,
                response: Response<DashboardData>
            ) {
                progressView.hide()
                if (response.code()==500)
                    AppConfig.errorSnackBar(findViewById(android.R.id.content),getString(R.string.internal_server_msg))
                else if (response.code()==401)
                    AppConfig.unAuthDialog(this@StarLinePointActivity)
                else {
                    val data = response.body()
                    if (data?.error == false) {
                        // The fresh balance is written to preferences first, so both branches
                        // below and onCreateOptionsMenu read the new value.
                        helper.balance=data.data!!.result!!.availableBalance
                        if (action==1) {
                            // Two checks run. First the entry is compared with the whole balance,
                            // then with the balance left after the queued bids. Example: balance
                            // 500 and queued bids of 200 and 150 leave 150, so an entry of 200 is
                            // refused and 150 is accepted.
                            if (edtPoints.text.toString().trim().toInt() > helper.balance!!.toInt()) {
                                AppConfig.errorSnackBar(findViewById(android.R.id.content),"Not that much balance")
                                return
                            }else{

                                if (bidList.size>0){
                                    var totalPoints=0
                                    for (i in bidList.indices){
                                        totalPoints+=bidList[i].points.toInt()
                                    }
                                    val newBalance=helper.balance!!.toInt()-totalPoints
                                    if (edtPoints.text.toString().trim().toInt()>newBalance){
                                        AppConfig.errorSnackBar(findViewById(android.R.id.content),"Not that much balance")
                                        return
                                    }
                                }

                                addBid()
                            }
                        }else{
                            txtPoints.text=AppConfig.decimalFormat(helper.balance!!)
                        }
                    }else AppConfig.errorSnackBar(findViewById(android.R.id.content),data?.message ?: getString(R.string.internal_server_msg))
                }
            }

            override fun onFailure(call: Call<DashboardData>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(findViewById(android.R.id.content),t.message ?: getString(R.string.internet_msg))
            }

        })
    }

    /**
     * Exactly one of openDigit and openPana is taken from input, according to the type; the other
     * is sent as an empty string. For a type outside these four, neither field is read or checked.
     */
    private fun addBid(){
        val bid= StarLineBid()
        var openDigit=""
        var openPana=""
        if (dataType.type=="Single Digit"){
            openDigit=edtOpenDigit.text.toString()
            // The field text is read before it is checked, but a failed check returns before
            // anything is added to the list.
            if (!validEdittext(edtOpenDigit, dataDetails)) return
        }else if (dataType.type=="Single Pana" || dataType.type=="Double Pana" || dataType.type=="Triple Pana"){
            openPana=edtOpenPana.text.toString()
            if (!validEdittext(edtOpenPana, dataDetails)) return
        }

        bid.open_pana=openPana
        bid.open_digit=openDigit
        bid.points=edtPoints.text.toString().trim()
        bidList.add(bid)
        btnSubmit.visibility=View.VISIBLE

        bidAdapter.notifyDataSetChanged()

        // All three inputs are cleared, so each process tap adds exactly one bid.
        edtOpenDigit.setText("")
        edtOpenPana.setText("")
        edtPoints.setText("")
    }

    /**
     * Fails with a message when the text is empty. Otherwise the text is compared as an integer
     * against the allowed list, so "05" matches 5 while addBid stores the text exactly as typed.
     */
    private fun validEdittext(

        edt: AutoCompleteTextView, dataDetails: ArrayList<Int>
    ): Boolean {
        val digitText = edt.text.toString()
        if (digitText.isEmpty()){
            AppConfig.errorSnackBar(findViewById(android.R.id.content),"Please Enter Digit")
            return false
        }else{

            if (dataDetails.contains(digitText.toInt()))
                return true
            else {
                AppConfig.errorSnackBar(findViewById(android.R.id.content),"Digit not Allowed")
                return false
            }
        }
    }

    /**
     * Fetches the game again so the open-time cutoff uses the server's current value rather than
     * the one passed in the intent.
     */
    private fun getGameDetails(){
       progressView.view()
        val call: Call<ListDetailData> = ApiClient.getClient.starlineGameDetails("Bearer ${helper.auth}",listDetails.id!!)!!
        call.enqueue(object : Callback<ListDetailData> {
            override fun onResponse(
                call: Call<ListDetailData>,
                response: Response<ListDetailData>
            ) {
                progressView.hide()
                if (response.code()==500)
                    AppConfig.errorSnackBar(findViewById(android.R.id.content),getString(R.string.internal_server_msg))
                else if (response.code()==401)
                    AppConfig.unAuthDialog(this@StarLinePointActivity)
                else {
                    val data = response.body()
                    if (data?.error == false) {
                        listDetails.openTime=data.data!!.result!!.openTime!!
                        try {
                            // Bids are accepted only before today's open time
                            val date= AppConfig.mFormatTime.parse(data.data!!.result!!.openTime!!)
                            val cal=Calendar.getInstance()
                            cal.time=date
                            cal.set(Calendar.MONTH,Calendar.getInstance().get(Calendar.MONTH))
                            cal.set(Calendar.DAY_OF_MONTH,Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                            cal.set(Calendar.YEAR,Calendar.getInstance().get(Calendar.YEAR))

                            Log.e("Condition",Calendar.getInstance().time.before(cal.time).toString())
                            // before is strict, so a submit at exactly the open time counts as
                            // closed.
                            if (Calendar.getInstance().time.before(cal.time)){
                                createBid()
                            }else {
                                AppConfig.errorSnackBar(findViewById(android.R.id.content),"Open Session Closed for Bid")
                                // On a closed session this screen is finished and MainActivity is
                                // started, so the queued bids are discarded.
                                finish()
                                startActivity(Intent(this@StarLinePointActivity, MainActivity::class.java))
                            }

                        } catch ( e: ParseException) {
                            e.printStackTrace();
                        }
                    }else AppConfig.errorSnackBar(findViewById(android.R.id.content),data?.message ?: getString(R.string.internal_server_msg))
                }
            }

            override fun onFailure(call: Call<ListDetailData>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(findViewById(android.R.id.content),t.message ?: getString(R.string.internet_msg))
            }

        })
    }

    /**
     * Each queued bid becomes an object with open_digit, open_pana and points as strings. The
     * array is sent as one string together with the game id and the type id.
     */
    private fun createBid(){
        val jsonArray = JSONArray()
        try {
            for (i in bidList.indices) {
                val jsonObject = JSONObject()
                jsonObject.put("open_digit",bidList[i].open_digit)
                jsonObject.put("open_pana",bidList[i].open_pana)
                jsonObject.put("points",bidList[i].points)
                jsonArray.put(jsonObject)
            }
        } catch ( e: JSONException) {
            e.printStackTrace();
        }
        Log.e("json", jsonArray.toString())
       progressView.view()
        val call: Call<RegisterData> = ApiClient.getClient.starlineCreateBid("Bearer ${helper.auth}",listDetails.id!!,dataType.id!!,jsonArray.toString())!!
        call.enqueue(object : Callback<RegisterData> {
            override fun onResponse(
                call: Call<RegisterData>,
                response: Response<RegisterData>
            ) {
                progressView.hide()
                if (response.code()==500)
                    AppConfig.errorSnackBar(findViewById(android.R.id.content),getString(R.string.internal_server_msg))
                else if (response.code()==401)
                    AppConfig.unAuthDialog(this@StarLinePointActivity)
                else {
                    val data = response.body()
                    if (data?.error == false) {
                        // Refreshes the balance after the server has deducted the stake, then
                        // shows the server's message in the dialog.
                        dashboard(0)
                        bidDialog(data.message!!)

                    }else AppConfig.errorSnackBar(findViewById(android.R.id.content),data?.message ?: getString(R.string.internal_server_msg))
                }
            }

            override fun onFailure(call: Call<RegisterData>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(findViewById(android.R.id.content),t.message ?: getString(R.string.internet_msg))
            }

        })
    }

    /**
     * The dialog cannot be cancelled. Play Again recreates the activity, which empties the bid
     * list and reloads the limits and balance. Done closes the screen.
     */
    fun bidDialog(message: String){

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Success!")
        builder.setCancelable(false)
        builder.setMessage(message)
        builder.setPositiveButton("Play Again") { dialog: DialogInterface, _: Int ->
            recreate()
            dialog.dismiss()
        }

        builder.setNegativeButton("Done") { dialog: DialogInterface, whichButton: Int ->
            dialog.dismiss()
            finish()

        }
        if (!builder.create().isShowing){
            builder.create().show()
        }
    }

    /**
     * The wallet menu item's action view holds the balance label. It is filled at once from the
     * stored balance, which must already be set in preferences.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main,menu)

        val wallet=menu!!.findItem(R.id.menu_wallet)

        val menuLayout=wallet.actionView!!

        txtPoints = menuLayout.findViewById(R.id.txt_current_balance)

        txtPoints.text=AppConfig.decimalFormat(helper.balance!!)
        return true
    }

    /**
     * The toolbar up arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId==android.R.id.home)
            onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
