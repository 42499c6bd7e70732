// Stand-in for the SDK's account server: accounts, codes, tokens and orders in memory on 127.0.0.1.
package com.sdk.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import kotlin.random.Random

/**
 * Answers `{"code":0,"message":"ok","data":{...}}`; a refusal has another code and its reason.
 * Paths under /v1/auth and /v1/pay need a token it issued.
 */
class AccountServer private constructor(private val http: HttpServer) {
    private class Refused(val code: Int, message: String) : Exception(message)

    private class Product(val loginTypes: List<String>, val trashTime: Int, val guestShowBind: Boolean, val country: String,
                          val inviteRequired: Boolean, val evtTool: Map<String, Any>, val loginConfig: Map<String, Any>)

    private class Account(val uid: String, val openType: String, var name: String) {
        var email: String? = null
        var password: String? = null
        var deviceId: String? = null
        var role: Map<String, String>? = null
        var active = false
        var trashAt: Long? = null  // deleted from then on, unless it logs in before
        val binds = HashMap<String, Pair<String, String>>()  // open type to (open id, account name)
    }

    private class Order(val orderNo: String, val uid: String, val goodsId: String, var status: String,
                        val subject: String, val usdAmount: String, val currSymbol: String, val repayOf: String? = null)

    private val products = HashMap<String, Product>()
    private val accounts = LinkedHashMap<String, Account>()
    private val tokens = HashMap<String, String>()
    private val codes = HashMap<String, String>()
    private val invites = HashSet<String>()
    private val orders = LinkedHashMap<String, Order>()
    private var seq = 10000
    private var product: Product? = null  // the calling product, by the request's productCode

    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}"

    /** The server's time in ms; a test may move it on. */
    var clock: () -> Long = System::currentTimeMillis

    fun stop() = http.stop(0)

    @Synchronized
    fun addProduct(code: String, loginTypes: List<String> = listOf("1", "13", "6", "8"), trashTime: Int = 0,
                   guestShowBind: Boolean = false, country: String = "US", inviteRequired: Boolean = false,
                   evtTool: Map<String, Any> = emptyMap(), loginConfig: Map<String, Any> = emptyMap()) {
        products[code] = Product(loginTypes, trashTime, guestShowBind, country, inviteRequired, evtTool, loginConfig)
    }

    /** An email account; returns its uid. */
    @Synchronized
    fun addAccount(email: String, password: String): String = newAccount("13", email).also {
        it.email = email
        it.password = password
    }.uid

    /** The last code sent to this email. */
    @Synchronized
    fun lastCode(email: String): String? = codes[email]

    @Synchronized
    fun addInviteCode(code: String) {
        invites += code
    }

    /** A paid order of uid, e.g. for a single-game order finish. */
    @Synchronized
    fun addOrder(uid: String, orderNo: String, goodsId: String) {
        orders[orderNo] = Order(orderNo, uid, goodsId, "paid", goodsId, "0.99", "$")
    }

    /** A refunded order uid must pay again; its logins carry refundInfo until then. */
    @Synchronized
    fun addRefund(uid: String, orderNo: String, subject: String, currSymbol: String, usdAmount: String, goodsId: String) {
        orders[orderNo] = Order(orderNo, uid, goodsId, "refunded", subject, usdAmount, currSymbol)
    }

    @Synchronized
    fun orderStatus(orderNo: String): String? = orders[orderNo]?.status

    @Synchronized
    fun roleOf(uid: String): Map<String, String>? = accounts[uid]?.role

    @Synchronized
    fun hasAccount(uid: String): Boolean {
        purge()
        return uid in accounts
    }

    /** Deletes the accounts whose deletion time has come. */
    private fun purge() = accounts.values.removeAll { a -> a.trashAt?.let { it <= clock() } == true }

    @Synchronized
    fun isLoggedIn(token: String): Boolean = token in tokens

    private fun newAccount(openType: String, name: String): Account {
        val a = Account((++seq).toString(), openType, name)
        accounts[a.uid] = a
        return a
    }

    private fun userData(a: Account, token: String, isNew: Boolean): Map<String, Any?> {
        val binds = a.binds.mapNotNull { (type, b) -> BIND_KEYS[type]?.let { it to mapOf("isBind" to true, "otherAccountName" to b.second) } }
            .toMap().toMutableMap()
        a.email?.let { binds["bindEmail"] = mapOf("isBind" to true, "otherAccountName" to it) }
        return mapOf("uid" to a.uid, "displayUid" to a.uid, "username" to a.name, "token" to token, "openType" to a.openType,
            "isGuest" to isGuest(a), "isNewUser" to isNew, "bindInfo" to binds,
            "needInviteCode" to (product?.inviteRequired == true && !a.active))
    }

    /** A login reply with a new token, or with the caller's token when it stays logged in. */
    private fun login(a: Account, isNew: Boolean = false, token: String = UUID.randomUUID().toString()): Map<String, Any?> {
        tokens[token] = a.uid
        a.trashAt = null
        val refunds = orders.values.filter { it.uid == a.uid && it.status == "refunded" }
        return mapOf("authToken" to token, "userData" to userData(a, token, isNew),
            "refundInfo" to refunds.joinToString(",") { it.orderNo }.ifEmpty { null })
    }

    private fun isGuest(a: Account) = a.openType == "1" && a.email == null && a.binds.isEmpty()

    private fun checkCode(email: String?, code: String?) {
        if (email.isNullOrEmpty() || codes[email] == null || codes[email] != code) throw Refused(2004, "wrong code")
    }

    /** The provider's open type and account id of a third-party login or bind; the token stands in for a missing id. */
    private fun providerAccount(p: Map<String, String>): Pair<String, String> {
        val type = p["openType"] ?: ""
        val id = p["userOpenId"].takeUnless { it.isNullOrEmpty() || it == "null" } ?: p["access_token"]
        if (type.isEmpty() || id.isNullOrEmpty() || id == "null") throw Refused(2008, "missing account id")
        return type to id
    }

    private fun byEmail(email: String?) = accounts.values.firstOrNull { it.email != null && it.email == email }

    private fun route(path: String, p: Map<String, String>): Any? {
        if (path.startsWith("/v1/auth/") || path.startsWith("/v1/pay/")) return authed(path, p)
        return when (path) {
            "/v1/sdk/init" -> {
                val pr = product ?: throw Refused(1001, "unknown product")
                mapOf("loginTypes" to pr.loginTypes, "productConfig" to mapOf("trashTime" to pr.trashTime,
                    "guestShowBind" to pr.guestShowBind, "evtTool" to pr.evtTool) + pr.loginConfig,
                    "agreementUrl" to "$baseUrl/agreement", "privacyUrl" to "$baseUrl/privacy", "serviceUrl" to "$baseUrl/service",
                    "thirdServiceUrl" to "$baseUrl/thirdService", "countryInfo" to mapOf("countryCode" to pr.country))
            }
            "/v1/user/guestLogin" -> {
                val device = p["deviceId"].takeUnless { it.isNullOrEmpty() } ?: throw Refused(2000, "missing device id")
                val old = accounts.values.firstOrNull { it.deviceId == device && it.openType == "1" }
                login(old ?: newAccount("1", "Guest").also { it.name = "Guest" + it.uid; it.deviceId = device }, old == null)
            }
            "/v1/user/mailLogin" -> {
                val a = byEmail(p["email"]) ?: throw Refused(2001, "account not found")
                if (a.password != p["password"]) throw Refused(2002, "wrong password")
                login(a)
            }
            "/v1/user/tokenLogin" -> login(accounts[tokens[p["authToken"]]] ?: throw Refused(1002, "invalid token"), token = p["authToken"]!!)
            "/v1/user/sendMailCode" -> {
                val email = p["email"] ?: ""
                if (!Regex("[^@\\s]+@[^@\\s]+").matches(email)) throw Refused(2003, "invalid email")
                codes[email] = (100000 + Random.nextInt(900000)).toString()
                null
            }
            "/v1/user/ckMailCode" -> checkCode(p["email"], p["code"]).let { null }
            "/v1/user/submitMailCode", "/v1/user/resetPassword" -> {
                val email = p["email"]!!
                val me = accounts[tokens[p["token"]]]
                // The guest's bind screen collects no code and sends "000000".
                val own = byEmail(email)
                val codeless = p["code"] == "000000" && codes[email] == null && me != null && isGuest(me)
                if (codeless && own != null) throw Refused(2010, "email already used")
                if (!codeless) checkCode(email, p["code"])
                val pw = p["password"].takeUnless { it.isNullOrEmpty() } ?: throw Refused(2007, "empty password")
                if (path.endsWith("resetPassword")) {
                    (own ?: throw Refused(2001, "account not found")).password = pw
                    return null
                }
                when {
                    own != null -> login(own.also { it.password = pw })
                    me != null && me.email == null -> login(me.also { it.email = email; it.password = pw }, token = p["token"]!!)
                    else -> login(newAccount("13", email).also { it.email = email; it.password = pw }, true)
                }
            }
            "/v1/user/userLoginByOtherSdk" -> {
                val (type, id) = providerAccount(p)
                val old = accounts.values.firstOrNull { it.binds[type]?.first == id }
                login(old ?: newAccount(type, p["otherAccountName"].takeUnless { it.isNullOrEmpty() } ?: "User$id")
                    .also { it.binds[type] = id to it.name }, old == null)
            }
            "/agreement", "/privacy", "/thirdService", "/service" -> null
            else -> throw Refused(404, "no such path")
        }
    }

    private fun authed(path: String, p: Map<String, String>): Any? {
        val token = p["token"] ?: ""
        val me = accounts[tokens[token]] ?: throw Refused(1002, "invalid token")
        if (!p["uid"].isNullOrEmpty() && p["uid"] != me.uid) throw Refused(1003, "uid mismatch")
        fun myOrder(no: String?) = orders[no]?.takeIf { it.uid == me.uid } ?: throw Refused(3001, "order not found")
        return when (path) {
            "/v1/auth/userBindOtherSdk" -> {
                val (type, id) = providerAccount(p)
                if (accounts.values.any { it !== me && it.binds[type]?.first == id }) throw Refused(2005, "already bound to another account")
                me.binds[type] = id to (p["otherAccountName"] ?: "")
                login(me, token = token)
            }
            "/v1/auth/reBindMail" -> {
                if (me.email == null || me.email != p["email"]) throw Refused(2009, "email mismatch")
                checkCode(p["email"], p["code"])
                checkCode(p["newEmail"], p["newCode"])
                if (byEmail(p["newEmail"]) != null) throw Refused(2010, "email already used")
                me.email = p["newEmail"]
                login(me, token = token)
            }
            "/v1/auth/activePlayer" -> if (invites.remove(p["activeCode"])) { me.active = true; null } else throw Refused(2006, "invalid invite code")
            "/v1/auth/updateRoleInfo" -> {
                me.role = p.filterKeys { it.startsWith("role") || it.startsWith("server") || it == "vipLevel" }
                null
            }
            "/v1/auth/logout" -> tokens.remove(token).let { null }
            "/v1/auth/deleteAccount" -> {
                val days = product?.trashTime ?: 0
                if (days > 0) me.trashAt = clock() + days * 86_400_000L else accounts.remove(me.uid)
                tokens.values.removeAll { it == me.uid }
                null
            }
            "/v1/pay/createOrder" -> {
                val goods = p["goodsId"].takeUnless { it.isNullOrEmpty() } ?: throw Refused(3002, "missing goods id")
                val o = Order("SO" + (++seq), me.uid, goods, "created", p["orderSubject"] ?: goods, p["amount"] ?: "0", "$")
                orders[o.orderNo] = o
                mapOf("orderId" to o.orderNo)
            }
            "/v1/pay/verifyPurchase" -> {
                val o = myOrder(p["orderId"])
                if (o.goodsId != p["productId"]) throw Refused(3003, "product mismatch")
                if (p["purchaseToken"].isNullOrEmpty() || o.status != "created") throw Refused(3004, "purchase not valid")
                o.status = "paid"
                o.repayOf?.let { orders[it]?.status = "repaid" }
                mapOf("orderId" to o.orderNo, "status" to o.status)
            }
            "/v1/pay/refundOrders" -> mapOf("list" to orders.values.filter { it.uid == me.uid && it.status == "refunded" }.map {
                mapOf("orderNo" to it.orderNo, "orderSubject" to it.subject, "currSymbol" to it.currSymbol,
                    "usdAmount" to it.usdAmount, "orderGoodsId" to it.goodsId)
            })
            "/v1/pay/repayOrder" -> {
                val r = myOrder(p["orderNo"]).takeIf { it.status == "refunded" } ?: throw Refused(3005, "order not refunded")
                val o = Order("SO" + (++seq), me.uid, r.goodsId, "created", r.subject, r.usdAmount, r.currSymbol, r.orderNo)
                orders[o.orderNo] = o
                mapOf("orderId" to o.orderNo, "goodsId" to o.goodsId)
            }
            "/v1/pay/singleGameOrderFinish" -> {
                val o = myOrder(p["orderNo"])
                if (o.status != "paid") throw Refused(3006, "order not paid")
                o.status = "finished"
                null
            }
            else -> throw Refused(404, "no such path")
        }
    }

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8).ifEmpty { ex.requestURI.rawQuery ?: "" }
        val p = text.split("&").filter { "=" in it }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val path = ex.requestURI.path
        product = products[p["productCode"]]
        purge()
        val (status, reply) = try {
            val data = route(path, p)
            if (path.startsWith("/v1/")) 200 to GSON.toJson(mapOf("code" to 0, "message" to "ok", "data" to (data ?: emptyMap<String, Any>())))
            else 200 to "<html><body><h1>${path.substring(1)}</h1></body></html>"
        } catch (e: Exception) {
            val code = (e as? Refused)?.code ?: 1000
            (if (code == 404) 404 else 200) to GSON.toJson(mapOf("code" to code, "message" to (e.message ?: "bad request")))
        }
        val bytes = reply.toByteArray()
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        private val GSON = Gson()

        /** Reply entries of bindInfo by open type. */
        private val BIND_KEYS = mapOf("6" to "bindFB", "8" to "bindGoogle", "9" to "bindNaver", "10" to "bindTwitter",
            "11" to "bindLine", "14" to "bindVK", "17" to "bindPlay", "20" to "bdPPID", "21" to "bdTapTap",
            "22" to "signApple", "27" to "bdTiktok")

        @JvmStatic
        fun start(): AccountServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val server = AccountServer(http)
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }
    }
}
