// Stand-in for the app's REST API (the real server is not reachable here): a small HTTP server
// on 127.0.0.1:38111 (the app's api_base_url) with its state in memory, answering the paths that
// ApiHelper declares in the JSON the app's deserializers read.
//
// Test API (package com.lansaren.server):
//   ApiServer.start()                          start once per JVM (later calls do nothing)
//   ApiServer.reset()                          forget all accounts, codes, history; seed the default cases again
//   ApiServer.createUser(email, points = 0)    an Account; its .token signs the app in
//   ApiServer.account(token) / .accounts       read state, e.g. ApiServer.account(t)!!.points
//   ApiServer.addCase(title, cost, rewards, minLevel = 1, cooldownSeconds = 0)
//       with Reward.item(name, ...), Reward.points(min, max), Reward.empty()
//   ApiServer.addPromoCode(code, points)       a code any user may enter once
//   ApiServer.products[sku] = points           what a verified purchase gives
//   ApiServer.apiVersion, ApiServer.random     the "api-version" header of /profile; the draw of opened cases
// Sign-in: POST auth/login takes any non-empty facebook_token, vk_token or steam_id and finds the
// account it was first used with; a new account needs an email (email_blank), not used by another (email_taken).
// Payment methods: GET payment_methods answers PaymentMethods.body(account) (helper "payment",
// PaymentMethods.kt beside this file). Purchases (products, one use per receipt) and watched ads
// (AD_POINTS a view) are answered here.
package com.lansaren.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Random
import java.util.UUID

class Reward(val type: String, val name: String = "", val image: String = "", val slot: String = "",
             val quality: String = "", val exterior: String? = null, val min: Int = 0, val max: Int = 0,
             val title: String = "", val description: String = "") {
    companion object {
        fun item(name: String, image: String = "skins/${name.lowercase().replace(' ', '_')}.png", slot: String = "Head",
                 quality: String = "classified", exterior: String? = null) =
            Reward("item", name, image, slot, quality, exterior, title = name)
        fun points(min: Int, max: Int) = Reward("points", min = min, max = max, title = "Points", description = "Points added to your balance")
        fun empty() = Reward("empty", title = "Empty", description = "Better luck next time")
    }
}

class Case(val id: Int, val title: String, val cost: Int, val rewards: List<Reward>, val minLevel: Int,
           val cooldownSeconds: Long, val description: String, val image: String)

class Account(val id: Int, var email: String?, var firstName: String, var lastName: String) {
    val token: String = UUID.randomUUID().toString()
    val referralCode = "INV%04d".format(id)
    val socialIds = mutableSetOf<String>()
    var points = 0
    var level = 1
    var experience = 0
    val maxExperience get() = level * 100
    var avatar = "avatars/default.png"
    var tradeUrl: String? = null
    var pushToken: String? = null
    var dailyClaimedAt: Long? = null
    var invitedBy: Account? = null
    val invited = mutableListOf<Account>()
    val usedCodes = mutableListOf<JsonObject>()
    val history = mutableListOf<JsonObject>()
    val openedAt = mutableMapOf<Int, Long>()
    var watchedAds = 0

    /** Seconds until the daily points can be claimed again, 0 when they can be claimed now. */
    fun dailyWait(): Long = dailyClaimedAt?.let { maxOf(0L, (it + DAY_MS - System.currentTimeMillis()) / 1000) } ?: 0L

    fun caseWait(case: Case): Long = openedAt[case.id]?.let {
        maxOf(0L, (it + case.cooldownSeconds * 1000 - System.currentTimeMillis() + 999) / 1000)
    } ?: 0L

    fun levelJson(changed: Int = 0, bonus: Int = 0) = JsonObject().apply {
        addProperty("value", level); addProperty("current_experience", experience)
        addProperty("max_experience", maxExperience); addProperty("experience_changed", changed)
        addProperty("bonus_points", bonus)
    }

    fun toJson() = JsonObject().apply {
        addProperty("id", id); addProperty("first_name", firstName); addProperty("last_name", lastName)
        addProperty("email", email); addProperty("points", points); addProperty("avatar", avatar)
        addProperty("trade_url", tradeUrl); addProperty("referral_code", referralCode)
        val wait = dailyWait()
        addProperty("daily_points", if (wait == 0L) ApiServer.DAILY_POINTS else 0)
        addProperty("daily_points_available_in", if (wait == 0L) null else wait)
        add("level", levelJson())
    }
}

private const val DAY_MS = 24 * 3600 * 1000L

