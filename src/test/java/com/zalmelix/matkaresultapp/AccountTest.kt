/*
 * Drives sign-up, login, OTP, password reset and change, MPIN unlock, logout and expired-session
 * handling through the real activities under Robolectric, against the account records kept by
 * Host.backend. Each test types into views and clicks, then uses follow() to take the next
 * activity intent the app issued and start it, so screens run in the order the app chose. Session
 * state is read back through PreferenceHelper. The final test's outage() blocks check that each
 * account screen shows the internal-server message when the route it uses answers an error status.
 */
package com.zalmelix.matkaresultapp

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationView
import com.zalmelix.matkaresultapp.activity.ChangePasswordActivity
import com.zalmelix.matkaresultapp.activity.ForgotPasswordActivity
import com.zalmelix.matkaresultapp.activity.LoginActivity
import com.zalmelix.matkaresultapp.activity.MainActivity
import com.zalmelix.matkaresultapp.activity.MpinActivity
import com.zalmelix.matkaresultapp.activity.OTPVerifyActivity
import com.zalmelix.matkaresultapp.activity.ResetPasswordActivity
import com.zalmelix.matkaresultapp.activity.SignUpActivity
import com.zalmelix.matkaresultapp.util.PreferenceHelper
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The account jobs, run through the app's screens against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Called after every test; the maintenance switch is not left to it but turned off in that
     * test's own finally block.
     */
    @After fun finish() = Host.finish()

    /**
     * A getter, so each read builds a fresh PreferenceHelper over the app context and sees
     * whatever the activities have written by then.
     */
    private val prefs get() = PreferenceHelper(app)

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    /**
     * Host.waitFor polls the condition, so a message that appears only after a backend reply is
     * still caught.
     */
    private fun shows(a: Activity, text: String) = Host.waitFor { text in Host.texts(a) }

    /** Waits for the app to start [cls] and starts it; activities started before it are passed over. */
    private fun <T : Activity> follow(cls: Class<T>): T {
        // Intents are pulled from Host.next() until one names cls. generateSequence ends at the
        // first null, so each poll drains only what has been issued so far. Intents for other
        // classes are consumed and dropped.
        var intent: Intent? = null
        Host.waitFor { generateSequence { Host.next() }.firstOrNull { it.component?.className == cls.name }?.also { intent = it } != null }
        // intent is set before waitFor can end, so the !! holds; the cast fails the test if
        // Host.start gives back a different type.
        return cls.cast(Host.start(intent!!))
    }

    private fun dialog(): AlertDialog {
        // Keeps waiting while the newest dialog is missing, not an AlertDialog, or no longer
        // showing.
        Host.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Host.run() after the click lets the app act on the positive button, such as finishing the
     * activity or starting Login, before the test checks anything.
     */
    private fun ok(d: AlertDialog) { d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); Host.run() }

    private fun loginScreen(): LoginActivity {
        Host.launch()
        // Gives the launcher 2000 ms to route. With no stored login it is expected to hand off to
        // LoginActivity.
        Host.run(2000)
        return follow(LoginActivity::class.java)
    }

    private fun login(a: LoginActivity, phone: String, password: String) {
        type(a, R.id.edt_phone, phone)
        type(a, R.id.edt_password, password)
        click(a, R.id.btn_continue)
    }

    /**
     * An account with a stored session (as login leaves it), unlocked through the MPIN screen into
     * MainActivity. The camera permission is not granted and its prompt is left unanswered, so Home
     * (not part of these jobs) does not load.
     */
    private fun mainScreen(phone: String, password: String): MainActivity {
        // createAccount returns the auth token. Storing it with isLogin true makes the launch skip
        // Login and go straight to the MPIN screen.
        val token = Host.backend.createAccount("Main User", phone, password, "2580", 500)
        prefs.apply { isLogin = true; auth = token; name = "Main User"; this.phone = phone; balance = "500"
            isBetting = "yes"; isTransfer = "yes"; userPin = "2580" }
        Host.launch()
        Host.run(2000)
        val mpin = follow(MpinActivity::class.java)
        // The four keys spell the stored pin 2580, and the fourth digit triggers the check that
        // opens MainActivity.
        for (id in listOf(R.id.two, R.id.five, R.id.eight, R.id.zero)) click(mpin, id)
        return follow(MainActivity::class.java)
    }

    private fun drawer(a: MainActivity, item: Int) {
        // Fires the menu item as a drawer tap would, without opening the drawer.
        a.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        Host.run()
    }

    /** Runs the OTP screen that [parent] started: waits for the code, enters it and hands the result back. */
    private fun passOtp(parent: Activity, phone: String, type: String) {
        val otp = follow(OTPVerifyActivity::class.java)
        // The OTP screen must know which flow the code is for; "register" and "forgot" are the two
        // used here.
        assertEquals(type, otp.intent.getStringExtra("type"))
        // Waits until the backend has issued a code for this phone before reading it.
        Host.waitFor { Host.backend.lastOtp(phone) != null }
        type(otp, R.id.pinView, Host.backend.lastOtp(phone)!!)
        click(otp, R.id.btn_continue)
        Host.waitFor { otp.isFinishing }
        // RESULT_OK is what the parent screen acts on; returnResult delivers it to parent so that
        // flow continues.
        assertEquals(Activity.RESULT_OK, shadowOf(otp).resultCode)
        Host.returnResult(otp, parent)
    }

    @Test
    fun loginStoresSessionAndOpensMpin() {
        val phone = newPhone()
        Host.backend.createAccount("Login User", phone, "secret1", "1357", 250)
        val a = loginScreen()
        login(a, phone, "secret1")
        follow(MpinActivity::class.java)
        // A correct login stores the server's session fields before MPIN opens: pin, phone, the
        // balance as the string "250", and a non-empty token.
        assertTrue(prefs.isLogin)
        assertEquals("1357", prefs.userPin)
        assertEquals(phone, prefs.phone)
        assertEquals("250", prefs.balance)
        assertFalse(prefs.auth.isNullOrEmpty())
    }

    @Test
    fun loginRefusalsShowTheirMessages() {
        val phone = newPhone()
        Host.backend.createAccount("Refused User", phone, "secret1", "1357")
        val a = loginScreen()
        // Each refusal is checked in turn on the same screen. A five-digit phone fails the phone
        // check, a blank password fails the password check, and then the server refuses a wrong
        // password and an inactive account. In the end no session is stored and no activity has
        // started.
        login(a, "98765", "secret1")
        shows(a, "Please Enter Phone Number")
        login(a, phone, "  ")
        shows(a, "Please Enter Valid Password")
        login(a, phone, "wrong")
        shows(a, "Invalid phone number or password")
        Host.backend.setActive(phone, false)
        login(a, phone, "secret1")
        shows(a, "User Inactive,please contact admin.")
        assertFalse(prefs.isLogin)
        assertEquals(null, Host.next())
    }

    /** Fills the sign-up form for [phone], continues and passes its OTP. */
    private fun signUp(a: Activity, phone: String) {
        type(a, R.id.edt_username, "New User")
        type(a, R.id.edt_phone, phone)
        type(a, R.id.edt_password, "pass123")
        type(a, R.id.edt_mpin, "4826")
        click(a, R.id.btn_continue)
        passOtp(a, phone, "register")
    }

    @Test
    fun signUpThroughOtpLogsInAndOpensMpin() {
        val phone = newPhone()
        val login = loginScreen()
        // The sign-up link on the login screen. The form's name and pin reach prefs only after the
        // OTP passes.
        click(login, R.id.layout_sign_up)
        signUp(follow(SignUpActivity::class.java), phone)
        follow(MpinActivity::class.java)
        assertTrue(prefs.isLogin)
        assertEquals("4826", prefs.userPin)
        assertEquals("New User", prefs.name)
    }

    @Test
    fun otpResendsAndRefusesWrongCodeAndRegisteredPhone() {
        val phone = newPhone()
        // The sent code shows up only as an "OTP for <phone>" line on standard output, so
        // System.out is swapped for a buffer. The finally block puts it back even if an assertion
        // fails.
        val out = System.out
        val sms = ByteArrayOutputStream()
        System.setOut(PrintStream(sms, true))
        val otp = try {
            val otp = Host.start(Intent(app, OTPVerifyActivity::class.java).putExtra("number", phone).putExtra("type", "register"))
            assertTrue(phone in Host.texts(otp))
            Host.waitFor { sms.toString().contains("OTP for $phone") }
            click(otp, R.id.btn_resend)
            // Splitting on the marker gives 3 pieces only once it has occurred twice: the first
            // send when the screen opened, plus the resend.
            Host.waitFor { sms.toString().split("OTP for $phone").size == 3 }
            otp
        } finally {
            System.setOut(out)
        }
        val code = Host.backend.lastOtp(phone)!!
        // Picks whichever of 1000 and 1001 differs from the issued code, so the entry is always
        // wrong.
        type(otp, R.id.pinView, if (code == "1000") "1001" else "1000")
        click(otp, R.id.btn_continue)
        shows(otp, "Invalid OTP")
        // After a wrong code the screen closes by itself with RESULT_CANCELED.
        Host.waitFor { otp.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(otp).resultCode)

        // A registered phone gets no sign-up code: the message shows, then the screen closes.
        val taken = newPhone()
        Host.backend.createAccount("Taken", taken, "x", "1111")
        val refused = Host.start(Intent(app, OTPVerifyActivity::class.java).putExtra("number", taken).putExtra("type", "register"))
        shows(refused, "This phone number is already registered")
        // Gives the screen 2000 ms to close after showing the message.
        Host.run(2000)
        assertTrue(refused.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).resultCode)
    }

    @Test
    fun forgotPasswordThroughOtpSetsNewPassword() {
        val phone = newPhone()
        Host.backend.createAccount("Forgetful", phone, "oldpass", "1470")
        val login = loginScreen()
        click(login, R.id.txt_forgot_password)
        val a = follow(ForgotPasswordActivity::class.java)
        type(a, R.id.edt_phone, phone)
        click(a, R.id.btn_continue)
        passOtp(a, phone, "forgot")
        val reset = follow(ResetPasswordActivity::class.java)
        type(reset, R.id.edt_new_password, "newpass")
        // A mismatched confirmation ("newpas") is refused on the screen first. After the reset,
        // the old password must stop working.
        type(reset, R.id.edt_new_confirm_password, "newpas")
        click(reset, R.id.btn_submit)
        shows(reset, "New Password and Confirm Password are not same")
        type(reset, R.id.edt_new_confirm_password, "newpass")
        click(reset, R.id.btn_submit)
        // A successful reset leads back to LoginActivity.
        val again = follow(LoginActivity::class.java)
        login(again, phone, "oldpass")
        shows(again, "Invalid phone number or password")
        login(again, phone, "newpass")
        follow(MpinActivity::class.java)
    }

    @Test
    fun mpinKeypadEntersPinAndOpensMain() {
        prefs.apply { isLogin = true; auth = Host.backend.createAccount("Pin User", newPhone(), "p", "3690"); userPin = "3690" }
        Host.launch()
        Host.run(2000)
        val a = follow(MpinActivity::class.java)
        val pin = a.findViewById<EditText>(R.id.pin_entry_edit)
        // Keys 3, 6, 1 and then delete leave "36". Two 1s make "3611", which is not the stored
        // 3690, so the pin is refused and nothing starts. Two deletes go back to "36", then 9 and
        // 0 give "3690", which starts MainActivity and finishes the MPIN screen.
        for (id in listOf(R.id.three, R.id.six, R.id.one)) click(a, id)
        click(a, R.id.deleteButton)
        assertEquals("36", pin.text.toString())
        click(a, R.id.one); click(a, R.id.one)
        shows(a, "Please Enter Valid Pin")
        assertEquals(null, Host.next())
        repeat(2) { click(a, R.id.deleteButton) }
        click(a, R.id.nine); click(a, R.id.zero)
        assertEquals(MainActivity::class.java.name, Host.next()!!.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun mpinShowsMaintenanceDialog() {
        prefs.apply { isLogin = true; auth = Host.backend.createAccount("Pin User", newPhone(), "p", "3690"); userPin = "3690" }
        // Maintenance is a backend-wide switch, so it is turned off in finally for the tests that
        // follow.
        Host.backend.setMaintenance(true)
        try {
            val a = Host.start(Intent(app, MpinActivity::class.java))
            val d = dialog()
            assertEquals("The app is under maintenance. Please come back later.", d.message())
            ok(d)
            // Confirming the maintenance dialog closes the MPIN screen.
            assertTrue(a.isFinishing)
        } finally {
            Host.backend.setMaintenance(false)
        }
    }

    @Test
    fun changePasswordFromDrawer() {
        val phone = newPhone()
        val main = mainScreen(phone, "first1")
        drawer(main, R.id.nav_change_password)
        val a = follow(ChangePasswordActivity::class.java)
        type(a, R.id.edt_password, "wrong")
        type(a, R.id.edt_new_password, "second2")
        type(a, R.id.edt_new_confirm_password, "second2")
        // The server refuses the old password "wrong". The new-password fields keep their text, so
        // only the old one is retyped.
        click(a, R.id.btn_update)
        shows(a, "Old password is incorrect")
        type(a, R.id.edt_password, "first1")
        click(a, R.id.btn_update)
        shows(a, "Password changed successfully")
        // Login is started directly to prove the server now accepts only the new password.
        val login = Host.start(Intent(app, LoginActivity::class.java)) as LoginActivity
        login(login, phone, "first1")
        shows(login, "Invalid phone number or password")
        login(login, phone, "second2")
        follow(MpinActivity::class.java)
    }

    @Test
    fun expiredSessionAsksToLogInAgain() {
        // The backend refuses this token, so the MPIN screen's first request ends in the session
        // dialog.
        prefs.apply { isLogin = true; auth = "expired"; userPin = "1234" }
        Host.launch()
        Host.run(2000)
        follow(MpinActivity::class.java)
        val d = dialog()
        assertEquals(app.getString(R.string.msg_auth), d.message())
        ok(d)
        follow(LoginActivity::class.java)
        // Confirming the dialog clears the session: isLogin becomes false and auth an empty
        // string.
        assertFalse(prefs.isLogin)
        assertEquals("", prefs.auth)
    }

    @Test
    fun logoutFromDrawer() {
        val main = mainScreen(newPhone(), "pw1")
        // Logout asks first. Only the positive button clears isLogin, finishes MainActivity and
        // opens Login.
        drawer(main, R.id.nav_logout)
        val d = dialog()
        assertEquals(app.getString(R.string.msg_logout), d.message())
        ok(d)
        assertFalse(prefs.isLogin)
        assertTrue(main.isFinishing)
        follow(LoginActivity::class.java)
    }

    @Test
    fun accountScreensShowServerErrorWhenEndpointsAnswerErrorStatus() {
        // Each outage() block makes the named route answer an error status (the one given, or
        // outage's default) for the block's duration. It then checks that the screen using that
        // route shows internal_server_msg.
        val msg = app.getString(R.string.internal_server_msg)
        val phone = newPhone()
        Host.backend.createAccount("Error User", phone, "secret1", "1357")
        // Every screen is opened with the test phone as "number" and "forgot" as "type", the
        // extras the OTP screen reads.
        fun open(cls: Class<out Activity>) = Host.start(Intent(app, cls).putExtra("number", phone).putExtra("type", "forgot"))
        // All five of these screens ask the "setting" route as they open. MPIN asks "settings"
        // instead, so it gets its own block.
        outage("setting") {
            for (cls in listOf(LoginActivity::class.java, SignUpActivity::class.java, OTPVerifyActivity::class.java,
                    ForgotPasswordActivity::class.java, ResetPasswordActivity::class.java)) open(cls).says(msg)
        }
        outage("settings") { open(MpinActivity::class.java).says(msg) }
        outage("login", 401) {
            val a = open(LoginActivity::class.java) as LoginActivity
            login(a, phone, "wrong")
            a.says(msg)
        }
        outage("sendotp", 400) {
            val otp = open(OTPVerifyActivity::class.java)
            otp.says(msg)
            // A failed code send also closes the OTP screen.
            assertTrue(otp.isFinishing)
        }
        outage("verifyotp") {
            val otp = open(OTPVerifyActivity::class.java)
            settle()
            type(otp, R.id.pinView, "1234")
            click(otp, R.id.btn_continue)
            otp.says(msg)
        }
        outage("forgotPassword") {
            val reset = open(ResetPasswordActivity::class.java)
            settle()
            type(reset, R.id.edt_new_password, "newpass")
            type(reset, R.id.edt_new_confirm_password, "newpass")
            click(reset, R.id.btn_submit)
            reset.says(msg)
        }
        outage("changePassword", 422) {
            val a = open(ChangePasswordActivity::class.java)
            listOf(R.id.edt_password, R.id.edt_new_password, R.id.edt_new_confirm_password).forEach { type(a, it, "secret2") }
            click(a, R.id.btn_update)
            a.says(msg)
        }
        outage("register", 422) {
            val a = open(SignUpActivity::class.java)
            // signUp passes the OTP first, so the 422 comes from the final registration call and
            // shows on the sign-up screen.
            signUp(a, newPhone())
            a.says(msg)
        }
    }
}
