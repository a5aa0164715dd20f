/*
 * Fetches the how-to-play text and a link from the server using the stored auth token, and shows
 * them in two text views. Tapping the link view opens its text as a URI. onCreateView wires the
 * views and starts the request once. It also takes over the back key to swap HomeFragment into
 * content_frame. The request shows the progress view before it is enqueued and hides it in both
 * callbacks. A 500 or a failure shows a snackbar, a 401 opens the unauthorised dialog, and a body
 * with error false fills both views.
 */
package com.zalmelix.matkaresultapp.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.howtoplayData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HowToPlayFragment : Fragment() {

    lateinit var helper: PreferenceHelper
    lateinit var progressView: ProgressView
    private lateinit var txt: TextView
    private lateinit var txt_link: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView: View = inflater.inflate(R.layout.fragment_how_to_play, container, false)

        // helper and progressView must exist before getHowToPlay runs below, because the request
        // reads helper.auth and shows progressView.
        helper= PreferenceHelper(requireActivity())
        progressView=ProgressView(requireActivity())
        txt=rootView.findViewById(R.id.txt)
        txt_link=rootView.findViewById(R.id.txt_link)

        // The URI is whatever text the view holds when tapped, which is the response's link once
        // the request succeeds.
        txt_link.setOnClickListener {
            val text=txt_link.text.toString()
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(text)
            startActivity(intent)
        }

        getHowToPlay()

        // The root view needs to be focusable in touch mode and hold focus to receive key events;
        // without this the key listener below never sees the back key.
        rootView.isFocusableInTouchMode = true
        rootView.requestFocus()
        // Only the back key's UP event is consumed. Returning true stops the activity's own back
        // handling, and every other key or action falls through with false.
        rootView.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.content_frame, HomeFragment()).commit()
                return@setOnKeyListener true
            }
            false
        }

        return rootView
    }

    private fun getHowToPlay() {
        progressView.view()
        // The header is "Bearer " followed by the stored token, so a token abc gives "Bearer abc".
        val call = ApiClient.getClient.howtoPlay("Bearer "+helper.auth)

        call.enqueue(object : Callback<howtoplayData?> {
            override fun onResponse(
                call: Call<howtoplayData?>,
                response: Response<howtoplayData?>
            ) {
                // The progress view is hidden before the isAdded check, so it is dismissed even
                // when the fragment is already gone.
                progressView.hide()
                if (!isAdded) return
                if (response.code() == 500) {
                    val coordinatorLayout =
                        requireActivity().findViewById<View>(android.R.id.content)
                    AppConfig.errorSnackBar(coordinatorLayout, getString(R.string.internal_server_msg))
                    return
                } else if (response.code() == 401) {
                    // A 401 only opens the unauthorised dialog and leaves both text views
                    // unchanged.
                    AppConfig.unAuthDialog(requireActivity())
                } else {
                    // Any status other than 500 or 401 lands here, so a 4xx other than 401 with no
                    // body takes the error branch and shows the server error snackbar.
                    if (response.body()?.error==false) {
                        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from
                        // API 24 (N), so older devices use the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            txt.setText(Html.fromHtml(response.body()!!.data!!.result!!.text!!,Html.FROM_HTML_MODE_COMPACT))
                        }else{
                            txt.setText(Html.fromHtml(response.body()!!.data!!.result!!.text!!))
                        }

                        // The link is stored as plain text because the click listener reads it
                        // back from the view.
                        txt_link.setText(response.body()!!.data!!.result!!.link!!)
                    } else {
                        val coordinatorLayout =
                            requireActivity().findViewById<View>(android.R.id.content)
                        // The body's message is preferred; the generic server message is used when
                        // the body or its message is null.
                        AppConfig.errorSnackBar(coordinatorLayout, response.body()?.message ?: getString(R.string.internal_server_msg))
                    }
                }
            }

            // Both callbacks return early if the answer arrives after the fragment has been
            // detached, before any requireActivity().
            override fun onFailure(call: Call<howtoplayData?>, t: Throwable) {
                progressView.hide()
                if (!isAdded) return
                val coordinatorLayout = requireActivity().findViewById<View>(android.R.id.content)
                // The throwable's message is shown if present, otherwise the no-internet message.
                AppConfig.errorSnackBar(coordinatorLayout, t.message ?: getString(R.string.internet_msg))
            }
        })
    }

}
