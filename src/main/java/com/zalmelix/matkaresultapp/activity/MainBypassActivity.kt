/*
 * Hosts a navigation-drawer screen whose content frame shows one fragment at a time, starting with
 * HomeSecondFragment. onCreate sets up the toolbar, the drawer toggle and the menu listener. It
 * also hides the wallet, betting, payment, account and rating entries, so only the remaining items
 * such as home, contact, enquiry and share can be tapped. Each drawer selection either swaps the
 * fragment in content_frame and retitles the toolbar, or starts another activity or chooser, and
 * then closes the drawer. onResume warns by snackbar when no connection is available, and the back
 * key closes the drawer before routing to HomeFragment.
 */
package com.zalmelix.matkaresultapp.activity

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.navigation.NavigationView
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.fragment.AddBankFragment
import com.zalmelix.matkaresultapp.fragment.AddFundFragment
import com.zalmelix.matkaresultapp.fragment.BidHistoryFragment
import com.zalmelix.matkaresultapp.fragment.ContactUsFragment
import com.zalmelix.matkaresultapp.fragment.EnquiryFragment
import com.zalmelix.matkaresultapp.fragment.HomeFragment
import com.zalmelix.matkaresultapp.fragment.HomeSecondFragment
import com.zalmelix.matkaresultapp.fragment.HowToPlayFragment
import com.zalmelix.matkaresultapp.fragment.RateFragment
import com.zalmelix.matkaresultapp.fragment.TransferFragment
import com.zalmelix.matkaresultapp.fragment.UPIFragment
import com.zalmelix.matkaresultapp.fragment.WalletTransactionFragment
import com.zalmelix.matkaresultapp.fragment.WinHistoryFragment
import com.zalmelix.matkaresultapp.fragment.WithdrawFragment
import com.zalmelix.matkaresultapp.util.AppConfig
import com.zalmelix.matkaresultapp.util.NavigationInterface
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import com.zalmelix.matkaresultapp.util.ProgressView

class MainBypassActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    NavigationInterface {

    private lateinit var localBroadcastManager: LocalBroadcastManager

    lateinit var navigationView: NavigationView
    lateinit var progressView: ProgressView
    private lateinit var toolbar: Toolbar
    /**
     * Read only in the transfer branch, where isTransfer and isBetting must both return "yes".
     */
    lateinit var helper: PreferenceHelper

    /**
     * Sent as EXTRA_TEXT by the share item; because it is public and mutable, whatever it holds at
     * tap time is what gets shared.
     */
    var shareMessage: String = ""

