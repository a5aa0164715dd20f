// Stand-in for the app's backend server (the real one cannot be had), for runs and tests: a plain
// in-memory HTTP server on 127.0.0.1 that answers every endpoint of api/ApiInterface in the JSON
// shapes of responce/, computed from the requests it gets. Settings, markets, rates, texts and
// banner colours come from the class path resource /backend-data.json; OTPs are printed to stdout
// in place of the SMS.
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random

class BackendStub private constructor(private val data: JsonObject) {

    private class Account(val id: Int, var name: String, val phone: String, var password: String, var mpin: String) {
        var balance = 0
        var active = true
        var betting = "yes"
        var transfer = "yes"
        var deviceToken = ""
        var deviceId = ""
        var bank: Map<String, String> = emptyMap()
        var paytm: String? = null
        var gpay: String? = null
        var phonepe: String? = null
        val createdAt: LocalDateTime = LocalDateTime.now()
    }

    private class Tx(val id: Int, val userId: Int, val amount: Int, val credit: Boolean, val note: String,
                     val transferNote: String?, val at: LocalDateTime)

    private class Market(val id: Int, val name: String, val hindi: String, val open: Int, val close: Int)
    private class Rate(val bid: Int, val win: Int)
    private class Result(var open: String?, var close: String?)
    private class Otp(val code: String, val at: LocalDateTime)
    private class Req(val form: Map<String, String>, val user: Account?, val authHeader: String?) {
        fun need(k: String): String = form[k]?.takeIf { it.isNotBlank() } ?: refuse("Please enter $k")
        fun int(k: String): Int = need(k).trim().toIntOrNull() ?: refuse("Invalid $k")
        fun amount(): Int = need("amount").trim().toIntOrNull()?.takeIf { it > 0 } ?: refuse("Please enter a valid amount")
    }

    private class Route(val method: String, val auth: Boolean, val handle: (Req) -> Any)

    /** A refusal answered as HTTP 200 {error: true, message} (the app reads the body for any code but 401/500). */
    private class Refusal(message: String) : RuntimeException(message)

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val root get() = "http://127.0.0.1:${server.address.port}/"

    /** The base URL the app's Retrofit client uses, e.g. "http://127.0.0.1:40123/api/". */
    val baseUrl: String get() = root + "api/"

    private val lock = Any()
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val chartDay = DateTimeFormatter.ofPattern("EEE dd-MM-yyyy", Locale.ENGLISH)
    private val settings: JsonObject = data.getAsJsonObject("settings").deepCopy()
    private val accounts = mutableListOf<Account>()
    private val tokens = HashMap<String, Account>()
    private val otps = HashMap<String, Otp>()
    private val lastOtps = HashMap<String, String>()
    private val txs = mutableListOf<Tx>()
    private val bids = mutableListOf<BidRec>()
    private val enquiries = mutableListOf<Map<String, String>>()
    private val fundRefs = HashSet<String>()
    private val results = HashMap<Pair<Int, LocalDate>, Result>()
    private val starResults = HashMap<Pair<Int, LocalDate>, String>()
    private val markets: List<Market>
    private val starMarkets: List<Market>
    private val rates = rateTable("rates")
    private val starRates = rateTable("starline_rates")
    private val banners: List<ByteArray> = data.getAsJsonArray("banners").map { solidPng(it.asString) }

    init {
        // Market times: offsets from now, fitted into today (see placeTimes).
        val now = LocalTime.now().let { it.hour * 60 + it.minute }
        val main = data.getAsJsonArray("markets").map { it.asJsonObject }
        val star = data.getAsJsonArray("starline_markets").map { it.asJsonObject }
        val offsets = main.flatMap { listOf(it.int("open_in_minutes"), it.int("close_in_minutes")) } +
            star.map { it.int("open_in_minutes") }
        val t = placeTimes(now, offsets)
        markets = main.mapIndexed { i, o -> Market(o.int("id"), o.str("name"), o.str("name_hindi"), t[2 * i], t[2 * i + 1]) }
        starMarkets = star.mapIndexed { i, o ->
            val m = t[2 * main.size + i]
            Market(o.int("id"), o.str("name"), o.str("name_hindi"), m, m)
        }
        // Today's results of the sessions already past; earlier days are made on demand.
        val today = LocalDate.now()
        for (m in markets) {
            if (m.open <= now) results[m.id to today] =
                Result(drawPana(m.id, today, 0), if (m.close <= now) drawPana(m.id, today, 1) else null)
        }
        for (m in starMarkets) if (m.open <= now) starResults[m.id to today] = drawPana(m.id, today, 0)
        for (a in data.getAsJsonArray("accounts").map { it.asJsonObject }) {
            newAccount(a.str("name"), a.str("phone"), a.str("password"), a.str("mpin"), a.int("balance")).apply {
                active = a.get("active").asBoolean
                betting = a.str("betting")
                transfer = a.str("transfer")
            }
        }
        server.createContext("/") { ex ->
            synchronized(gate) { while (held) (gate as Object).wait() }
            synchronized(lock) { serve(ex) }
            answered.incrementAndGet()
        }
    }