private class ApiError(val status: Int, val type: String, override val message: String, val value: Int? = null) : Exception(message)

object ApiServer {
    const val PORT = 38111
    const val DAILY_POINTS = 10
    const val AD_POINTS = 5
    const val INVITE_POINTS = 50
    const val CASES_PAGE = 10
    const val HISTORY_PAGE = 20

    private var server: HttpServer? = null
    val accounts = mutableListOf<Account>()
    val cases = mutableListOf<Case>()
    val promoCodes = mutableMapOf<String, Int>()
    val products = mutableMapOf<String, Int>()
    private val usedReceipts = mutableSetOf<String>()
    private val winners = mutableListOf<JsonObject>()
    var apiVersion = 2
    var random = Random()

    @Synchronized
    fun start() {
        if (server != null) return
        reset()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0).apply {
            createContext("/") { exchange -> handle(exchange) }
            start()
        }
    }

    @Synchronized
    fun reset() {
        accounts.clear(); cases.clear(); promoCodes.clear(); products.clear(); usedReceipts.clear(); winners.clear()
        apiVersion = 2
        random = Random()
        products.putAll(mapOf("points_100" to 100, "points_500" to 500, "points_1200" to 1200))
        addCase("Starter case", 0, listOf(Reward.points(1, 10), Reward.empty()), cooldownSeconds = 24 * 3600)
        addCase("Bronze case", 50, listOf(Reward.item("Bandana"), Reward.points(20, 80), Reward.empty()))
        addCase("Silver case", 150, listOf(Reward.item("Tactical Helmet"), Reward.item("Desert Jacket"), Reward.points(50, 300)), minLevel = 2)
        addCase("Gold case", 500, listOf(Reward.item("Golden Pan", slot = "Melee", quality = "covert"), Reward.points(200, 1000)), minLevel = 3)
    }

    @Synchronized
    fun createUser(email: String?, points: Int = 0, firstName: String = email?.substringBefore('@') ?: "Player",
                   lastName: String = ""): Account =
        Account(accounts.size + 1, email, firstName, lastName).also { it.points = points; accounts.add(it) }

    @Synchronized
    fun account(token: String?): Account? = accounts.firstOrNull { it.token == token }

    @Synchronized
    fun addCase(title: String, cost: Int, rewards: List<Reward>, minLevel: Int = 1, cooldownSeconds: Long = 0,
                description: String = "Open it to win a skin or points"): Case =
        Case(cases.size + 1, title, cost, rewards, minLevel, cooldownSeconds, description,
            "cases/${title.lowercase().replace(' ', '_')}.png").also { cases.add(it) }

    @Synchronized
    fun addPromoCode(code: String, points: Int) {
        promoCodes[code.uppercase()] = points
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        var status = 200
        var body: String
        try {
            val params = parseForm(exchange.requestURI.rawQuery) + parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val path = exchange.requestURI.path.trim('/')
            val method = exchange.requestMethod
            body = if (method == "POST" && path == "auth/login") login(params).toString()
            else route(method, path, params, exchange).toString()
        } catch (e: ApiError) {
            status = e.status
            body = JsonObject().apply {
                add("errors", JsonObject().apply {
                    if (e.value == null) addProperty(e.type, e.message)
                    else add(e.type, JsonObject().apply { addProperty("message", e.message); addProperty("value", e.value) })
                })
            }.toString()
        }
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseForm(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun login(params: Map<String, String>): JsonObject {
        val social = listOf("facebook_token", "vk_token", "steam_id").firstOrNull { !params[it].isNullOrEmpty() }
            ?.let { "$it:${params[it]}" } ?: throw ApiError(422, "default", "Sign in with Facebook, VK or Steam")
        val email = params["email"]?.trim()?.takeIf { it.isNotEmpty() }
        val account = accounts.firstOrNull { social in it.socialIds } ?: run {
            if (email == null) throw ApiError(422, "email_blank", "Please enter your email")
            val owner = accounts.firstOrNull { it.email.equals(email, true) }
            if (owner != null && owner.socialIds.isNotEmpty()) throw ApiError(422, "email_taken", "This email is already taken")
            owner ?: createUser(email)
        }
        account.socialIds.add(social)
        if (account.email == null) account.email = email
        return JsonObject().apply { addProperty("access_token", account.token) }
    }

    private fun route(method: String, path: String, params: Map<String, String>, exchange: HttpExchange): Any {
        val user = account(exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer "))
            ?: throw ApiError(401, "default", "Please sign in again")
        val parts = path.split('/')
        return when {
            method == "POST" && path == "auth/logout" -> {
                if (params["push_token"] == user.pushToken) user.pushToken = null
                JsonObject()
            }
            method == "GET" && path == "profile" -> {
                exchange.responseHeaders.add("api-version", apiVersion.toString())
                user.toJson()
            }
            method == "POST" && path == "profile/avatar" -> {
                if (params["avatar"].isNullOrEmpty()) throw ApiError(422, "default", "No picture was sent")
                user.avatar = "avatars/${user.id}-${UUID.randomUUID()}.jpg"
                user.toJson()
            }
            method == "POST" && path == "profile/daily_points" -> {
                val wait = user.dailyWait()
                if (wait > 0) throw ApiError(422, "points_taken", "You have already claimed today's points", wait.toInt())
                user.dailyClaimedAt = System.currentTimeMillis()
                earn(user, DAILY_POINTS)
            }
            method == "PUT" && path == "profile/trade_url" -> {
                val url = params["trade_url"].orEmpty().trim()
                if (!Regex("https://steamcommunity\\.com/tradeoffer/new/\\?partner=\\d+&token=[\\w-]+").matches(url))
                    throw ApiError(422, "steam_trade_url", "This is not a valid Steam trade URL")
                user.tradeUrl = url
                JsonObject()
            }
            method == "POST" && path == "push" -> { user.pushToken = params["push_token"]; JsonObject() }
            method == "POST" && path == "codes" -> enterCode(user, params["code"].orEmpty().trim().uppercase())
            method == "GET" && path == "codes" -> JsonObject().apply { add("codes", array(user.usedCodes)) }
            method == "GET" && path == "invited_users" -> JsonObject().apply {
                add("users", array(user.invited.map {
                    JsonObject().apply {
                        addProperty("name", "${it.firstName} ${it.lastName}".trim()); addProperty("avatar", it.avatar)
                        addProperty("level", it.level); addProperty("points", INVITE_POINTS)
                    }
                }))
            }
            method == "GET" && path == "payment_methods" -> PaymentMethods.body(user)
            method == "POST" && path == "purchases" -> {
                val points = products[params["sku"]]
                val receipt = params["receipt"].orEmpty()
                if (points == null || receipt.isEmpty() || !usedReceipts.add(receipt))
                    throw ApiError(422, "default", "The purchase could not be verified")
                earn(user, points)
            }
            method == "POST" && path == "ads/watched" -> { user.watchedAds++; earn(user, AD_POINTS) }
            method == "GET" && path == "cases" -> page(cases.map { caseJson(user, it) }, params, CASES_PAGE)
            method == "GET" && path == "history" -> page(user.history, params, HISTORY_PAGE)
            method == "GET" && path == "winners" -> JsonObject().apply { add("winners", array(winners.take(10))) }
            parts.size >= 2 && parts[0] == "cases" -> {
                val case = cases.firstOrNull { it.id.toString() == parts[1] } ?: throw ApiError(404, "default", "This case does not exist")
                when {
                    method == "GET" && parts.size == 2 -> caseDetails(case)
                    method == "POST" && parts.size == 3 && parts[2] == "open" -> open(user, case)
                    else -> throw ApiError(404, "default", "Unknown request")
                }
            }
            else -> throw ApiError(404, "default", "Unknown request")
        }
    }

    private fun array(items: List<JsonObject>) = JsonArray().apply { items.forEach { add(it) } }

    private fun earn(user: Account, points: Int): JsonObject {
        user.points += points
        addHistory(user, JsonObject().apply { addProperty("type", "points"); addProperty("amount", points) })
        return JsonObject().apply { addProperty("points", points) }
    }

    private fun addHistory(user: Account, entry: JsonObject) {
        entry.addProperty("created_at", System.currentTimeMillis() / 1000)
        user.history.add(0, entry)
    }

    private fun page(all: List<JsonObject>, params: Map<String, String>, size: Int): JsonObject {
        val page = maxOf(1, params["page"]?.toIntOrNull() ?: 1)
        val items = all.drop((page - 1) * size).take(size)
        return JsonObject().apply {
            add("items", array(items))
            add("pagination", JsonObject().apply {
                addProperty("current_page", page)
                addProperty("next_page", if (all.size > page * size) page + 1 else null)
            })
        }
    }

    private fun image(path: String) = JsonObject().apply {
        addProperty("thumb_x3_url", path); addProperty("thumb_x4_url", path)
    }

    private fun caseJson(user: Account, case: Case) = JsonObject().apply {
        addProperty("id", case.id); addProperty("points", case.cost); addProperty("title", case.title)
        addProperty("description", case.description)
        addProperty("action_name", if (case.cost == 0) "Open for free" else "Open")
        addProperty("available_after", user.caseWait(case)); add("image", image(case.image))
    }

    private fun rewardJson(reward: Reward) = JsonObject().apply {
        addProperty("type", reward.type); addProperty("title", reward.title); addProperty("description", reward.description)
        when (reward.type) {
            "item" -> {
                addProperty("name", reward.name); addProperty("slot", reward.slot); addProperty("quality", reward.quality)
                addProperty("exterior", reward.exterior); add("image", image(reward.image))
            }
            "points" -> { addProperty("min_points", reward.min); addProperty("max_points", reward.max) }
        }
    }

    private fun caseDetails(case: Case) = JsonObject().apply {
        addProperty("id", case.id); addProperty("title", case.title); addProperty("points", case.cost)
        addProperty("action_name", if (case.cost == 0) "Open for free" else "Open for ${case.cost} points")
        add("image", image(case.image))
        add("rewards", JsonArray().apply {
            case.rewards.forEachIndexed { i, reward -> add(rewardJson(reward).apply { addProperty("id", i + 1) }) }
        })
    }

    private fun open(user: Account, case: Case): JsonObject {
        if (user.level < case.minLevel)
            throw ApiError(422, "low_level", "Reach level ${case.minLevel} to open this case", case.minLevel)
        val wait = user.caseWait(case)
        if (wait > 0) throw ApiError(422, "default", "This case opens again in ${wait / 3600}h ${wait % 3600 / 60}m")
        if (user.points < case.cost)
            throw ApiError(422, "no_points", "You need ${case.cost - user.points} more points to open this case", case.cost - user.points)
        user.points -= case.cost
        user.openedAt[case.id] = System.currentTimeMillis()
        val reward = case.rewards[random.nextInt(case.rewards.size)]
        val result = JsonObject().apply { addProperty("type", reward.type) }
        when (reward.type) {
            "item" -> {
                result.addProperty("id", case.rewards.indexOf(reward) + 1); result.addProperty("name", reward.name)
                result.addProperty("slot", reward.slot); result.addProperty("quality", reward.quality)
                result.addProperty("exterior", reward.exterior); result.addProperty("email", user.email)
                result.add("image", image(reward.image))
                addHistory(user, JsonObject().apply {
                    addProperty("type", "item"); addProperty("name", reward.name); add("image", image(reward.image))
                    addProperty("status", "check_email"); addProperty("status_text", "Sent to ${user.email}")
                })
                winners.add(0, JsonObject().apply { addProperty("name", user.firstName); add("image", image(reward.image)) })
            }
            "points" -> {
                val amount = reward.min + random.nextInt(reward.max - reward.min + 1)
                result.addProperty("amount", amount)
                user.points += amount
                addHistory(user, JsonObject().apply { addProperty("type", "points"); addProperty("amount", amount) })
            }
            else -> addHistory(user, JsonObject().apply { addProperty("type", "empty") })
        }
        val gained = 10 + case.cost / 10
        var bonus = 0
        user.experience += gained
        while (user.experience >= user.maxExperience) {
            user.experience -= user.maxExperience
            user.level++
            bonus += user.level * 10
        }
        user.points += bonus
        return JsonObject().apply {
            addProperty("points", user.points); add("level", user.levelJson(gained, bonus)); add("reward", result)
        }
    }

    private fun enterCode(user: Account, code: String): JsonObject {
        if (code.isEmpty()) throw ApiError(422, "default", "Please enter a code")
        if (user.usedCodes.any { it.get("code").asString == code }) throw ApiError(422, "points_taken", "You have already used this code")
        val promo = promoCodes[code]
        val inviter = accounts.firstOrNull { it.referralCode == code }
        val (title, points) = when {
            promo != null -> "Promo code" to promo
            inviter == null || inviter == user -> throw ApiError(422, "default", "This code does not exist")
            user.invitedBy != null -> throw ApiError(422, "points_taken", "You have already used an invite code")
            else -> {
                user.invitedBy = inviter
                inviter.invited.add(user)
                earn(inviter, INVITE_POINTS)
                "Invite code" to INVITE_POINTS
            }
        }
        user.usedCodes.add(0, JsonObject().apply {
            addProperty("title", title); addProperty("points", points); addProperty("code", code)
            addProperty("used_at", java.text.SimpleDateFormat("d MMM yyyy", java.util.Locale.US).format(java.util.Date()))
        })
        return earn(user, points)
    }
}
