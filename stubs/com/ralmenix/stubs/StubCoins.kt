/*
 * Stand-in for the coin and subscription service behind RalmenixLaravelApi: wallets (welcome coins,
 * confirmed purchases, spends), coin packages, feature prices and credits, direct chat pricing, and
 * purchases and subscriptions paid with staff on WhatsApp. Both stay unpaid until the staff actions
 * `confirmPurchase` / `confirmSubscription` confirm them. Other areas charge coins through the
 * small API below (balance, spend, credits, useCredit, subscribed).
 */
package com.ralmenix.stubs

import java.net.URLEncoder

object StubCoins : StubArea {
    const val WELCOME_COINS = 50
    /** What a direct chat costs when one is started (the store shows it). */
    const val DIRECT_CHAT_COST = 25
    private const val WHATSAPP = "https://wa.me/15550100200?text="

    class Pack(val id: String, val name: String, val coins: Int, val bonus: Int, val priceMinor: Int, val currency: String = "EUR")
    class Feature(val feature: String, val name: String, val description: String, val unitCost: Int, val prices: Map<Int, Int>? = null) {
        fun price(quantity: Int) = prices?.get(quantity) ?: unitCost * quantity
    }
    class Plan(val id: String, val name: String, val priceMinor: Int, val billingPeriod: String, val currency: String = "EUR")
    class Order(val id: String, val uid: String, val item: String, val coins: Int = 0, var paid: Boolean = false)

    val packs = listOf(
        Pack("coins_100", "Starter", 100, 20, 499), Pack("coins_250", "Popular", 250, 0, 999),
        Pack("coins_600", "Value", 600, 100, 1999), Pack("coins_1500", "Best value", 1500, 300, 3999),
    )
    val features = listOf(
        Feature("nudge", "Nudge", "Remind a match that you are waiting", 10, mapOf(1 to 10, 5 to 45, 10 to 80)),
        Feature("boost", "Boost", "Be seen first in discovery for 30 minutes", 30),
        Feature("fan_unlock", "Fan unlock", "See who liked you", 20, mapOf(1 to 20, 5 to 90, 10 to 160)),
        Feature("rewind", "Rewind", "Bring back a profile you passed", 15),
    )
    val plans = listOf(
        Plan("free", "free", 0, "monthly"), Plan("plus_monthly", "Ralmenix Plus", 999, "monthly"),
        Plan("plus_yearly", "Ralmenix Plus Yearly", 7999, "yearly"),
    )

    private val welcomed = HashSet<String>()
    private val spends = ArrayList<Pair<String, Int>>()
    val purchases = ArrayList<Order>()
    val subscriptions = ArrayList<Order>()
    private val credits = HashMap<String, MutableMap<String, Int>>()

    override fun reset() {
        welcomed.clear(); spends.clear(); purchases.clear(); subscriptions.clear(); credits.clear()
    }

    /** Welcome coins (once the wallet was opened) plus confirmed purchases minus what was spent. */
    fun balance(uid: String): Int = synchronized(StubServer) {
        (if (uid in welcomed) WELCOME_COINS else 0) + purchases.filter { it.uid == uid && it.paid }.sumOf { it.coins } -
            spends.filter { it.first == uid }.sumOf { it.second }
    }

    /** Takes [amount] coins from [uid] for [reason]; HTTP 402 when the balance is short. */
    fun spend(uid: String, amount: Int, reason: String): Int = synchronized(StubServer) {
        val balance = balance(uid)
        if (amount > balance) throw StubError(402, "Not enough coins: $reason costs $amount and you have $balance.")
        spends += uid to amount
        balance - amount
    }

    fun credits(uid: String, feature: String): Int = synchronized(StubServer) { credits[uid]?.get(feature) ?: 0 }

    /** Uses one [feature] credit of [uid]; false when there is none. */
    fun useCredit(uid: String, feature: String): Boolean = synchronized(StubServer) {
        val held = credits(uid, feature)
        if (held > 0) credits.getOrPut(uid) { HashMap() }[feature] = held - 1
        held > 0
    }

    /** Whether [uid] holds a confirmed Ralmenix Plus subscription. */
    fun subscribed(uid: String): Boolean = synchronized(StubServer) { subscriptions.any { it.uid == uid && it.paid } }

