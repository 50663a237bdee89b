/*
 * Advertises a TCP service over NSD and runs an NsdServer on its socket once registration
 * succeeds. start stores the device type and products, then, if the registrar is not already
 * registered, tears down any old server, opens a server socket on a free port and registers it.
 * The registration callback then starts or stops the server. The socket opened in registerService
 * reaches startServer only through the serverSocket field, so registration must come before the
 * callback. Callers get the instance from the companion with a Context.
 */
package app.nsd

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import products.ProductInfo
import nsd.NsdServiceHandler
import nsd.ServiceRegistrar
import com.bd.android.shared.crash.ICrashReporter
import java.io.IOException
import java.net.ServerSocket

class NsdDiscoverableHelper private constructor(context: Context) {
    private val logger = VerboseLogger
    private var reporter: ICrashReporter? = null
    /**
     * A true result starts the server on the socket opened in registerService; a false result
     * closes that socket and interrupts the thread.
     */
    private val registrationCallback: (Boolean) -> Unit = {
        log("onServiceRegistered($it)")
        when (it) {
            true -> startServer()
            false -> stopServer()
        }
    }
    private lateinit var deviceType: String
    private lateinit var products: Array<ProductInfo>
    private lateinit var serviceApi: ServiceRegistrar
    private var serverSocket: ServerSocket? = null
    private var discoveryThread: NsdServer? = null

    private var localIp: String? = null

    init {
        // A RuntimeException here leaves serviceApi uninitialized, which start checks, and leaves
        // localIp null.
        try {
            val nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
            serviceApi = NsdServiceHandler(nsdManager, registrationCallback, logger)
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            localIp = ipToString(wm.connectionInfo.ipAddress)
        } catch (ignore: RuntimeException) {
        }
    }

    /**
     * Can run repeatedly: it closes the socket only if it is open, then clears both fields so a
     * later registration starts fresh.
     */
    private fun stopServer() {
        if (null != serverSocket && !serverSocket!!.isClosed) {
            try {
                serverSocket!!.close()
            } catch (ignore: IOException) {
            }
        }
        serverSocket = null
        discoveryThread?.interrupt()
        discoveryThread = null
    }

    /**
     * Reads deviceType and products set in start, so start must run before the callback fires.
     */
    private fun startServer() {
        discoveryThread = NsdServer(serverSocket as ServerSocket, logger)
        discoveryThread!!.startServer(deviceType, products)
    }

    fun start(deviceType: String, products: Array<ProductInfo>) {
        this.deviceType = deviceType
        this.products = products
        // Nothing to do when the NSD service could not be set up in init
        if (this::serviceApi.isInitialized) {
            serviceApi.let {
                if (!it.isRegistered()) {
                    // Clears any leftover socket and thread before a new socket is opened.
                    stopServer()
                    registerService(it)
                }
            }
        }
    }

    private fun registerService(registrar: ServiceRegistrar) {
        try {
            // Port 0 lets the system pick a free port, which is then advertised in the service
            // info.
            val serverSocket = ServerSocket(0)
            val serviceInfo = NsdServiceInfo().apply {
                serviceName = "Lantavia for Android"
                serviceType = "_lantavia-app._tcp"
                port = serverSocket.localPort
            }
            // Stored before register so the success callback can hand it to NsdServer.
            this.serverSocket = serverSocket
            registrar.register(serviceInfo)
        } catch (ex: RuntimeException) {
            stopServer()
            reporter?.report(ex)
        } catch (ex: Exception) {
            stopServer()
            reporter?.report(ex)
        }
    }

    private fun log(msg: String) {
        logger("NsdDiscoverableHelper", msg)
    }

    /**
     * Returns this so it can be chained after get.
     */
    fun setReporter(reporter: ICrashReporter): NsdDiscoverableHelper {
        this.reporter = reporter
        return this
    }

    companion object InstanceHolder : LazyHolder<NsdDiscoverableHelper, Context>(::NsdDiscoverableHelper)
}
