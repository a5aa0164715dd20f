/*
 * Checks where launching the app leads under Robolectric. With no saved login, Host follows to
 * LoginActivity after run(2000). With isLogin set, it follows to MpinActivity.
 */
package com.zalmelix.matkaresultapp

import com.zalmelix.matkaresultapp.activity.LoginActivity
import com.zalmelix.matkaresultapp.activity.MpinActivity
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import host.Host
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @After fun finish() = Host.finish()

    @Test
    fun newInstallOpensLogin() {
        Host.launch()
        Host.run(2000)
        assertEquals(LoginActivity::class.java, Host.follow().javaClass)
    }

    @Test
    fun loggedInUserGetsMpinScreen() {
        // Set before Host.launch(), so the first screen can already read it.
        PreferenceHelper(RuntimeEnvironment.getApplication()).isLogin = true
        Host.launch()
        Host.run(2000)
        assertEquals(MpinActivity::class.java, Host.follow().javaClass)
    }
}
