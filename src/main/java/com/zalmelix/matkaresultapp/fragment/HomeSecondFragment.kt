/*
 * Loads a list of game results from the server into a swipe-to-refresh RecyclerView, and offers
 * rows that dial or open a chat link for a fixed number. The main entry point is onResume. When
 * the device is online it calls getList, which clears dataDetails, runs a Retrofit call in the
 * background and, on success, fills the list and attaches mainListAdapter. A local REFRESH_BALANCE
 * broadcast opens MpinActivity; it is registered in onCreate and removed in onDestroy. The banner,
 * settings and dashboard helpers send the stored auth as a bearer token and share progressView.
 * They need onCreateView to have run first, and dashboard also needs onCreateOptionsMenu.
 */
package com.zalmelix.matkaresultapp.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.PagerAdapter

import com.google.android.material.navigation.NavigationView
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.activity.MpinActivity
import com.zalmelix.matkaresultapp.adapter.MainListAdapter
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.BannerData
import com.zalmelix.matkaresultapp.responce.DashboardData
import com.zalmelix.matkaresultapp.responce.ListData
import com.zalmelix.matkaresultapp.responce.SettingsData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.NavigationInterface
import com.zalmelix.matkaresultapp.util.NonSwipeableViewPager
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView
import com.squareup.picasso.Picasso

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeSecondFragment : Fragment() {
    lateinit var progressView: ProgressView
    private lateinit var swipeContainer: SwipeRefreshLayout
    lateinit var helper: PreferenceHelper
    /**
     * These start empty and are replaced only by a successful getSettings response.
     */
    var phone = ""
    var website = ""
    var whatsapp = ""


    private lateinit var mainListAdapter: MainListAdapter
    /**
     * This holds the rows given to mainListAdapter. getList clears it at the start of each load
     * and appends the server result on success.
     */
    private val dataDetails = java.util.ArrayList<ListData.Data.ResultItem>()

    lateinit var rv_list: RecyclerView


    private lateinit var myViewPagerAdapter: MyViewPagerAdapter

    private lateinit var viewPager: NonSwipeableViewPager

    private lateinit var navigationInterface: NavigationInterface
    lateinit var navigationView: NavigationView
    /**
     * This is bound in onCreateOptionsMenu, not onCreateView, so it stays uninitialized until the
     * options menu has been created.
     */
    private lateinit var txtCurrentBalance: AppCompatTextView
    lateinit var txtPhone: TextView
    lateinit var txtWhatsapp: TextView

    private lateinit var llCall: LinearLayout
    private lateinit var llWhatsapp: LinearLayout

    private lateinit var llStarline: LinearLayout
    private lateinit var llAddFund: LinearLayout

    private lateinit var localBroadcastManager: LocalBroadcastManager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Register the receiver
        localBroadcastManager = LocalBroadcastManager.getInstance(requireContext())
        // The receiver is registered here and unregistered in onDestroy, so it lives as long as
        // the fragment instance, not just its view. It only gets intents sent through the local
        // manager with the action REFRESH_BALANCE.
        localBroadcastManager.registerReceiver(receiver, IntentFilter("REFRESH_BALANCE"))

        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true)

    }

    override fun onDestroy() {
        super.onDestroy()
        localBroadcastManager.unregisterReceiver(receiver)
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Any non-null intent with the matching action starts MpinActivity. No extras are
            // read, and the log line is fixed text.
            intent?.let{
                Log.d("Hello World", "Hello")
                val intent = Intent(context, MpinActivity::class.java)
                startActivity(intent)

            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home_second, parent, false)

        // Both helpers take the activity, and requireActivity throws if the fragment is not
        // attached when the view is created.
        progressView = ProgressView(requireActivity())
        helper = PreferenceHelper(requireActivity())

        activity?.let { instantiateNavigationInterface(it) }
        llCall = view.findViewById(R.id.ll_call)
        llWhatsapp = view.findViewById(R.id.ll_whatsapp)
        llCall.visibility = View.VISIBLE
        llWhatsapp.visibility = View.VISIBLE
        txtPhone = view.findViewById(R.id.txt_phone)
        txtWhatsapp = view.findViewById(R.id.txt_whatsapp)

        rv_list = view.findViewById(R.id.rv_list)
        rv_list.layoutManager = LinearLayoutManager(activity)
        rv_list.itemAnimator = DefaultItemAnimator()

        swipeContainer = view.findViewById(R.id.swipeContainer)
        // The pull gesture calls onResume directly, so a pull reruns the connectivity check,
        // getList and changeTitle. The spinner is stopped in getList's callbacks or in the offline
        // branch.
        swipeContainer.setOnRefreshListener { onResume() }

        llCall.setOnClickListener {
            val callIntent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            callIntent.data = Uri.parse("tel:5550100000")
            startActivity(callIntent)
        }

        llWhatsapp.setOnClickListener {
            try {
                val packageManager = requireActivity().packageManager
                // The lookup result is never used; it only decides which branch runs. Both
                // branches open the same web link with ACTION_VIEW, so the tap behaves the same
                // whether or not the package is installed.
                val packageInfo = packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)

                val url = "https://api.whatsapp.com/send?phone=" + "5550100000"
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse(url))
                startActivity(intent)
            } catch (e: PackageManager.NameNotFoundException) {
                val url = "https://api.whatsapp.com/send?phone=" + "5550100000"
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }

        // Both row callbacks are empty, so tapping a row or its chart does nothing here. The
        // adapter is created now but attached to rv_list only after a successful getList.
        mainListAdapter = MainListAdapter(requireActivity(), dataDetails, object : MainListAdapter.Callbacks {
            override fun onClick(s: ListData.Data.ResultItem) {
            }

            override fun onChartClick(s: ListData.Data.ResultItem) {
            }
        })
        return view
    }


    private fun instantiateNavigationInterface(context: FragmentActivity) {
        // This throws ClassCastException if the host activity does not implement
        // NavigationInterface. onResume relies on this field being set.
        this.navigationInterface = context as NavigationInterface
    }

    /**
     * Each page's inflated view also serves as the pager's key object, which is what lets
     * isViewFromObject and destroyItem work with it directly.
     */
    class MyViewPagerAdapter(var context: Context, var banners: ArrayList<BannerData.Data.ResultItem>) : PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val layoutInflater = LayoutInflater.from(context)
            val view: View = layoutInflater.inflate(R.layout.item_slider, container, false)
            val imageView = view.findViewById<ImageView>(R.id.image_banner)
            // image!! throws NullPointerException for a banner with no image, both here and in the
            // load below.
            Log.e("image_banner", "" + banners[position].image!!)
            // Picasso loads the image asynchronously, so the page is added to the container before
            // its image appears.
            Picasso.get().load(banners[position].image!!).into(imageView)
            container.addView(view)
            return view
        }

        override fun getCount(): Int {
            return banners.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Identity comparison is correct because instantiateItem returns the page view itself
            // as the key.
            return view === `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    /**
     * This posts one runnable, delayed 4000 ms, on the Looper of the calling thread. The runnable
     * moves one page and does not post itself again, so each call advances the pager once. With 3
     * pages, item 2 goes to 0 and item 0 goes to 1. myViewPagerAdapter and viewPager must be
     * assigned before it runs, or the lateinit access throws.
     */
    private fun slider() {
        val handler = Handler()
        handler.postDelayed(Runnable {
            val numPages = myViewPagerAdapter.count
            val currentItem = viewPager.currentItem

            if (currentItem == numPages - 1) {
                // If the current item is the last item in the list, switch to the first item
                viewPager.setCurrentItem(0, true)
            } else {
                // Otherwise, switch to the next item
                viewPager.setCurrentItem(viewPager.currentItem + 1, true)
            }
        }, 4000)


    }

    override fun onResume() {
        super.onResume()

        if (AppConfig.isConnectionAvailable(requireActivity())) {
            getList()

            // This makes the activity rebuild its options menu, which calls onCreateOptionsMenu
            // again and rebinds txtCurrentBalance.
            requireActivity().invalidateOptionsMenu()

        } else {
            swipeContainer.isRefreshing = false
            AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), getString(R.string.internet_msg))
        }


        // This runs whether or not the device is online.
        navigationInterface.changeTitle()
    }

    private fun triggerMenuRefresh() {
        // This goes out through the activity's system-wide sendBroadcast, not
        // localBroadcastManager, so the receiver registered in onCreate never sees it.
        val refreshIntent = Intent("com.app.laxmi.ACTION_REFRESH_MENU")
        requireActivity().sendBroadcast(refreshIntent)
    }

    private fun refreshUIVisibility() {
        val preferenceHelper = PreferenceHelper(requireActivity())
        // The betting flag is only logged; both contact rows are made visible whatever its value.
        Log.d("MyHelper1235465789", "Value: ${preferenceHelper.isBetting}")
            llCall.visibility = View.VISIBLE
            llWhatsapp.visibility = View.VISIBLE


    }

    private fun getList() {
        // Clearing and notifying before the request empties the screen while it runs, so a failed
        // or rejected request leaves the list empty.
        progressView.view()
        dataDetails.clear()
        mainListAdapter.notifyDataSetChanged()
        val call: Call<ListData> = ApiClient.getClient.gameListSecond()!!
        call.enqueue(object : Callback<ListData> {
            override fun onResponse(call: Call<ListData>, response: Response<ListData>) {
                progressView.hide()
                // Both callbacks stop the swipe spinner.
                swipeContainer.isRefreshing = false
                // The progress view and spinner are reset even after the fragment is detached. The
                // rest needs requireActivity and getString, which throw when the fragment is not
                // added.
                if (!isAdded) return
                // Only 500 and 401 are checked by code. Any other status with a null body, such as
                // 404, shows the server error. 401 is ignored silently here, while the other calls
                // open unAuthDialog.
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), getString(R.string.internal_server_msg))
                } else if (response.code() == 401) {

                } else if (response.body()?.error == false) {
                    // The callback may arrive after the fragment is hidden or detached. The data
                    // is only added and the adapter attached while isAttachedToActivity holds.
                    if (isAttachedToActivity()) {
                        // The !! chain throws NullPointerException if data or result is missing,
                        // even when error is false.
                        dataDetails.addAll(response.body()!!.data!!.result!!)
                        // Because the adapter is set here and not in onCreateView, the
                        // RecyclerView has no adapter until a load succeeds.
                        rv_list.adapter = mainListAdapter

                    }
                } else {
                    AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg))
                }
            }

            override fun onFailure(call: Call<ListData>, t: Throwable) {
                progressView.hide()
                swipeContainer.isRefreshing = false
                if (!isAdded) return
                // t.message can be null for some Throwables; the no-connection message stands in.
                AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }


    private fun getBanner() {
        progressView.view()

        // The stored auth value is sent as a bearer token.
        val call: Call<BannerData> = ApiClient.getClient.slideBanner("Bearer " + helper.auth)!!

        call.enqueue(object : Callback<BannerData> {
            override fun onResponse(call: Call<BannerData>, response: Response<BannerData>) {
                progressView.hide()
                if (!isAdded) return
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), getString(R.string.internal_server_msg))
                } else if (response.code() == 401) {
                    // Unlike getList, a 401 here opens unAuthDialog instead of doing nothing.
                    AppConfig.unAuthDialog(requireActivity())
                } else if (response.body()?.error == false) {


                } else {
                    AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg))
                }
            }

            override fun onFailure(call: Call<BannerData>, t: Throwable) {
                progressView.hide()
                if (!isAdded) return
                AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    private fun getSettings() {
        progressView.view()

        val call: Call<SettingsData> = ApiClient.getClient.settings("Bearer " + helper.auth)!!

        call.enqueue(object : Callback<SettingsData> {
            override fun onResponse(call: Call<SettingsData>, response: Response<SettingsData>) {
                progressView.hide()
                if (!isAdded) return
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), getString(R.string.internal_server_msg))
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(requireActivity())
                } else if (response.body()?.error == false) {
                    // Each value is unwrapped with !!, so a null number or website throws. Website
                    // is only stored, while phone and WhatsApp are also shown when the fragment is
                    // visible.
                    phone = response.body()!!.data!!.result!!.mobileNumber!!
                    whatsapp = response.body()!!.data!!.result!!.whatsappNumber!!
                    website = response.body()!!.data!!.result!!.website!!


                    if (isAttachedToActivity()) {
                        txtPhone.text = phone
                        txtWhatsapp.text = whatsapp

                    }
                } else {
                    AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg))
                }
            }

            override fun onFailure(call: Call<SettingsData>, t: Throwable) {
                progressView.hide()
                if (!isAdded) return
                AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    private fun dashboard() {
        progressView.view()

        val call: Call<DashboardData> = ApiClient.getClient.dashboard("Bearer " + helper.auth)!!

        call.enqueue(object : Callback<DashboardData> {
            override fun onResponse(call: Call<DashboardData>, response: Response<DashboardData>) {
                progressView.hide()
                if (!isAdded) return
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), getString(R.string.internal_server_msg))
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(requireActivity())
                } else if (response.body()?.error == false) {
                    // Balance and betting are saved to PreferenceHelper before display, so later
                    // reads through the helper, as in refreshUIVisibility, see the new values.
                    // txtCurrentBalance must already be bound by onCreateOptionsMenu, or this line
                    // throws.
                    helper.balance = response.body()!!.data!!.result!!.availableBalance
                    helper.isBetting = response.body()!!.data!!.result!!.betting
                    txtCurrentBalance.text = AppConfig.decimalFormat(helper.balance!!)
                } else {
                    AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), response.body()?.message ?: getString(R.string.internal_server_msg))
                }
            }

            override fun onFailure(call: Call<DashboardData>, t: Throwable) {
                progressView.hide()
                if (!isAdded) return
                AppConfig.errorSnackBar(requireActivity().findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_main, menu)

        // The wallet item is hidden, but its action view is still looked up; action!! throws if
        // menu_main gives it no action view. txtCurrentBalance is rebound every time the menu is
        // created.
        menu.findItem(R.id.menu_wallet).isVisible = false
        val action = menu.findItem(R.id.menu_wallet).actionView
        txtCurrentBalance = action!!.findViewById(R.id.txt_current_balance)

}

/**
 * isVisible is true only when the fragment is added, not hidden, and its view is attached and
 * shown. Network callbacks that arrive after the view is hidden or gone therefore skip their UI
 * updates.
 */
fun isAttachedToActivity(): Boolean {
    return isVisible && activity != null
}

}