    // ---------------------------------------------------------------- controls for runs and tests

    fun stop() = server.stop(0)

    private val gate = Any()
    private val answered = AtomicInteger()

    /** How many requests have been answered so far. */
    fun answered() = answered.get()
    private var held = false

    /** While held, requests wait for their answers (the host lets the network answer only while it runs the device). */
    fun hold(on: Boolean) = synchronized(gate) { held = on; (gate as Object).notifyAll() }

    private val outages = HashMap<String, Int>()

    /** Answers the endpoint [route] (e.g. "dashboard") with HTTP [code] and an error body, as a server that has lost or moved it does; null: as usual again. */
    fun setOutage(route: String, code: Int?) = synchronized(lock) { if (code == null) outages.remove(route) else outages[route] = code }

    fun setMaintenance(on: Boolean) = synchronized(lock) { settings.addProperty("is_maintainence", if (on) 1 else 0) }

    /** The last OTP sent to [phone], or null. */
    fun lastOtp(phone: String): String? = synchronized(lock) { lastOtps[phone.trim()] }

    /** Creates an active account and returns a login token for it ("Bearer <token>" is its header). */
    fun createAccount(name: String, phone: String, password: String, mpin: String, balance: Int = 0): String =
        synchronized(lock) {
            if (find(phone) != null) throw IllegalArgumentException("phone $phone already registered")
            newToken(newAccount(name, phone, password, mpin, balance))
        }

    /** An inactive account's login is refused with status "inactive" and its tokens get HTTP 401. */
    fun setActive(phone: String, active: Boolean) = synchronized(lock) { account(phone).active = active }

    fun balance(phone: String): Int = synchronized(lock) { account(phone).balance }

    /** Sets the "yes"/"no" betting and transfer flags that dashboard reports. */
    fun setFlags(phone: String, betting: Boolean? = null, transfer: Boolean? = null) = synchronized(lock) {
        val a = account(phone)
        betting?.let { a.betting = if (it) "yes" else "no" }
        transfer?.let { a.transfer = if (it) "yes" else "no" }
    }

    /** Sets the withdrawal hours ("HH:mm") that settings reports and withdrawRequest keeps. */
    fun setWithdrawalHours(open: String, close: String) = synchronized(lock) {
        settings.addProperty("withdrawal_open_time", open)
        settings.addProperty("withdrawal_close_time", close)
    }

    /** Declares today's result of market [gameId] (panas like "123"; null = not declared) and pays the wins. */
    fun setResult(gameId: Int, openPana: String?, closePana: String? = null) = synchronized(lock) {
        require(markets.any { it.id == gameId }) { "no market $gameId" }
        results[gameId to LocalDate.now()] = Result(openPana?.let(::checkedPana), closePana?.let(::checkedPana))
        settle()
    }

    /** Declares today's result of Star Line game [gameId] and pays the wins. */
    fun setStarlineResult(gameId: Int, pana: String) = synchronized(lock) {
        require(starMarkets.any { it.id == gameId }) { "no star line game $gameId" }
        starResults[gameId to LocalDate.now()] = checkedPana(pana)
        settle()
    }

