/*
 * Hosts the main screen: a toolbar, a navigation drawer and a content frame that shows one
 * fragment at a time. On startup it asks for the camera permission, and it loads the home fragment
 * only once that permission is granted. Every resume, and every refresh broadcast, calls two
 * authenticated endpoints. The dashboard reply is cached in PreferenceHelper and decides which
 * wallet and betting drawer entries are visible; the settings reply fills shareMessage and
 * whatsapp. A drawer tap either swaps the content fragment and retitles the toolbar, starts
 * another activity, or opens the logout dialog, which clears preferences and restarts at the login
 * screen.
 */
package com.zalmelix.matkaresultapp.activity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.normal.TedPermission
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.api.ApiClient
import com.zalmelix.matkaresultapp.fragment.AddBankFragment
import com.zalmelix.matkaresultapp.fragment.AddFundFragment
import com.zalmelix.matkaresultapp.fragment.BidHistoryFragment
import com.zalmelix.matkaresultapp.fragment.ContactUsFragment
import com.zalmelix.matkaresultapp.fragment.EnquiryFragment
import com.zalmelix.matkaresultapp.fragment.HomeFragment
import com.zalmelix.matkaresultapp.fragment.HowToPlayFragment
import com.zalmelix.matkaresultapp.fragment.RateFragment
import com.zalmelix.matkaresultapp.fragment.TransferFragment
import com.zalmelix.matkaresultapp.fragment.UPIFragment
import com.zalmelix.matkaresultapp.fragment.WalletTransactionFragment
import com.zalmelix.matkaresultapp.fragment.WinHistoryFragment
import com.zalmelix.matkaresultapp.fragment.WithdrawFragment
import com.zalmelix.matkaresultapp.responce.DashboardData
import com.zalmelix.matkaresultapp.responce.SettingsData
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.NavigationInterface
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own drawer item listener. Fragments can reset the title and the checked item through
 * the NavigationInterface method changeTitle.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, NavigationInterface {

    /**
     * Created in onCreate. It supplies the token for every Bearer header and holds the cached
     * dashboard values that the drawer logic reads back.
     */
    lateinit var helper: PreferenceHelper
    /**
     * Shown before each request and hidden in both callbacks. dashboard and getSettings run
     * together, so whichever reply arrives first hides it.
     */
    lateinit var progressView: ProgressView
    private lateinit var toolbar: Toolbar
    private lateinit var txtName: TextView
    private lateinit var txtNumber: TextView

    lateinit var navigationView: NavigationView
    /**
     * Stays empty until the first successful settings reply, so sharing before then sends empty
     * text.
     */
    var shareMessage: String = ""
    /**
     * Assigned from the settings reply and not read anywhere in this activity.
     */
    var whatsapp: String = ""
    /**
     * Kept as a field so that onDestroy unregisters from the same instance that registered the
     * receiver.
     */
    private lateinit var localBroadcastManager: LocalBroadcastManager

    // Receiver for balance updates
    private val receiver = object : BroadcastReceiver() {
        // Any non-null intent on REFRESH_BALANCE reruns the onResume logic, which fetches
        // dashboard and settings again when a connection is available.
        override fun onReceive(context: Context, intent: Intent?) {
            // Refresh data on any received broadcast
            intent?.let { onResume() }
        }
    }

    // Receiver for menu refresh
    private val menuRefreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Only this action triggers a refresh. Other intents delivered to this receiver are
            // ignored.
            if (intent?.action == "com.app.laxmi.ACTION_REFRESH_MENU") {
                refreshNavigationMenu()
            }
        }
    }

    /**
     * Restores the app name in the toolbar and marks the first drawer item as checked, undoing the
     * title that a drawer selection set.
     */
    override fun changeTitle() {
        toolbar.title = getString(R.string.app_name)
        navigationView.menu.getItem(0).isChecked = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Register the menu refresh receiver as not exported
        val filter = IntentFilter("com.app.laxmi.ACTION_REFRESH_MENU")
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app. The registration
        // is paired with unregisterReceiver in onDestroy.
        registerReceiver(menuRefreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED)

        setContentView(R.layout.activity_main)
        helper = PreferenceHelper(this)

        // Log value
        Log.d("MyHelper", "Value: ${helper.isBetting}")

        progressView = ProgressView(this)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        navigationView = findViewById(R.id.nav_view)
        // Both text views come from the drawer's first header view. dashboard later fills them
        // with the cached name and phone.
        txtName = navigationView.getHeaderView(0).findViewById(R.id.txt_name)
        txtNumber = navigationView.getHeaderView(0).findViewById(R.id.txt_number)
        val toggle = ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        // syncState makes the toolbar's drawer icon match whether the drawer is currently open.
        toggle.syncState()
        navigationView.setNavigationItemSelectedListener(this)
        // A null tint list keeps the menu icons in their own colours instead of the theme tint.
        navigationView.itemIconTintList = null
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        // Balance refreshes come through the app-local broadcast manager, unlike the menu refresh,
        // which uses a context-registered receiver.
        localBroadcastManager.registerReceiver(receiver, IntentFilter("REFRESH_BALANCE"))

        val permissionlistener: PermissionListener = object : PermissionListener {
            override fun onPermissionGranted() {
                // This is the only place the home fragment is loaded on startup. If the permission
                // is denied, the content frame stays empty until the user picks a drawer item.
                supportFragmentManager.beginTransaction().replace(R.id.content_frame, HomeFragment()).commit()
                // The login message is shown only while isAppLaunched is false. Setting it true
                // straight afterwards stops the dialog from appearing again on later grants.
                if (!helper.isAppLaunched) {
                    loginMessageDialog(helper.loginMsg!!)
                    helper.isAppLaunched = true
                }
            }

            override fun onPermissionDenied(deniedPermissions: List<String>) {
                Toast.makeText(this@MainActivity, "Permission Denied\n$deniedPermissions", Toast.LENGTH_SHORT).show()
            }
        }

        // The check runs asynchronously, and its result arrives through permissionlistener, not as
        // a return value.
        TedPermission.create()
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.CAMERA)
                .check()
    }

    /**
     * Builds a non-cancelable dialog, so back presses and outside taps don't close it; only the
     * Done button dismisses it.
     */
    fun loginMessageDialog(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Share this App!")
        builder.setCancelable(false)
        builder.setMessage(message)

        builder.setNegativeButton("Done") { dialogInterface, _ ->
            dialogInterface.dismiss()
        }

        val alertDialog = builder.create()

        if (alertDialog.isShowing.not()) {
            alertDialog.show()
        }
    }

    /**
     * Each branch compares the item id on its own, with no early return. Whatever matched, the
     * drawer is then closed and true is returned, so the tapped item is shown as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.nav_home) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, HomeFragment()).commit()
        }
        if (item.itemId == R.id.navigation_home) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, HomeFragment()).commit()
        }
        if (item.itemId == R.id.navigation_profile) {
            startActivity(Intent(this@MainActivity, ChangePasswordActivity::class.java))
        }
        if (item.itemId == R.id.navigation_share) {
            // Wraps a plain-text send intent in a chooser with shareMessage as the body. Any
            // exception is swallowed, so the drawer still closes afterwards.
            try {
                val shareIntent = Intent(android.content.Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                startActivity(Intent.createChooser(shareIntent, "choose one"))
            } catch (e: Exception) {
            }
        }
        if (item.itemId == R.id.navigation_wallet) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, WalletTransactionFragment()).commit()
            toolbar.title = "Add Points"
        }
        if (item.itemId == R.id.navigation_contact) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, ContactUsFragment()).commit()
            toolbar.title = "Contact Us"
        }

        if (item.itemId == R.id.nav_add_fund) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, AddFundFragment()).commit()
            toolbar.title = "Add Points"
        }
        if (item.itemId == R.id.nav_withdraw) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, WithdrawFragment()).commit()
            toolbar.title = "Withdraw Points"
        }
        if (item.itemId == R.id.nav_wallet_history) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, WalletTransactionFragment()).commit()
            toolbar.title = "Histoy"
        }
        if (item.itemId == R.id.nav_transfer_points) {
            // Both cached flags must equal "yes", ignoring case. For example, transfer "YES" with
            // betting "Yes" opens the fragment, while transfer "yes" with betting "no" shows the
            // snackbar.
            if (helper.isTransfer.equals("yes", true) && helper.isBetting.equals("yes", true)) {
                supportFragmentManager.beginTransaction().replace(R.id.content_frame, TransferFragment()).commit()
                toolbar.title = "Transfer Points"
            } else {
                AppConfig.errorSnackBar(
                        findViewById(android.R.id.content),
                        "Transfer Not Allowed \n Please Contact Admin"
                )
            }
        }
        if (item.itemId == R.id.nav_win_history) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, WinHistoryFragment()).commit()
            toolbar.title = "Win History"
        }
        if (item.itemId == R.id.nav_bid_history) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, BidHistoryFragment()).commit()
            toolbar.title = "Bid History"
        }
        if (item.itemId == R.id.nav_add_bank) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, AddBankFragment()).commit()
            toolbar.title = "Add Bank"
        }
        if (item.itemId == R.id.nav_paytm) {
            // The three UPI entries share one fragment class; only the integer passed to
            // newInstance (1, 2 or 3) tells them apart.
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, UPIFragment.newInstance(1)).commit()
            toolbar.title = "PayTM UPI"
        }
        if (item.itemId == R.id.nav_google_pay) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, UPIFragment.newInstance(2)).commit()
            toolbar.title = "Google Pay UPI"
        }
        if (item.itemId == R.id.nav_phonepe) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, UPIFragment.newInstance(3)).commit()
            toolbar.title = "PhonePe UPI"
        }
        if (item.itemId == R.id.nav_rate) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, RateFragment()).commit()
            toolbar.title = "Rate List"
        }
        if (item.itemId == R.id.nav_how_to_play) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, HowToPlayFragment()).commit()
            toolbar.title = "How To Play"
        }
        if (item.itemId == R.id.nav_contact_us) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, ContactUsFragment()).commit()
            toolbar.title = "Contact Us"
        }
        if (item.itemId == R.id.nav_enquiry) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, EnquiryFragment()).commit()
            toolbar.title = "Enquiry"
        }
        if (item.itemId == R.id.nav_rate_app) {
            // Targets the store app's details page for this package.
            val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
            )
            // These flags keep the store page out of this app's back stack and open it as a
            // separate document in its own task.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            // If no app handles the market scheme, the fallback opens the same details page as a
            // web URL. That second call is not guarded.
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                        )
                )
            }
        }
        if (item.itemId == R.id.nav_change_password) {
            startActivity(Intent(this@MainActivity, ChangePasswordActivity::class.java))
        }

        // Logging out always goes through a confirmation dialog; nothing is cleared until OK is
        // pressed.
        if (item.itemId == R.id.nav_logout) {
            logoutDialog()
        }
        if (item.itemId == R.id.nav_share) {
            try {
                val shareIntent = Intent(android.content.Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                startActivity(Intent.createChooser(shareIntent, "choose one"))
            } catch (e: Exception) {
            }
        }
        // Close drawer
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        // Returning true tells NavigationView to display the item as checked.
        return true
    }

    /**
     * Triggered by the menu-refresh broadcast. It re-fetches only the dashboard, because only the
     * dashboard reply changes which drawer items are visible.
     */
    private fun refreshNavigationMenu() {
        dashboard()
    }

    /**
     * Network calls are gated on a connectivity check. Both requests are enqueued at once, and
     * their replies may arrive in either order.
     */
    override fun onResume() {
        super.onResume()
        if (AppConfig.isConnectionAvailable(this)) {
            dashboard()
            getSettings()

        } else {
            AppConfig.errorSnackBar(
                    findViewById(android.R.id.content),
                    getString(R.string.internet_msg)
            )
        }
    }

    /**
     * The first back press closes an open drawer. Without a drawer, any fragment other than home
     * is replaced by a fresh HomeFragment, and only from home does back fall through to the
     * default behaviour.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            when (supportFragmentManager.findFragmentById(R.id.content_frame)) {
                is HomeFragment -> super.onBackPressed()
                else -> supportFragmentManager.beginTransaction().replace(R.id.content_frame, HomeFragment()).commit()
            }
        }
    }

    /**
     * Both receivers are registered in onCreate, so both are unregistered here to match.
     */
    override fun onDestroy() {
        super.onDestroy()
        localBroadcastManager.unregisterReceiver(receiver)
        unregisterReceiver(menuRefreshReceiver)
    }

    /**
     * Fetches the user's profile and flags, caches them in preferences, and then updates the
     * header and drawer visibility on the main thread through the Retrofit callback.
     */
    private fun dashboard() {
        progressView.view()
        val call: Call<DashboardData> = ApiClient.getClient.dashboard("Bearer ${helper.auth}")!!
        call.enqueue(object : Callback<DashboardData> {
            override fun onResponse(call: Call<DashboardData>, response: Response<DashboardData>) {
                progressView.hide()
                // A 500 shows a snackbar and a 401 opens the unauthorised dialog. Any other error
                // status has no body and shows the server error message.
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                            findViewById(android.R.id.content),
                            getString(R.string.internal_server_msg)
                    )
                    return
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(this@MainActivity)
                } else {
                    val responseBody = response.body()
                    // Comparing with false also rejects a null error flag, which falls through to
                    // the message snackbar.
                    if (responseBody?.error == false) {
                        val data = responseBody.data!!.result!!
                        // The values are saved to preferences first, and the header text and the
                        // betting check then read them back from the helper. The transfer check in
                        // onNavigationItemSelected reads the same cached values.
                        helper.name = data.name
                        helper.phone = data.phoneNumber
                        helper.balance = data.availableBalance
                        helper.isTransfer = data.transfer
                        helper.isBetting = data.betting

                        txtName.text = helper.name
                        txtNumber.text = helper.phone

                        // When betting is anything other than "yes" (ignoring case), these twelve
                        // wallet, history, payment and rating entries are hidden; otherwise they
                        // are shown again. For example, "Yes" shows them, while "no" or an empty
                        // string hides them.
                        if (!helper.isBetting.equals("yes", true)) {
                            navigationView.menu.findItem(R.id.nav_add_fund).isVisible = false
                            navigationView.menu.findItem(R.id.nav_withdraw).isVisible = false
                            navigationView.menu.findItem(R.id.nav_wallet_history).isVisible = false
                            navigationView.menu.findItem(R.id.nav_transfer_points).isVisible = false
                            navigationView.menu.findItem(R.id.nav_win_history).isVisible = false
                            navigationView.menu.findItem(R.id.nav_bid_history).isVisible = false
                            navigationView.menu.findItem(R.id.nav_rate).isVisible = false
                            navigationView.menu.findItem(R.id.nav_rate_app).isVisible = false
                            navigationView.menu.findItem(R.id.nav_add_bank).isVisible = false
                            navigationView.menu.findItem(R.id.nav_paytm).isVisible = false
                            navigationView.menu.findItem(R.id.nav_google_pay).isVisible = false
                            navigationView.menu.findItem(R.id.nav_phonepe).isVisible = false
                        } else {
                            navigationView.menu.findItem(R.id.nav_add_fund).isVisible = true
                            navigationView.menu.findItem(R.id.nav_withdraw).isVisible = true
                            navigationView.menu.findItem(R.id.nav_wallet_history).isVisible = true
                            navigationView.menu.findItem(R.id.nav_transfer_points).isVisible = true
                            navigationView.menu.findItem(R.id.nav_win_history).isVisible = true
                            navigationView.menu.findItem(R.id.nav_bid_history).isVisible = true
                            navigationView.menu.findItem(R.id.nav_rate).isVisible = true
                            navigationView.menu.findItem(R.id.nav_rate_app).isVisible = true
                            navigationView.menu.findItem(R.id.nav_add_bank).isVisible = true
                            navigationView.menu.findItem(R.id.nav_paytm).isVisible = true
                            navigationView.menu.findItem(R.id.nav_google_pay).isVisible = true
                            navigationView.menu.findItem(R.id.nav_phonepe).isVisible = true
                        }
                    } else {
                        AppConfig.errorSnackBar(findViewById(android.R.id.content), responseBody?.message ?: getString(R.string.internal_server_msg))
                    }
                }
            }

            // Called for network errors and for replies that couldn't be converted. The
            // throwable's message is shown, or the connection message when it has none.
            override fun onFailure(call: Call<DashboardData>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    /**
     * Uses the same status-code handling as dashboard, but it only stores the share text used by
     * the share menu items and the WhatsApp number.
     */
    private fun getSettings() {
        progressView.view()
        val call: Call<SettingsData> = ApiClient.getClient.settings("Bearer ${helper.auth}")!!
        call.enqueue(object : Callback<SettingsData> {
            override fun onResponse(call: Call<SettingsData>, response: Response<SettingsData>) {
                progressView.hide()
                if (response.code() == 500) {
                    AppConfig.errorSnackBar(
                            findViewById(android.R.id.content),
                            getString(R.string.internal_server_msg)
                    )
                    return
                } else if (response.code() == 401) {
                    AppConfig.unAuthDialog(this@MainActivity)
                } else {
                    val responseBody = response.body()
                    if (responseBody?.error == false) {
                        val data = responseBody.data!!.result!!
                        // Both fields are assumed to be present in a successful reply.
                        shareMessage = data.shareMessage!!
                        whatsapp = data.whatsappNumber!!
                    } else {
                        AppConfig.errorSnackBar(findViewById(android.R.id.content), responseBody?.message ?: getString(R.string.internal_server_msg))
                    }
                }
            }

            override fun onFailure(call: Call<SettingsData>, t: Throwable) {
                progressView.hide()
                AppConfig.errorSnackBar(findViewById(android.R.id.content), t.message ?: getString(R.string.internet_msg))
            }
        })
    }

    /**
     * Builds a confirmation dialog. Cancel only dismisses it; OK tears down the session.
     */
    private fun logoutDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.msg_logout)
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            try {
                // Requests deletion of the messaging token before local data is cleared.
                FirebaseMessaging.getInstance().deleteToken()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Clears every stored preference through a new helper, including the auth token and
            // the cached dashboard values.
            PreferenceHelper(this@MainActivity).clearAllPrefs()
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back from
            // the login screen cannot return here. finish then ends this activity.
            startActivity(
                    Intent(this@MainActivity, LoginActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            finish()
        }
        builder.setNegativeButton(android.R.string.cancel) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }
}