    private fun checkout(orders: MutableList<Order>, order: Order, what: String): Map<String, Any?> {
        orders += order
        println("[stub coins] unpaid order ${order.id}: $what")
        val text = "Hello Ralmenix, I would like to pay for $what (order ${order.id})."
        return mapOf("whatsapp_url" to WHATSAPP + URLEncoder.encode(text, "UTF-8"), "purchase_id" to order.id, "status" to "unpaid")
    }

    private fun confirm(orders: List<Order>, id: String): Order {
        val order = orders.firstOrNull { it.id == id } ?: throw StubError(404, "No order $id.")
        if (order.paid) throw StubError(409, "Order $id is already confirmed.")
        return order.also { it.paid = true }
    }

    private fun price(minor: Int, currency: String) = "%s %.2f".format(currency, minor / 100.0)

    override fun install() {
        StubServer.coins("GET", "coin-wallet") { req ->
            val uid = req.member().uid
            welcomed += uid
            mapOf("balance" to balance(uid))
        }
        StubServer.coins("GET", "coin-packages") { req ->
            req.member()
            mapOf("items" to packs.map {
                mapOf("id" to it.id, "name" to it.name, "coin_amount" to it.coins, "bonus_coins" to it.bonus, "price_minor" to it.priceMinor, "currency" to it.currency)
            })
        }
        StubServer.coins("GET", "coin-features") { req ->
            val uid = req.member().uid
            mapOf("items" to features.map { f ->
                mapOf("feature" to f.feature, "name" to f.name, "description" to f.description, "unit_cost" to f.unitCost,
                    "prices" to f.prices?.mapKeys { it.key.toString() }, "balance" to credits(uid, f.feature))
            })
        }
        StubServer.coins("GET", "coin-features/direct-chat") { req -> req.member(); mapOf("cost" to DIRECT_CHAT_COST) }
        // {feature, quantity}: pays the bundle from the balance and adds the credits.
        StubServer.coins("POST", "coin-features/purchase") { req ->
            val uid = req.member().uid
            val feature = features.firstOrNull { it.feature == req.text("feature") } ?: throw StubError(404, "No such feature.")
            val quantity = req.text("quantity").toIntOrNull()?.takeIf { it > 0 } ?: throw StubError(400, "Choose how many to buy.")
            val balance = spend(uid, feature.price(quantity), "${feature.name} ×$quantity")
            val held = credits(uid, feature.feature) + quantity
            credits.getOrPut(uid) { HashMap() }[feature.feature] = held
            mapOf("feature" to feature.feature, "credits" to held, "balance" to balance)
        }
        StubServer.coins("POST", "coin-purchases/whatsapp") { req ->
            val uid = req.member().uid
            val pack = packs.firstOrNull { it.id == req.text("coin_package_id") } ?: throw StubError(404, "No such coin package.")
            checkout(purchases, Order(StubServer.newId("cp"), uid, pack.id, pack.coins + pack.bonus),
                "${pack.coins + pack.bonus} coins, ${price(pack.priceMinor, pack.currency)}")
        }
        StubServer.coins("GET", "subscriptions/plans") { req ->
            req.member()
            mapOf("items" to plans.map {
                mapOf("id" to it.id, "name" to it.name, "price_minor" to it.priceMinor, "currency" to it.currency, "billing_period" to it.billingPeriod)
            })
        }
        StubServer.coins("POST", "subscriptions/whatsapp") { req ->
            val uid = req.member().uid
            val plan = plans.firstOrNull { it.id == req.text("plan_id") && it.priceMinor > 0 } ?: throw StubError(404, "No such plan.")
            checkout(subscriptions, Order(StubServer.newId("sp"), uid, plan.id), "${plan.name}, ${price(plan.priceMinor, plan.currency)} ${plan.billingPeriod}")
        }
        // Staff confirm a payment made on WhatsApp: {"purchaseId": "..."} / {"subscriptionId": "..."}.
        StubServer.staff("confirmPurchase") { req ->
            val order = confirm(purchases, req.text("purchaseId"))
            mapOf("purchase_id" to order.id, "balance" to balance(order.uid))
        }
        StubServer.staff("confirmSubscription") { req ->
            val order = confirm(subscriptions, req.text("subscriptionId"))
            mapOf("subscription_id" to order.id, "plan_id" to order.item, "subscribed" to subscribed(order.uid))
        }
    }
}