    /**
     * Calls onResume directly for any non-null intent, which reruns the connectivity check and its
     * snackbar without a lifecycle change; super.onResume runs again as part of that call.
     */
    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        //update ui
            if (intent != null) onResume()
        }
    }

    /**
     * Implements NavigationInterface by restoring the app name as the toolbar title and checking
     * menu item 0, which requires the menu to have at least one item.
     */
    override fun changeTitle() {
        toolbar.title = getString(R.string.app_name)
        navigationView.menu.getItem(0).isChecked = true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain nav_view, toolbar, drawer_layout and content_frame, because
        // every view lookup in this class uses those ids.
        setContentView(R.layout.activity_main_second)
        helper = PreferenceHelper(this)

        navigationView = findViewById(R.id.nav_view)
        toolbar = findViewById(R.id.toolbar)
        // The toolbar becomes the action bar before the toggle is built on it, so the toggle can
        // place its indicator there.
        setSupportActionBar(toolbar)
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        // syncState makes the toggle's icon match the drawer's current open or closed state;
        // without it the indicator can show the wrong state after creation.
        toggle.syncState()

        navigationView.setNavigationItemSelectedListener(this)

        // A null tint list keeps each menu icon in its own colours instead of one uniform tint.
        navigationView.itemIconTintList = null

        // Hidden items stay in the menu and still have branches in onNavigationItemSelected, but
        // the user cannot reach them from the drawer.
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
        navigationView.menu.findItem(R.id.nav_logout).isVisible = false
        navigationView.menu.findItem(R.id.nav_how_to_play).isVisible = false
        navigationView.menu.findItem(R.id.nav_change_password).isVisible = false


        // There is no savedInstanceState check, so after recreation this replace also resets the
        // frame to HomeSecondFragment.
        val fragment = HomeSecondFragment()
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
    }



    /**
     * Matches on itemId through one if-else chain. Fragment items replace content_frame with a
     * fresh instance in a commit that is not added to the back stack, so back never pops through
     * earlier screens. Unmatched ids fall through to closing the drawer. The method always returns
     * true, which shows the tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.nav_home) {
            // Home leaves the toolbar title unchanged, unlike the other fragment items.
            val fragment = HomeSecondFragment()
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
        } else if (item.itemId == R.id.nav_add_fund) {
            val fragment = AddFundFragment()
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
            toolbar.title = "Add Points"
        } else if (item.itemId == R.id.nav_withdraw) {
            val fragment = WithdrawFragment()
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
            toolbar.title = "Withdraw Points"
        } else if (item.itemId == R.id.nav_wallet_history) {
            val fragment = WalletTransactionFragment()
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
            toolbar.title = "Histoy"
        } else if (item.itemId == R.id.nav_transfer_points) {
            // Both flags must equal the exact string "yes"; any other value, including a different
            // case, shows the error snackbar and keeps the current fragment.
            if (helper.isTransfer == "yes" && helper.isBetting == "yes") {
                val fragment = TransferFragment()
                supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
                    .commit()
                toolbar.title = "Transfer Points"
            } else {
                val view = findViewById<View>(android.R.id.content)
                AppConfig.errorSnackBar(view, "Transfer Not Allowed \n Please Contact Admin")
            }
        } else if (item.itemId == R.id.nav_win_history) {
            val fragment = WinHistoryFragment()
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
            toolbar.title = "Win History"
        } else if (item.itemId == R.id.nav_bid_history) {
            val fragment = BidHistoryFragment()
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
            toolbar.title = "Bid History"
        } else if (item.itemId == R.id.nav_add_bank) {
            val fragment = AddBankFragment()
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
            toolbar.title = "Add Bank"
        } else if (item.itemId == R.id.nav_paytm) {
            // The integer selects the UPI variant: 1, 2 and 3 pair with the PayTM, Google Pay and
            // PhonePe titles set in these branches.
            val fragment = UPIFragment.newInstance(1)
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
            toolbar.title = "PayTM UPI"
        } else if (item.itemId == R.id.nav_google_pay) {
            val fragment = UPIFragment.newInstance(2)
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
            toolbar.title = "Google Pay UPI"
        } else if (item.itemId == R.id.nav_phonepe) {
            val fragment = UPIFragment.newInstance(3)
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
            toolbar.title = "PhonePe UPI"
        } else if (item.itemId == R.id.nav_rate) {
            val fragment = RateFragment()
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
            toolbar.title = "Rate List"
        } else if (item.itemId == R.id.nav_how_to_play) {
            val fragment = HowToPlayFragment()
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
            toolbar.title = "How To Play"
        } else if (item.itemId == R.id.nav_contact_us) {
            val fragment = ContactUsFragment()
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
            toolbar.title = "Contact Us"
        } else if (item.itemId == R.id.nav_enquiry) {
            val fragment = EnquiryFragment()
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
            toolbar.title = "Enquiry"
        } else if (item.itemId == R.id.nav_rate_app) {
            // The market scheme needs an installed store app; if none handles it, the
            // ActivityNotFoundException branch opens the web listing for the same package name.
            val uri: Uri = Uri.parse("market://details?id=$packageName")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY keeps the store page off the back stack once the user leaves it, and
            // NEW_DOCUMENT with MULTIPLE_TASK opens it as a task of its own.
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }
        } else if (item.itemId == R.id.nav_change_password) {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        }else if (item.itemId == R.id.nav_share) {
            // Any exception while building or starting the chooser is swallowed, so a failed share
            // simply closes the drawer.
            try {
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                // createChooser shows the picker on every tap instead of reusing a default share
                // target.
                startActivity(Intent.createChooser(sharingIntent, "choose one"))
            } catch (e: Exception) {
            }
        }
        // Runs after every branch, including the transfer refusal and the external launches.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }



    /**
     * Runs on each lifecycle resume and also from the receiver; it only warns and never blocks
     * navigation.
     */
    override fun onResume() {
        super.onResume()

        if (!AppConfig.isConnectionAvailable(this)) {
            val view = findViewById<View>(android.R.id.content)
            val msg = getString(R.string.internet_msg)
            AppConfig.errorSnackBar(view, msg)
        }

    }


    /**
     * An open drawer takes the back press first. Otherwise, on EnquiryFragment for example, the
     * first back replaces it with HomeFragment, and a second back, now on HomeFragment, goes to
     * the default handling. HomeSecondFragment, the starting screen, is not HomeFragment, so back
     * from it also switches to HomeFragment first.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
            if (fragment is HomeFragment) {
                super.onBackPressed()
            } else {
                val frag = HomeFragment()
                supportFragmentManager.beginTransaction().replace(R.id.content_frame, frag)
                    .commit()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The manager is never assigned in this activity, so guard against an uninitialized access
        if (::localBroadcastManager.isInitialized) {
            localBroadcastManager.unregisterReceiver(receiver)
        }
    }
}