    companion object {
        /** Loads /backend-data.json and starts the stub on a free loopback port. */
        @JvmStatic
        fun start(): BackendStub {
            val stream = BackendStub::class.java.getResourceAsStream("/backend-data.json")
                ?: error("backend-data.json is not on the class path")
            val data = InputStreamReader(stream, Charsets.UTF_8).use { Gson().fromJson(it, JsonObject::class.java) }
            return BackendStub(data).also { it.server.start() }
        }

        /** Runs the stub alone until the process is killed. */
        @JvmStatic
        fun main(args: Array<String>) {
            println("Backend stand-in listening at " + start().baseUrl)
            Thread.currentThread().join()
        }

        private fun refuse(message: String): Nothing = throw Refusal(message)
        private fun JsonObject.str(k: String): String = get(k).asString
        private fun JsonObject.int(k: String): Int = get(k).asInt
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private val routes: Map<String, Route> = mapOf(
        "register" to Route("POST", false, ::register),
        "login" to Route("POST", false, ::login),
        "sendotp" to Route("POST", false, ::sendOtp),
        "verifyotp" to Route("POST", false, ::verifyOtp),
        "forgotPassword" to Route("POST", false, ::forgotPassword),
        "changePassword" to Route("POST", true, ::changePassword),
        "dashboard" to Route("GET", true) { ok(userJson(it.user!!)) },
        "dashboardbypass" to Route("GET", false) { r -> ok(userJson(userOf(r.authHeader) ?: guest())) },
        "settings" to Route("GET", true) { ok(settings) },
        "setting" to Route("GET", false) { ok(settings) },
        "settingsmain" to Route("GET", false) { ok(settings) },
        "gameList" to Route("GET", true) { ok(markets.map(::marketJson)) },
        "gameListSecond" to Route("GET", false) { ok(markets.map(::marketJson)) },
        "starlineGameList" to Route("GET", true) { ok(starMarkets.map { starJson(it) }) },
        "gameDetails" to Route("POST", true) { r -> ok(detailJson(market(markets, r.int("game_id")))) },
        "starlineGameDetails" to Route("POST", true) { r -> ok(detailJson(market(starMarkets, r.int("game_id")))) },
        "gameType" to Route("GET", true) { ok(typesJson(GAME_TYPES)) },
        "starlineGameType" to Route("GET", true) { ok(typesJson(STARLINE_TYPES)) },
        "gameRate" to Route("GET", true) { ok(rateJson("rates")) },
        "starlineGameRate" to Route("GET", true) { ok(rateJson("starline_rates")) },
        "singleDigit" to Route("GET", true) { numbers((0..9).toList()) },
        "jodiDigit" to Route("GET", true) { numbers((0..99).toList()) },
        "singlePana" to Route("GET", true) { numbers(panas(3).map { it.toInt() }) },
        "doublePana" to Route("GET", true) { numbers(panas(2).map { it.toInt() }) },
        "triplePana" to Route("GET", true) { numbers(panas(1).map { it.toInt() }) },
        "halfSangam" to Route("GET", true) { sangam((0..9).toList(), ALL_PANAS.map { it.toInt() }) },
        "fullSangam" to Route("GET", true) { sangam(ALL_PANAS.map { it.toInt() }, ALL_PANAS.map { it.toInt() }) },
        "createBid" to Route("POST", true) { createBid(it, false) },
        "starlineCreateBid" to Route("POST", true) { createBid(it, true) },
        "bidHistory" to Route("POST", true) { bidHistory(it, false, false) },
        "starlineBidHistory" to Route("POST", true) { bidHistory(it, true, false) },
        "winHistory" to Route("POST", true) { bidHistory(it, false, true) },
        "starlineWinHistory" to Route("POST", true) { bidHistory(it, true, true) },
        "resultChart" to Route("POST", true, ::resultChart),
        "starlineResultChart" to Route("GET", true) { starlineChart() },
        "walletHistory" to Route("GET", true) { r ->
            ok(mapOf("data" to txs.filter { it.userId == r.user!!.id }.reversed().map(::txJson)))
        },
        "addFund" to Route("POST", true, ::addFund),
        "withdrawRequest" to Route("POST", true, ::withdraw),
        "transfer" to Route("POST", true, ::transfer),
        "WalletsNumber" to Route("POST", true, ::walletNumber),
        "updateBankDetails" to Route("POST", true, ::updateBank),
        "userInquiry" to Route("POST", true, ::inquiry),
        "slideBanner" to Route("GET", true) {
            ok(banners.indices.map { i ->
                linkedMapOf("id" to i + 1, "image" to "${root}images/banner${i + 1}.png", "image_order" to "${i + 1}",
                    "status" to "1", "created_at" to settings.str("created_at"), "updated_at" to settings.str("updated_at"))
            })
        },
        "howtoPlay" to Route("GET", true) { ok(data.getAsJsonObject("how_to_play")) },
    )

    private fun serve(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            if (path.startsWith("/images/banner") && path.endsWith(".png")) {
                val png = path.removePrefix("/images/banner").removeSuffix(".png").toIntOrNull()
                    ?.let { banners.getOrNull(it - 1) } ?: return send(ex, 404, err("Not found"))
                return send(ex, 200, png, "image/png")
            }
            val route = routes[path.removePrefix("/api/")].takeIf { path.startsWith("/api/") }
                ?: return send(ex, 404, err("Not found"))
            outages[path.removePrefix("/api/")]?.let { return send(ex, it, err("Unavailable")) }
            if (ex.requestMethod != route.method) return send(ex, 405, err("Method not allowed"))
            val header = ex.requestHeaders.getFirst("Authorization")
            val user = userOf(header)
            if (route.auth && user == null) return send(ex, 401, err("Unauthenticated."))
            val body = String(ex.requestBody.readBytes(), Charsets.UTF_8)
            val form = (listOfNotNull(ex.requestURI.rawQuery, body.takeIf { route.method == "POST" }))
                .flatMap { it.split('&') }.filter { it.isNotEmpty() }
                .associate { kv -> kv.split('=', limit = 2).let { decode(it[0]) to decode(it.getOrElse(1) { "" }) } }
            settle()
            val answer = try {
                route.handle(Req(form, user, header))
            } catch (r: Refusal) {
                err(r.message!!)
            }
            send(ex, 200, answer)
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, err("Server error"))
        }
    }

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

    private fun send(ex: HttpExchange, code: Int, answer: Any) = send(ex, code,
        gson.toJson(answer).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun err(message: String) = linkedMapOf("error" to true, "message" to message, "data" to null)
    private fun ok(result: Any?, message: String = "Success") =
        linkedMapOf("error" to false, "message" to message, "data" to mapOf("result" to result))

    // ---------------------------------------------------------------- accounts

    private fun find(phone: String) = accounts.find { it.phone == phone.trim() }
    private fun account(phone: String) = find(phone) ?: throw IllegalArgumentException("no account $phone")
    private fun userOf(header: String?): Account? =
        header?.removePrefix("Bearer ")?.let { tokens[it.trim()] }?.takeIf { it.active }

    private fun newAccount(name: String, phone: String, password: String, mpin: String, balance: Int) =
        Account(accounts.size + 1, name, phone.trim(), password, mpin).also {
            accounts += it
            if (balance > 0) move(it, balance, true, "Opening balance")
        }

    private fun newToken(a: Account): String =
        ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }.also { tokens[it] = a }

    private fun guest() = Account(0, "Guest", "", "", "").apply { betting = "no"; transfer = "no" }

    private fun userJson(a: Account, token: String? = null): Map<String, Any?> = linkedMapOf(
        "id" to a.id, "name" to a.name, "username" to a.name, "email" to null, "phone_number" to a.phone,
        "security_pin" to a.mpin, "available_balance" to a.balance.toString(), "betting" to a.betting,
        "transfer" to a.transfer, "status" to if (a.active) "active" else "inactive", "role" to "user",
        "profile_picture" to "", "account_holder_name" to a.bank["account_holder_name"],
        "account_number" to a.bank["account_number"], "ifsc_code" to a.bank["ifsc_code"],
        "bank_name" to a.bank["bank_name"], "branch_address" to a.bank["branch_address"],
        "paytm_number" to a.paytm, "googlepay_number" to a.gpay, "phonepay_number" to a.phonepe,
        "address_lane1" to null, "address_lane2" to null, "area" to null, "district_name" to null,
        "flat_number" to null, "pin_code" to null, "state" to null, "email_verified_at" to null,
        "device_id" to a.deviceId, "device_token" to a.deviceToken, "created_at" to stamp.format(a.createdAt),
        "updated_at" to stamp.format(a.createdAt), "deleted_at" to null,
    ).also { m -> if (token != null) { m["token"] = token; m["login_msg"] = data.str("login_msg") } }

    private fun loginAnswer(a: Account, message: String): Any =
        linkedMapOf("error" to false, "message" to if (a.active) message else "User Inactive,please contact admin.",
            "data" to mapOf("userDetails" to userJson(a, if (a.active) newToken(a) else "")))

    private fun phoneOf(r: Req, key: String = "phone_number") =
        r.need(key).trim().takeIf { it.length >= 10 } ?: refuse("Please enter a valid phone number")

    private fun register(r: Req): Any {
        val name = r.need("username").trim()
        val phone = phoneOf(r)
        val password = r.need("password")
        val mpin = r.need("mpin").takeIf { it.length == 4 && it.all(Char::isDigit) } ?: refuse("M-Pin must be 4 digits")
        if (find(phone) != null) refuse("This phone number is already registered")
        val a = newAccount(name, phone, password, mpin, settings.get("welcome_bonus").asInt)
        val defaults = data.getAsJsonObject("new_account")
        a.betting = defaults.str("betting"); a.transfer = defaults.str("transfer")
        a.deviceToken = r.form["device_token"].orEmpty(); a.deviceId = r.form["device_id"].orEmpty()
        return loginAnswer(a, "Registered successfully")
    }

    private fun login(r: Req): Any {
        val a = find(r.need("phone_number"))?.takeIf { it.password == r.need("password") }
            ?: refuse("Invalid phone number or password")
        a.deviceToken = r.form["device_token"].orEmpty(); a.deviceId = r.form["device_id"].orEmpty()
        return loginAnswer(a, "Logged in successfully")
    }

    /** type "register" (or "signup"): a new phone; type "forgot" (or "forgot_password"): a registered one. */
    private fun sendOtp(r: Req): Any {
        val phone = phoneOf(r)
        when (r.need("type").trim().lowercase()) {
            "register", "signup" -> if (find(phone) != null) refuse("This phone number is already registered")
            "forgot", "forgot_password" -> if (find(phone) == null) refuse("No account with this phone number")
            else -> refuse("Invalid OTP type")
        }
        val code = (1000 + random.nextInt(9000)).toString()
        otps[phone] = Otp(code, LocalDateTime.now())
        lastOtps[phone] = code
        println("OTP for $phone: $code")
        return message("OTP sent to $phone")
    }

    private fun verifyOtp(r: Req): Any {
        val phone = r.need("phone_number").trim()
        val otp = otps[phone]?.takeIf { it.at.isAfter(LocalDateTime.now().minusMinutes(10)) }
            ?: refuse("OTP expired or not sent, please resend")
        if (otp.code != r.need("otp_string").trim()) refuse("Invalid OTP")
        otps.remove(phone)
        return message("OTP verified")
    }

    private fun forgotPassword(r: Req): Any {
        val a = find(r.need("phone_number")) ?: refuse("No account with this phone number")
        a.password = r.need("new_password")
        return message("Password changed successfully")
    }

    private fun changePassword(r: Req): Any {
        val a = r.user!!
        if (a.password != r.need("old_password")) refuse("Old password is incorrect")
        a.password = r.need("new_password")
        return message("Password changed successfully")
    }

    private fun message(text: String) = linkedMapOf<String, Any?>("error" to false, "message" to text)

    private fun updateBank(r: Req): Any {
        r.user!!.bank = listOf("account_holder_name", "account_number", "ifsc_code", "bank_name", "branch_address")
            .associateWith { r.need(it).trim() }
        return message("Bank details updated")
    }

    /** wallet_type as UPIFragment sends its index: "1" Paytm, "2" Google Pay, else PhonePe. */
    private fun walletNumber(r: Req): Any {
        val a = r.user!!
        val number = phoneOf(r)
        val name = when (r.need("wallet_type").trim()) {
            "1" -> "Paytm".also { a.paytm = number }
            "2" -> "Google Pay".also { a.gpay = number }
            else -> "PhonePe".also { a.phonepe = number }
        }
        return ok(userJson(a), "$name number updated")
    }

    private fun inquiry(r: Req): Any {
        enquiries += listOf("name", "email", "phone_number", "msg").associateWith { r.need(it).trim() } +
            ("user_id" to r.user!!.id.toString())
        return message("Your enquiry has been sent")
    }

    // ---------------------------------------------------------------- wallet

    private fun move(a: Account, amount: Int, credit: Boolean, note: String, transferNote: String? = null): Tx {
        a.balance += if (credit) amount else -amount
        return Tx(txs.size + 1, a.id, amount, credit, note, transferNote, LocalDateTime.now()).also { txs += it }
    }

    private fun txJson(t: Tx) = linkedMapOf(
        "id" to t.id, "user_id" to t.userId, "admin_id" to null, "amount" to t.amount.toString(),
        "type" to if (t.credit) "credit" else "debit", "transaction_note" to t.note, "transfer_note" to t.transferNote,
        "tx_req_number" to "TX%06d".format(t.id), "date" to stamp.format(t.at), "created_at" to stamp.format(t.at),
        "updated_at" to stamp.format(t.at)
    )

    private fun limits(amount: Int, key: String) {
        val min = settings.get("min_$key").asInt
        val max = settings.get("max_$key").asInt
        if (amount < min) refuse("Minimum amount should be $min or more")
        if (amount > max) refuse("Maximum amount should be $max")
    }

    /** payment_method as AddFundFragment sends it: 1 other UPI app, 2 Google Pay, 3 PhonePe. */
    private fun addFund(r: Req): Any {
        val ref = r.need("transaction_id").trim()
        val method = mapOf(1 to "UPI", 2 to "Google Pay", 3 to "PhonePe")[r.int("payment_method")] ?: refuse("Invalid payment method")
        val amount = r.amount()
        limits(amount, "deposit")
        if (!fundRefs.add(ref)) refuse("This payment was already added")
        move(r.user!!, amount, true, "Points added by $method", "Ref $ref")
        return message("$amount points added to your wallet")
    }

    /** payment_method as WithdrawFragment sends it: 1 Paytm, 2 Google Pay, 3 PhonePe, 4 bank. */
    private fun withdraw(r: Req): Any {
        val a = r.user!!
        val method = mapOf(1 to "Paytm", 2 to "Google Pay", 3 to "PhonePe", 4 to "Bank")[r.int("payment_method")]
            ?: refuse("Invalid payment method")
        val to = r.need("transfer_number").trim()
        val amount = r.amount()
        val now = LocalTime.now()
        if (!(now.isAfter(LocalTime.parse(settings.str("withdrawal_open_time"))) &&
                now.isBefore(LocalTime.parse(settings.str("withdrawal_close_time"))))) refuse("Withdrawal Timing is Over")
        limits(amount, "withdrawal")
        if (amount > a.balance) refuse("Not that much balance")
        move(a, amount, false, "Withdrawal to $method", to)
        return message("Withdrawal request of $amount points received")
    }

    private fun transfer(r: Req): Any {
        val a = r.user!!
        if (a.transfer != "yes") refuse("Transfer is not enabled for your account")
        val to = find(r.need("phone_number"))?.takeIf { it.active } ?: refuse("No account with this phone number")
        if (to === a) refuse("You cannot transfer points to yourself")
        val amount = r.amount()
        limits(amount, "transfer")
        if (amount > a.balance) refuse("Not that much balance")
        move(a, amount, false, "Transferred to ${to.phone}", to.name)
        move(to, amount, true, "Received from ${a.phone}", a.name)
        return message("$amount points transferred to ${to.name}")
    }

    // ---------------------------------------------------------------- markets, results, bids

    private fun rateTable(key: String) =
        data.getAsJsonArray(key).map { it.asJsonObject }.associate { it.str("type") to Rate(it.int("bid"), it.int("win")) }

    private fun rateJson(key: String) =
        data.getAsJsonArray(key).map { it.asJsonObject }.map { arrayOf(it.str("type"), "${it.int("bid")} : ${it.int("win")}") }

    private fun typesJson(types: List<String>) = types.mapIndexed { i, t ->
        linkedMapOf("id" to i + 1, "type" to t, "created_at" to settings.str("created_at"), "updated_at" to settings.str("updated_at"))
    }

    private fun numbers(list: List<Int>) = linkedMapOf("error" to false, "message" to "Success", "data" to linkedMapOf(
        "min_point" to settings.str("min_bid_amount"), "max_point" to settings.str("max_bid_amount"),
        "result" to list.map { mapOf("number" to it) }))

    private fun sangam(open: List<Int>, close: List<Int>) = numbers(emptyList()).also {
        @Suppress("UNCHECKED_CAST")
        (it["data"] as MutableMap<String, Any?>)["result"] =
            open.map { n -> mapOf("number" to n, "type" to "open") } + close.map { n -> mapOf("number" to n, "type" to "close") }
    }

    private fun market(list: List<Market>, id: Int) = list.find { it.id == id } ?: refuse("Game not found")

    /** Today at [minute] in the form MainListAdapter parses, e.g. "Mon Jan 01 10:00:00 GMT+0530 2024". */
    private fun todayAt(minute: Int): String =
        SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT'Z yyyy", Locale.ENGLISH).format(Date.from(
            LocalDate.now().atTime(minute / 60, minute % 60).atZone(ZoneId.systemDefault()).toInstant()))

    private fun marketJson(m: Market): Map<String, Any?> {
        val res = results[m.id to LocalDate.now()]
        val text = when {
            res?.open == null -> "***-**-***"
            res.close == null -> "${res.open}-${digitOf(res.open!!)}"
            else -> "${res.open}-${digitOf(res.open!!)}${digitOf(res.close!!)}-${res.close}"
        }
        return linkedMapOf("id" to m.id, "game_name" to m.name, "game_name_hindi" to m.hindi, "open_time" to hhmm(m.open),
            "close_time" to hhmm(m.close), "open_today" to "1", "open_next_time" to todayAt(m.close), "result" to text)
    }

    private fun starJson(m: Market) = marketJson(m).toMutableMap().also {
        it["result"] = starResults[m.id to LocalDate.now()]?.let { p -> "$p-${digitOf(p)}" } ?: "***-*"
    }

    private fun detailJson(m: Market) = linkedMapOf("id" to m.id, "game_name" to m.name, "game_name_hindi" to m.hindi,
        "open_time" to hhmm(m.open), "close_time" to hhmm(m.close))

    private fun checkedPana(p: String) = panaKey(p) ?: throw IllegalArgumentException("not a pana: $p")

    /** A past day's result, the same on every call; for today only what is declared. */
    private fun drawPana(id: Int, day: LocalDate, n: Int) =
        ALL_PANAS[Random(id * 1_000_003L + day.toEpochDay() * 7 + n).nextInt(ALL_PANAS.size)]

    private fun resultOn(m: Market, day: LocalDate): Result? = if (day.isBefore(LocalDate.now()))
        results.getOrPut(m.id to day) { Result(drawPana(m.id, day, 0), drawPana(m.id, day, 1)) } else results[m.id to day]

    private fun starResultOn(m: Market, day: LocalDate): String? = if (day.isBefore(LocalDate.now()))
        starResults.getOrPut(m.id to day) { drawPana(m.id, day, 0) } else starResults[m.id to day]

    private fun chartDays() = (data.get("chart_days").asInt - 1 downTo 0).map { LocalDate.now().minusDays(it.toLong()) }

    private fun resultChart(r: Req): Any {
        val m = market(markets, r.int("game_id"))
        return ok(chartDays().map { d ->
            val res = resultOn(m, d)
            val o = res?.open
            val c = res?.close
            linkedMapOf("date" to chartDay.format(d), "left" to (o ?: "***"),
                "center" to (o?.let { digitOf(it).toString() } ?: "*") + (c?.let { digitOf(it).toString() } ?: "*"),
                "right" to (c ?: "***"),
                "color" to if (o != null && c != null && digitOf(o) == digitOf(c)) "#D32F2F" else "#212121")
        })
    }

    private fun starlineChart(): Any = linkedMapOf(
        "error" to false, "message" to "Success",
        "game_list" to starMarkets.map { linkedMapOf("id" to it.id, "game_name" to it.name) },
        "data" to mapOf("result" to chartDays().map { d ->
            linkedMapOf("date" to d.toString(), "chart" to starMarkets.map { m ->
                val p = starResultOn(m, d)
                linkedMapOf("game_name" to m.name, "pana" to (p ?: "***"), "digit" to (p?.let { digitOf(it).toString() } ?: "*"))
            })
        }))

    private fun createBid(r: Req, star: Boolean): Any {
        val a = r.user!!
        if (a.betting != "yes" || settings.str("global_betting") != "yes") refuse("Betting is not enabled for your account")
        val m = market(if (star) starMarkets else markets, r.int("game_id"))
        val typeId = r.int("game_type_id")
        val type = (if (star) STARLINE_TYPES else GAME_TYPES).getOrNull(typeId - 1) ?: refuse("Game type not found")
        val list: JsonArray = try {
            gson.fromJson(r.need("bid_list"), JsonArray::class.java)!!
        } catch (e: Exception) {
            refuse("Invalid bid list")
        }
        if (list.size() == 0) refuse("Please add a bid")
        val min = settings.get("min_bid_amount").asInt
        val max = settings.get("max_bid_amount").asInt
        val now = LocalTime.now()
        val today = LocalDate.now()
        val made = list.map { el ->
            val o = el as? JsonObject ?: refuse("Invalid bid list")
            fun s(k: String) = o.get(k)?.takeUnless { it.isJsonNull }?.asString?.trim().orEmpty()
            val session = if (star) "open" else s("session")
            checkBid(type, session, s("open_digit"), s("close_digit"), s("open_pana"), s("close_pana"))?.let { refuse(it) }
            val points = s("points").toIntOrNull() ?: refuse("Please Enter Valid Points")
            if (points < min || points > max) refuse("Points must be between $min and $max")
            val deadline = if (star || session == "open" || type in BOTH_SESSIONS) m.open else m.close
            if (!now.isBefore(LocalTime.of(deadline / 60, deadline % 60))) refuse("Bids for ${m.name} ($session) are closed")
            listOf(session, s("open_digit"), s("close_digit"), s("open_pana"), s("close_pana"), points.toString())
        }
        val total = made.sumOf { it[5].toInt() }
        if (total > a.balance) refuse("Not that much balance")
        val tx = move(a, total, false, "Bid on ${m.name} - $type (${made.size})")
        for (b in made) bids += BidRec(bids.size + 1, a.id, star, m.id, m.name, typeId, type, b[0], b[1], b[2], b[3], b[4],
            b[5].toInt(), today, stamp.format(tx.at), tx.id)
        return message("Bid placed successfully")
    }

    /** Pays each undeclared bid once its results are declared. Runs before every request. */
    private fun settle() {
        for (b in bids.filter { !it.declared }) {
            val won = (if (b.starline) starResults[b.gameId to b.date]?.let { bidWins(b, it, null) }
            else results[b.gameId to b.date]?.let { bidWins(b, it.open, it.close) }) ?: continue
            b.declared = true
            if (won) {
                val rate = (if (b.starline) starRates else rates).getValue(b.type)
                b.won = true
                b.winAmount = b.points * rate.win / rate.bid
                move(accounts.first { it.id == b.userId }, b.winAmount, true, "Win on ${b.gameName} - ${b.type}")
            }
        }
    }

    /** Dates come as "yyyy-MM-dd" or "dd-MM-yyyy" (winHistory), unpadded after a date pick. */
    private fun day(s: String): LocalDate {
        val p = s.trim().split('-').map { it.toIntOrNull() ?: refuse("Invalid date $s") }
        if (p.size != 3) refuse("Invalid date $s")
        return try {
            if (p[0] > 31) LocalDate.of(p[0], p[1], p[2]) else LocalDate.of(p[2], p[1], p[0])
        } catch (e: Exception) {
            refuse("Invalid date $s")
        }
    }

    private fun bidHistory(r: Req, star: Boolean, winsOnly: Boolean): Any {
        val from = day(r.need("from_date"))
        val to = day(r.need("to_date"))
        return ok(mapOf("data" to bids.filter {
            it.userId == r.user!!.id && it.starline == star && !it.date.isBefore(from) && !it.date.isAfter(to) && (!winsOnly || it.won)
        }.reversed().map { b ->
            linkedMapOf("id" to b.id, "user_id" to b.userId, "game_id" to b.gameId, "game_name" to b.gameName,
                "game_type_id" to b.typeId, "type" to b.type, "session" to b.session, "open_digit" to b.openDigit,
                "close_digit" to b.closeDigit, "open_pana" to b.openPana, "close_pana" to b.closePana,
                "points" to b.points.toString(), "bid_date" to b.date.toString(), "created_at" to b.createdAt,
                "updated_at" to b.createdAt, "tx_id" to b.txId, "is_win" to if (b.won) "1" else "0",
                "result_declare" to if (b.declared) "1" else "0", "wining_amount" to b.winAmount.toString())
        }))
    }
}
