// Backend stand-in for RunRun Campus: entry points. Starts the in-memory REST server that answers every call in CampusApi.kt.
package stubs.backend

import com.dralalio.runruncampus.*
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** One running server; [port] is the bound port (useful after start(0)). */
class CampusBackendServer internal constructor(val settings: BackendSettings, requestedPort: Int) {
    val state = BackendState(settings)
    private val executor: ExecutorService = Executors.newFixedThreadPool(8) { task -> Thread(task, "campus-backend").apply { isDaemon = true } }
    private val server: HttpServer = HttpServer.create(InetSocketAddress(requestedPort), 0)
    val port: Int get() = server.address.port

    init {
        val admin = settings.obj("admin")
        state.createAccount(admin.get("phone").asString, admin.get("password").asString, admin.get("displayName").asString, AccountRole.ADMIN)
        val routes = Routes()
        state.accountRoutes(routes)
        state.profileRoutes(routes)
        state.courierRoutes(routes)
        state.orderRoutes(routes)
        state.orderServiceRoutes(routes)
        val gson = GsonBuilder().disableHtmlEscaping().create()
        server.createContext("/") { exchange -> respond(exchange, routes, gson, state) }
        server.executor = executor
        server.start()
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
        CampusBackend.running.remove(this)
    }
}

object CampusBackend {
    internal val running = java.util.concurrent.CopyOnWriteArrayList<CampusBackendServer>()

    /** Starts a server on [port] (0 picks a free one) with the settings file, or the given settings. */
    fun start(port: Int, settings: BackendSettings = BackendSettings.load()): CampusBackendServer =
        CampusBackendServer(settings, port).also { running += it }
}

/** `stubs.backend.CampusBackendKt <port>`: serves until the process is stopped. */
fun main(args: Array<String>) {
    val server = CampusBackend.start(args.firstOrNull()?.toInt() ?: 8080)
    println("RunRun Campus backend stand-in listening on http://127.0.0.1:${server.port}/")
    Thread.currentThread().join()
}
