/*
 * Builds the home screen: a server-loaded game list, an auto-advancing banner carousel, a wallet
 * balance in the options menu, and shortcut tiles whose visibility follows a stored betting flag.
 * Each onResume, or a pull to refresh, sends four independent Retrofit requests (settings, game
 * list, dashboard, banners). Their callbacks fill the shared list, the contact fields, the
 * preferences and the pager adapter. The dashboard response stores balance and betting status in
 * PreferenceHelper, which the tiles, list clicks and menu read later. The dashboard callback
 * writes into the lateinit balance view, so it relies on onCreateOptionsMenu having already run.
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
import androidx.viewpager.widget.ViewPager

import com.google.android.material.navigation.NavigationView
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.activity.MpinActivity
import com.zalmelix.matkaresultapp.activity.StarLineActivity
import com.zalmelix.matkaresultapp.activity.TypeActivity
import com.zalmelix.matkaresultapp.adapter.MainListAdapter
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.responce.BannerData
import com.zalmelix.matkaresultapp.responce.DashboardData
import com.zalmelix.matkaresultapp.responce.ListData
import com.zalmelix.matkaresultapp.responce.ListData.Data.ResultItem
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

/**
 * The host activity must implement NavigationInterface and contain a content_frame container,
 * because the tiles and chart clicks replace that container and onResume calls changeTitle on the
 * cast activity.
 */
class HomeFragment : Fragment() {

    lateinit var rv_list: RecyclerView
    lateinit var progressView: ProgressView
    private lateinit var swipeContainer: SwipeRefreshLayout
    lateinit var helper: PreferenceHelper
    private lateinit var navigationInterface: NavigationInterface
    private lateinit var llWithdraw: LinearLayout
    private lateinit var llAddFund: LinearLayout
    private lateinit var llWhatsapp: LinearLayout
    private lateinit var llStarline: LinearLayout

    /**
     * Handed to MainListAdapter once, at construction. getList clears and refills it in place and
     * never reassigns it.
     */
    private val dataDetails: ArrayList<ResultItem> = arrayListOf()
    private lateinit var viewPager: NonSwipeableViewPager
    private lateinit var mainListAdapter: MainListAdapter
    private lateinit var myViewPagerAdapter: MyViewPagerAdapter
    private val handler = Handler()
    lateinit var navigationView: NavigationView
    /**
     * Defaults that getSettings overwrites with the server's mobile number, WhatsApp number and
     * website. whatsapp goes into the chat URL.
     */
    var phone: String = "Withdraw"
    var whatsapp: String = "Whats App"
    var website: String = "Kalyan Bazar"

    private lateinit var txtCurrentBalance: AppCompatTextView

    lateinit var txtPhone: TextView
    lateinit var txtWhatsapp: TextView
    private lateinit var localBroadcastManager: LocalBroadcastManager

