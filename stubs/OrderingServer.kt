// Stand-in for the ordering back end's REST API (a server not served here): a small HTTP server on this machine,
// on the JDK's com.sun.net.httpserver, that answers from its own small menu and what it was sent. One user; any
// non-empty session token that expire() has not ended is accepted, and any non-empty refresh token renews.
package stubs

import com.google.gson.Gson
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.Invoice
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.menu.extraPrice
import com.quavebex.dominos.io.models.menu.findDefaultPan
import com.quavebex.dominos.io.models.menu.findSelectedCombined
import com.quavebex.dominos.io.models.profile.EveryPayCard
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.LocalDate

class OrderingServer(port: Int = 8099) {
    private val gson = Gson()
    private val menu = gson.fromJson(MENU, Menu::class.java)
    private val expired = mutableSetOf<String>()
    private var sessions = 0
    private val profile = mutableMapOf("name" to "Maria Ivanova", "phone" to "0888123456")
    private val coupons = listOf("WELCOME")
    private val orders = mutableListOf<Invoice>()
    private val xeCards = mutableListOf<EveryPayCard>()
    private val everyPayCards = mutableListOf<EveryPayCard>()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
        createContext("/") { synchronized(this@OrderingServer) { handle(it) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** Ends a session, as when it times out: calls that carry this token get 401. */
    fun expire(token: String) {
        expired += token
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.reader().readText()
        val token = exchange.requestHeaders.getFirst("Authorization")
        val (code, answer) = runCatching {
            when {
                path == "/auth/renew" -> renew(body)
                token.isNullOrEmpty() || token in expired -> 401 to null
                else -> route(exchange.requestMethod + " " + path, body)
            }
        }.getOrElse { 400 to error(it.message) }
        val bytes = answer?.let(gson::toJson)?.toByteArray() ?: ByteArray(0)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun renew(body: String): Pair<Int, Any?> {
        val refresh = gson.fromJson(body, Map::class.java)?.get("refreshToken") as String?
        return if (refresh.isNullOrEmpty()) 401 to null else 200 to mapOf("token" to "session-${++sessions}")
    }

    private fun error(message: String?) = mapOf("error" to mapOf("visible" to message))

    private fun route(call: String, body: String): Pair<Int, Any?> {
        val basket by lazy { gson.fromJson(body, Basket::class.java) }
        val ok = when (call) {
            "GET /menu/store1" -> menu
            "POST /basket/validate" -> mapOf("total" to total(basket))
            "POST /basket/checkout" -> mapOf("products" to menu.products?.filter { p -> basket.items.none { it.product == p.id } })
            "POST /orders" -> if (basket.items.isEmpty()) error("Your basket is empty") else {
                orders += Invoice("${orders.size + 1}", total(basket))
                mapOf("orderId" to orders.last().orderId)
            }
            "GET /invoices" -> mapOf("invoices" to orders)
            "GET /profile" -> profile
            "POST /profile" -> profile.apply { putAll(gson.fromJson(body, Map::class.java) as Map<String, String>) }
            "GET /coupons" -> mapOf("coupons" to coupons)
            "GET /xmoney" -> mapOf("balance" to orders.sumOf { it.total ?: 0.0 } * 0.05)
            "GET /cards/xe" -> mapOf("xeCards" to xeCards)
            "GET /cards/everypay" -> mapOf("cards" to everyPayCards)
            "POST /cards/everypay" -> addCard(gson.fromJson(body, Map::class.java)["token"] as String?)
            "POST /cards/delete" -> {
                val token = gson.fromJson(body, Map::class.java)["token"]
                if (!xeCards.removeIf { it.token == token } && !everyPayCards.removeIf { it.token == token }) {
                    return 404 to error("No such card")
                }
                emptyMap<String, Any>()
            }
            else -> return when {
                call.startsWith("POST /consent/") -> consent(call.substringAfterLast('/'))
                call.startsWith("POST /everypay/link/") -> 200 to mapOf("link" to "https://pay.localhost/${call.substringAfterLast('/')}/${everyPayCards.size + 1}")
                else -> 404 to null
            }
        }
        return 200 to ok
    }

    private fun consent(case: String) =
        200 to if (case in CONSENTS) mapOf("case" to case) else error("Unknown consent") + ("options" to CONSENTS)

    private fun addCard(token: String?): Any {
        require(!token.isNullOrEmpty()) { "No card token" }
        val expiry = LocalDate.now().plusYears(3)
        everyPayCards += EveryPayCard("card", token, token.take(4), "%02d".format(expiry.monthValue), "${expiry.year}")
        return emptyMap<String, Any>()
    }

    /** Each product at its spec's price, with its toppings priced by the menu's rules. */
    private fun total(basket: Basket) = basket.items.sumOf { item ->
        val product = menu.products?.firstOrNull { it.id == item.product } ?: throw IllegalArgumentException("Unknown product")
        val spec = product.specs?.firstOrNull { it.id == item.spec } ?: product.specs!!.first()
        spec.price!!.toDouble() + product.extraPrice(item.toppings, spec.findDefaultPan(menu)?.findSelectedCombined(menu), menu)
    }

    private companion object {
        val CONSENTS = listOf("marketing", "sms")
        const val Q = """[{"quantity":"0","title":"None"},{"quantity":"1","title":"Normal"},{"quantity":"2","title":"Extra"}]"""
        const val SPECS = """[{"id":"medium","price":"12.00","toppingPrice":"1.50","defaultPan":"medium-classic"},
            {"id":"large","price":"16.00","toppingPrice":"2.00","defaultPan":"large-classic"}]"""
        const val MENU = """{"euroRate":0.5113,
            "products":[{"id":"margherita","name":"Margherita","specs":$SPECS,"productToppings":[{"id":"mozzarella","quantity":"1"}]},
              {"id":"pepperoni","name":"Pepperoni","specs":$SPECS,
               "productToppings":[{"id":"mozzarella","quantity":"1"},{"id":"pepperoni","quantity":"1"}]}],
            "pans":[{"id":"medium-classic"},{"id":"large-classic"}],
            "combined":[{"id":"m","spec":"medium","pan":"medium-classic"},{"id":"l","spec":"large","pan":"large-classic"}],
            "toppings":[{"id":"mozzarella","name":"Mozzarella","type":"cheese","price":"1.50"},
              {"id":"cheddar","name":"Cheddar","type":"cheese","price":"1.50"},
              {"id":"pepperoni","name":"Pepperoni","type":"meat","price":"1.50"},
              {"id":"ham","name":"Ham","type":"meat","price":"1.50"},
              {"id":"oregano","name":"Oregano","type":"vegetables","price":"0.00"},
              {"id":"olives","name":"Olives","type":"vegetables","price":"1.50"}],
            "groups":[{"type":"cheese","name":"Cheese","quantities":$Q},{"type":"meat","name":"Meat","quantities":$Q},
              {"type":"vegetables","quantities":$Q}]}"""
    }
}
