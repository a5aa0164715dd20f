/*
 * Shows a phone number, a WhatsApp number and an email address fetched from a settings endpoint,
 * and turns a tap on each row into a dial screen, a web link or a mail composer. onCreateView
 * binds the views and click listeners, then calls getSettings only when a connection is available.
 * The response callback fills the shared fields phone, whatsapp and email, which the listeners
 * read only when tapped. A tap before the response arrives therefore uses the empty starting
 * strings. The back key is handled here and swaps HomeFragment into the activity's content frame.
 */
package com.zalmelix.matkaresultapp.fragment

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.SettingsData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContactUsFragment : Fragment() {

   lateinit var helper: PreferenceHelper
    lateinit var progressView: ProgressView
    /**
     * These three hold the contact values. They start empty and are overwritten only by a
     * successful settings response.
     */
    var phone:String=""
    var whatsapp:String=""
    var email:String=""
    private   lateinit var txtCall:TextView
    private   lateinit var txtEmail:TextView
    private   lateinit var txtWnumber:TextView
    private   lateinit var llCall:LinearLayout
    private   lateinit var llWhatsapp:LinearLayout
    private   lateinit var llEmail:LinearLayout

    /**
     * The listeners are attached before the request starts, so the rows can be tapped while it is
     * still pending.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view= inflater.inflate(R.layout.activity_contact_us, container, false)
        helper= PreferenceHelper(requireActivity())
        progressView= ProgressView(requireActivity())
        txtCall=view.findViewById(R.id.txt_call)
        txtEmail=view.findViewById(R.id.txt_email)
        txtWnumber=view.findViewById(R.id.txt_wnumber)
        llCall=view.findViewById(R.id.ll_call)
        llWhatsapp=view.findViewById(R.id.ll_whatsapp)
        llEmail=view.findViewById(R.id.ll_email)

        llCall.setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in. It does not place the
            // call, so no call permission is needed.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
            startActivity(intent)
        }
        llWhatsapp.setOnClickListener {
            // The number is appended unencoded. With whatsapp "911234567890" the link ends in
            // "send?phone=911234567890".
            val uri = "https://api.whatsapp.com/send?phone=$whatsapp"
            // Opens the link whether or not WhatsApp is installed
            try {
                val packageManager = requireActivity().packageManager
                packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                val whatsappIntent = Intent(Intent.ACTION_VIEW)
                whatsappIntent.data = Uri.parse(uri)
                startActivity(whatsappIntent)
            } catch (e: PackageManager.NameNotFoundException) {
                Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    .let { whatsappIntent -> startActivity(whatsappIntent) }
            }
        }
        // Sends a mail to the address stored in email.
        llEmail.setOnClickListener {
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                putExtra(Intent.EXTRA_SUBJECT, "Subject of email")
                putExtra(Intent.EXTRA_TEXT, "Body of email")
                setData(Uri.parse("mailto:$email"))
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        }
        // Without a connection no request is sent. The labels then keep their layout text, and the
        // fields stay empty.
        if (AppConfig.isConnectionAvailable(requireActivity())){
            getSettings()
        }else{
            val rootView: View = requireActivity().findViewById(android.R.id.content)
            AppConfig.errorSnackBar(rootView,getString(R.string.internet_msg))
        }


        // The root view must be focusable and hold focus, or its key listener never receives the
        // back key.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        // Back key returns to the home screen
        view.setOnKeyListener { v, keyCode, event ->
            if (event.action === KeyEvent.ACTION_UP) {
                if (keyCode === KeyEvent.KEYCODE_BACK) {

                    // The transaction uses replace without addToBackStack, so HomeFragment takes
                    // the place of this fragment instead of stacking on it.
                    requireActivity().supportFragmentManager.beginTransaction().replace(R.id.content_frame,HomeFragment())
                        .commit()
                    // Returning true consumes the key-up, so the activity's own back handling does
                    // not also run.
                    return@setOnKeyListener true
                }
            }
            false
        }
        return view
    }

    private fun getSettings(){
        // The progress view is shown before enqueue and hidden first thing in both callbacks, so
        // it closes even when the fragment has gone.
        progressView.view()
        val call: Call<SettingsData> = ApiClient.getClient.settings(
            "Bearer "+helper.auth)!!
        call.enqueue(object : Callback<SettingsData> {
            override fun onResponse(call: Call<SettingsData>, response: Response<SettingsData>) {
                progressView.hide()
                // The callback can arrive after the fragment is detached. requireActivity would
                // then throw, so it returns early.
                if (!isAdded) return

                // Status codes are checked before the body. A 500 shows the server message, and a
                // 401 opens the unauthorised dialog.
                if (response.code()==500){
                    val rootView: View = requireActivity().findViewById(android.R.id.content)
                    AppConfig.errorSnackBar(rootView,getString(R.string.internal_server_msg))
                }else{
                    if (response.code()==401) {
                        AppConfig.unAuthDialog(requireActivity())
                    }else {
                        // A null body makes error null, which is not false, so it falls to the
                        // else branch. That branch shows the fallback server message.
                        if (response.body()?.error==false){
                            // Each !! throws if any nested level is null, even when error is
                            // false.
                            phone= response.body()!!.data!!.result!!.mobileNumber!!
                            whatsapp= response.body()!!.data!!.result!!.whatsappNumber!!
                            // email1 may be null; email then keeps its previous value, which
                            // starts as an empty string.
                            if (response.body()!!.data!!.result!!.email1 !=null){
                                email= response.body()!!.data!!.result!!.email1!!
                            }

                            txtCall.text=phone
                            txtEmail.text=email
                            txtWnumber.text=whatsapp
                        }else{
                            val rootView: View = requireActivity().findViewById(android.R.id.content)
                            AppConfig.errorSnackBar(rootView,response.body()?.message ?: getString(R.string.internal_server_msg),)
                        }
                    }

                }
            }

            override fun onFailure(call: Call<SettingsData>, t: Throwable) {
                progressView.hide()
                // The progress view is already hidden at this point, so a detached fragment skips
                // only the snackbar.
                if (!isAdded) return
                val rootView: View = requireActivity().findViewById(android.R.id.content)
                // A throwable without a message shows the no-connection text instead.
                AppConfig.errorSnackBar(rootView,t.message ?: getString(R.string.internet_msg))
            }
        })
    }

}
