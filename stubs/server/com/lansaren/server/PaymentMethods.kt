// Part of the REST API stand-in (see ApiServer.kt): the body of GET payment_methods, the ways to earn points that the
// app's PaymentMethodsDeserializer reads. Sections in list order, each with "type" (daily, video, offerwall, purchase,
// referral, invite, gift, info), "grouped" (listed as one row in place of its items), "available_after" (seconds of
// wait, shared by its items), texts, points and "items"; an item's "name" is its video network (unity, vungle),
// offerwall (offertoro, adgatemedia, fyber) or product id (one of ApiServer.products, priced by the billing stand-in).
package com.lansaren.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object PaymentMethods {

    fun body(user: Account) = JsonObject().apply {
        add("sections", JsonArray().apply {
            add(section("daily", "Daily bonus", "Come back every day for free points", "Claim", ApiServer.DAILY_POINTS,
                availableAfter = user.dailyWait(),
                items = listOf(item("daily", "Daily bonus", "Free points once a day", "Claim", ApiServer.DAILY_POINTS))))
            add(section("video", "Watch a video", "Watch a short video from any network", "Watch", ApiServer.AD_POINTS,
                grouped = true,
                items = listOf(item("unity", "Unity video", "", "Watch", ApiServer.AD_POINTS),
                    item("vungle", "Vungle video", "", "Watch", ApiServer.AD_POINTS))))
            add(section("video", "Video networks", "Pick the network to watch a video from", "Watch", ApiServer.AD_POINTS,
                items = listOf(item("unity", "Unity video", "A short video from Unity Ads", "Watch", ApiServer.AD_POINTS),
                    item("vungle", "Vungle video", "A short video from Vungle", "Watch", ApiServer.AD_POINTS))))
            add(section("offerwall", "Offers", "Install apps and complete offers", "Open", 0, grouped = true,
                items = listOf(item("offertoro", "OfferToro", "Complete offers for points", "Open", 0),
                    item("adgatemedia", "AdGate Media", "Complete offers for points", "Open", 0),
                    item("fyber", "Fyber", "Complete offers for points", "Open", 0))))
            add(section("purchase", "Buy points", "", "Buy", 0,
                items = ApiServer.products.entries.sortedBy { it.value }.map {
                    item(it.key, "${it.value} points", "Added to your balance at once", "Buy", it.value)
                }))
            add(section("referral", "Invite friends", "Share your invite code", "Invite", ApiServer.INVITE_POINTS,
                items = listOf(item("referral", "Invite friends", "Points for every friend who enters your code", "Invite",
                    ApiServer.INVITE_POINTS))))
            add(section("invite", "Invited friends", "", "Invited", ApiServer.INVITE_POINTS,
                items = listOf(item("invite", "Friends invited: ${user.invited.size}",
                    "Earned ${user.invited.size * ApiServer.INVITE_POINTS} points", "Invited", ApiServer.INVITE_POINTS))))
            add(section("gift", "Promo codes", "", "Redeem", 0,
                items = listOf(item("gift", "Promo codes", "Enter a promo code in your profile", "Redeem", 0))))
            add(section("info", "Help", "How points work", "Read", 0, grouped = true,
                items = listOf(item("info", "How to earn points", "", "Read", 0, "https://example.com/help/earn-points"),
                    item("info", "Rules", "", "Read", 0, "https://example.com/help/rules"))))
        })
    }

    private fun section(type: String, title: String, description: String, action: String, points: Int,
                        grouped: Boolean = false, availableAfter: Long = 0, items: List<JsonObject>) = JsonObject().apply {
        addProperty("type", type); addProperty("title", title); addProperty("description", description)
        addProperty("action_name", action); addProperty("points", points); addProperty("grouped", grouped)
        addProperty("available_after", availableAfter)
        add("items", JsonArray().apply { items.forEach { add(it) } })
    }

    private fun item(name: String, title: String, description: String, action: String, points: Int, url: String? = null) =
        JsonObject().apply {
            addProperty("name", name); addProperty("title", title); addProperty("description", description)
            addProperty("action_name", action); addProperty("points", points)
            if (url != null) addProperty("url", url)
        }
}