    /**
     * Any non-null intent delivered for the registered action opens MpinActivity, using the
     * receiver's own context.
     */
    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent?) {
            if (intent != null) {
                Log.d("Hello World", "Hello")
                startActivity(Intent(c, MpinActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        localBroadcastManager = LocalBroadcastManager.getInstance(requireContext())
        // Registered once per fragment instance and only with the local broadcast manager, so only
        // in-process broadcasts with the action REFRESH_BALANCE reach it.
        localBroadcastManager.registerReceiver(receiver, IntentFilter("REFRESH_BALANCE"))
        // Needed for onCreateOptionsMenu to run at all, which is where txtCurrentBalance gets its
        // value.
        setHasOptionsMenu(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        localBroadcastManager.unregisterReceiver(receiver)
        handler.removeCallbacksAndMessages(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_home, container, false)

        progressView = ProgressView(requireActivity())
        helper = PreferenceHelper(requireActivity())

        // Casts the host activity to NavigationInterface. A host that does not implement it throws
        // ClassCastException here.
        activity?.let { instantiateNavigationInterface(it) }

        llWithdraw = root.findViewById(R.id.ll_call)
        llAddFund = root.findViewById(R.id.ll_add_fund)
        llWhatsapp = root.findViewById(R.id.ll_whatsapp)
        llStarline = root.findViewById(R.id.ll_starline)
        // Initially hide/show views based on betting status
        val isBetting = helper.isBetting == "yes"
        // Only the exact stored string "yes" shows the four tiles. Any other value, including
        // null, hides them. refreshUIVisibility repeats this same check on every resume.
        if (isBetting) {
            llAddFund.visibility = View.VISIBLE
            llWithdraw.visibility = View.VISIBLE
            llWhatsapp.visibility = View.VISIBLE
            llStarline.visibility = View.VISIBLE
        } else {
            llAddFund.visibility = View.GONE
            llWithdraw.visibility = View.GONE
            llWhatsapp.visibility = View.GONE
            llStarline.visibility = View.GONE
        }


        txtPhone = root.findViewById(R.id.txt_phone)
        txtWhatsapp = root.findViewById(R.id.txt_whatsapp)

        rv_list = root.findViewById(R.id.rv_list)
        rv_list.layoutManager = LinearLayoutManager(activity)
        rv_list.itemAnimator = DefaultItemAnimator()

        viewPager = root.findViewById(R.id.view_pager)

        viewPager.disableScroll(true)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Every page selection posts the next advance, so the carousel keeps rotating as a
            // self-renewing chain once getBanner has started it.
            override fun onPageSelected(position: Int) {
                slider()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        swipeContainer = root.findViewById(R.id.swipeContainer)
        // Reruns the whole resume path, so a pull re-requests all four endpoints. Only getList's
        // callbacks, or onResume when offline, turn the refresh spinner off.
        swipeContainer.setOnRefreshListener { onResume() }

        llStarline.setOnClickListener { startActivity(Intent(activity, StarLineActivity::class.java)) }
        // Swaps the container without addToBackStack. The same applies to the withdraw and chart
        // transactions below.
        llAddFund.setOnClickListener {
            val fragmentManager = requireActivity().supportFragmentManager
            fragmentManager.beginTransaction().replace(R.id.content_frame, AddFundFragment()).commit()
        }
        llWithdraw.setOnClickListener {
            val fragmentManager = requireActivity().supportFragmentManager
            fragmentManager.beginTransaction().replace(R.id.content_frame, WithdrawFragment()).commit()
        }
        llWhatsapp.setOnClickListener {
            // The number is embedded unencoded in the query string.
            val url = "https://api.whatsapp.com/send?phone=$whatsapp"
            try {
                val pm = requireActivity().packageManager
                // getPackageInfo throws NameNotFoundException when that package is missing. Both
                // branches then start the same ACTION_VIEW intent on the same URL.
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            } catch (e: PackageManager.NameNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }

        mainListAdapter = MainListAdapter(requireActivity(), dataDetails, object : MainListAdapter.Callbacks {
            override fun onClick(resultItem: ResultItem) {
                // Game taps do nothing unless betting is "yes". The ResultItem travels as the
                // "GameDetails" extra, the same key the chart path uses.
                if (helper.isBetting == "yes"){
                    startActivity(Intent(requireActivity(), TypeActivity::class.java).putExtra("GameDetails", resultItem))
                }
            }

            override fun onChartClick(resultItem: ResultItem) {
                val args = Bundle()
                // putSerializable means ResultItem is Serializable. ChartFragment reads it back
                // under "GameDetails".
                args.putSerializable("GameDetails", resultItem)
                val fragment = ChartFragment()
                fragment.arguments = args
                requireActivity().supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
            }
        })

        return root

    }

    fun isAttachedToActivity(): Boolean {
        // Requires both visibility and a host activity. A fragment that is attached but hidden
        // therefore counts as not attached.
        return isVisible && activity != null
    }

    private fun instantiateNavigationInterface(context: FragmentActivity) {
        navigationInterface = context as NavigationInterface
    }

    /**
     * Posts a single advance after 4000 ms, in place of any still pending, so only one chain runs.
     * With three banners, index 2 is the last, so it wraps to 0. Otherwise index 1 moves to 2. It
     * reads myViewPagerAdapter, which getBanner assigns before its first call.
     */
    private fun slider() {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            if (viewPager.currentItem != myViewPagerAdapter.count - 1) {
                viewPager.setCurrentItem(viewPager.currentItem + 1, true)
            } else
                viewPager.setCurrentItem(0, true)
        }, 4000)
    }

    /**
     * The four requests are enqueued without waiting and may complete in any order.
     * refreshUIVisibility and the menu refresh run immediately afterwards, so they see the betting
     * value stored by an earlier dashboard response, not this one.
     */
    override fun onResume() {
        super.onResume()
        if (AppConfig.isConnectionAvailable(requireActivity())) {
            getSettings()
            getList()
            dashboard()
            getBanner()

            refreshUIVisibility()
            triggerMenuRefresh()
            // Rebuilds the options menu, so onCreateOptionsMenu runs again and re-evaluates the
            // wallet item and the balance view.
            requireActivity().invalidateOptionsMenu()
        } else {
            swipeContainer.isRefreshing = false
            val view: View = requireActivity().findViewById(android.R.id.content)
            val msg = getString(R.string.internet_msg)
            AppConfig.errorSnackBar(view, msg)
        }
        // Runs in both the online and offline branches.
        navigationInterface.changeTitle()
    }

    private fun triggerMenuRefresh() {
        // Goes out through Context.sendBroadcast, not the local manager used for REFRESH_BALANCE,
        // so receivers registered only locally do not get it.
        val intent = Intent("com.app.laxmi.ACTION_REFRESH_MENU")
        requireActivity().sendBroadcast(intent)
    }
    private fun refreshUIVisibility() {
        // Uses a fresh PreferenceHelper rather than the field, reading the same stored betting
        // value.
        val helper = PreferenceHelper(requireActivity())
        val currentBettingStatus = helper.isBetting
        Log.d("MyHelper1235465789","Value: $currentBettingStatus")
        if (currentBettingStatus=="yes"){
            llAddFund.visibility = View.VISIBLE
            llWithdraw.visibility = View.VISIBLE
            llWhatsapp.visibility = View.VISIBLE
            llStarline.visibility = View.VISIBLE
        } else {
            llAddFund.visibility = View.GONE
            llWithdraw.visibility = View.GONE
            llWhatsapp.visibility = View.GONE
            llStarline.visibility = View.GONE
        }
    }

    private fun getList() {
        progressView.view()
        // Cleared before the request, so the list stays empty if the call fails or returns an
        // error.
        dataDetails.clear()
        mainListAdapter.notifyDataSetChanged()
        val call: Call<ListData> = ApiClient.getClient.gameList("Bearer ${helper.auth}")!!
        call.enqueue(object : Callback<ListData> {
            override fun onResponse(call: Call<ListData>, response: Response<ListData>) {
                progressView.hide()
                swipeContainer.isRefreshing = false
                if (!isAdded) return
                // All four callbacks share this ladder: 500 shows a server error snackbar, 401
                // opens the unauthorized dialog, and any other code reads the body's error flag.
                if (response.code() == 500) {
                    val view: View = requireActivity().findViewById(android.R.id.content)
                    val msg = getString(R.string.internal_server_msg)
                    AppConfig.errorSnackBar(view, msg)
                } else {
                    if (response.code() == 401) {
                        requireActivity().let { AppConfig.unAuthDialog(it) }
                    } else {
                        if (response.body()?.error == false) {
                            // Skips filling the list when the fragment is hidden or detached by
                            // the time the response lands.
                            if (isAttachedToActivity()) {
                                dataDetails.addAll(response.body()!!.data!!.result!!)
                                // Reassigning the adapter after filling forces the RecyclerView to
                                // rebind from the refilled list.
                                rv_list.adapter = mainListAdapter
                            }
                        } else {
                            val view: View = requireActivity().findViewById(android.R.id.content)
                            AppConfig.errorSnackBar(view, response.body()?.message ?: getString(R.string.internal_server_msg))
                        }
                    }
                }
            }

            // Network or conversion failures show the throwable's message.
            override fun onFailure(call: Call<ListData>, t: Throwable) {
                progressView.hide()
                swipeContainer.isRefreshing = false
                if (!isAdded) return
                val view: View = requireActivity().findViewById(android.R.id.content)
                AppConfig.errorSnackBar(view, t.message ?: getString(R.string.internet_msg))
            }

        })
    }

    private fun getBanner() {
        progressView.view()
        val call: Call<BannerData> = ApiClient.getClient.slideBanner("Bearer ${helper.auth}")!!
        call.enqueue(object : Callback<BannerData> {
            override fun onResponse(call: Call<BannerData>, response: Response<BannerData>) {
                progressView.hide()
                if (!isAdded) return
                if (response.code() == 500) {
                    val view: View = requireActivity().findViewById(android.R.id.content)
                    val msg = getString(R.string.internal_server_msg)
                    AppConfig.errorSnackBar(view, msg)
                } else {
                    if (response.code() == 401) {
                        requireActivity().let { AppConfig.unAuthDialog(it) }
                    } else {
                        if (response.body()?.error == false) {
                            // A new adapter is built from the banner list on each successful load,
                            // replacing the previous pages, and slider then starts the rotation.
                            myViewPagerAdapter = MyViewPagerAdapter(requireActivity(), response.body()!!.data!!.result!!)
                            viewPager.adapter = myViewPagerAdapter
                            slider()
                        } else {
                            val view: View = requireActivity().findViewById(android.R.id.content)
                            AppConfig.errorSnackBar(view, response.body()?.message ?: getString(R.string.internal_server_msg))
                        }
                    }
                }
            }

            override fun onFailure(call: Call<BannerData>, t: Throwable) {
                progressView.hide()
                if (!isAdded) return
                val view: View = requireActivity().findViewById(android.R.id.content)
                AppConfig.errorSnackBar(view, t.message ?: getString(R.string.internet_msg))
            }

        })
    }

    private fun getSettings() {
        progressView.view()
        val call: Call<SettingsData> = ApiClient.getClient.settings("Bearer ${helper.auth}")!!
        call.enqueue(object : Callback<SettingsData> {
            override fun onResponse(call: Call<SettingsData>, response: Response<SettingsData>) {
                progressView.hide()
                if (!isAdded) return
                if (response.code() == 500) {
                    val view: View = requireActivity().findViewById(android.R.id.content)
                    val msg = getString(R.string.internal_server_msg)
                    AppConfig.errorSnackBar(view, msg)
                } else {
                    if (response.code() == 401) {
                        requireActivity().let { AppConfig.unAuthDialog(it) }
                    } else {
                        if (response.body()?.error == false) {

                            // The mobile number, WhatsApp number and website are all read from the
                            // same result object.
                            phone = response.body()!!.data!!.result!!.mobileNumber!!
                            whatsapp = response.body()!!.data!!.result!!.whatsappNumber!!
                            website = response.body()!!.data!!.result!!.website!!
                            if (isAttachedToActivity()) {

                            }
                        } else {
                            val view: View = requireActivity().findViewById(android.R.id.content)
                            AppConfig.errorSnackBar(view, response.body()?.message ?: getString(R.string.internal_server_msg))
                        }
                    }
                }
            }

            override fun onFailure(call: Call<SettingsData>, t: Throwable) {
                progressView.hide()
                if (!isAdded) return
                val view: View = requireActivity().findViewById(android.R.id.content)
                AppConfig.errorSnackBar(view, t.message ?: getString(R.string.internet_msg))
            }

        })
    }

    private fun dashboard() {
        progressView.view()
        val call: Call<DashboardData> = ApiClient.getClient.dashboard("Bearer ${helper.auth}")!!
        call.enqueue(object : Callback<DashboardData> {
            override fun onResponse(call: Call<DashboardData>, response: Response<DashboardData>) {
                progressView.hide()
                if (!isAdded) return

                if (response.code() == 500) {
                    val view: View = requireActivity().findViewById(android.R.id.content)
                    val msg = getString(R.string.internal_server_msg)
                    AppConfig.errorSnackBar(view, msg)
                } else {
                    if (response.code() == 401) {
                        requireActivity().let { AppConfig.unAuthDialog(it) }
                    } else {
                        if (response.body()?.error == false) {
                            // Balance and betting status are persisted first, and the displayed
                            // balance is then read back from preferences rather than taken from
                            // the response directly.
                            helper.balance = response.body()!!.data!!.result!!.availableBalance
                            helper.isBetting = response.body()!!.data!!.result!!.betting
                            // txtCurrentBalance is lateinit and is only set in
                            // onCreateOptionsMenu, which must have run before this line executes.
                            txtCurrentBalance.text = AppConfig.decimalFormat(helper.balance!!)
                        } else {
                            val view: View = requireActivity().findViewById(android.R.id.content)
                            AppConfig.errorSnackBar(view, response.body()?.message ?: getString(R.string.internal_server_msg))
                        }
                    }
                }

            }

            override fun onFailure(call: Call<DashboardData>, t: Throwable) {
                progressView.hide()
                if (!isAdded) return
                val view: View = requireActivity().findViewById(android.R.id.content)
                AppConfig.errorSnackBar(view, t.message ?: getString(R.string.internet_msg))
            }

        })
    }

    /**
     * Each banner page is a plain inflated view, not a fragment, and that view doubles as the page
     * key.
     */
    class MyViewPagerAdapter(var context: Context, var banners :ArrayList<BannerData.Data.ResultItem>): PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            // attachToRoot is false because instantiateItem adds the view to the container itself.
            val pageView = LayoutInflater.from(context).inflate(R.layout.item_slider, container, false)

            val imageBanner=pageView.findViewById<ImageView>(R.id.image_banner)

            // The image URL is non-null asserted, so a banner without an image throws here.
            Log.e("image_banner" , banners[position].image!!)

            // Picasso loads asynchronously into the ImageView, so the page may appear before its
            // image does.
            Picasso.get().load(banners[position].image!!).into(imageBanner)

            container.addView(pageView)

            // The view itself is the key object, which is why isViewFromObject uses identity and
            // destroyItem can cast it back to View.
            return pageView

        }

        override fun getCount(): Int {
            // The page count equals the banner count, so slider wraps after the last banner.
            return banners.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the same view instance that instantiateItem added.
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_main, menu)
        // The wallet item is hidden only for the exact value "no". Any other value, including
        // null, leaves it visible.
        if (helper.isBetting == "no") {
            val walletItem = menu.findItem(R.id.menu_wallet)
            walletItem.isVisible = false
        }
        val menuItem = menu.findItem(R.id.menu_wallet)
        // The balance text lives inside the wallet item's action view, and it is looked up even
        // when the item is hidden, so the dashboard callback can still write to it.
        txtCurrentBalance = menuItem.actionView!!.findViewById(R.id.txt_current_balance)
    }



}
