package app.nsd

import org.json.JSONArray
import org.json.JSONObject
import products.ProductInfo
import java.io.IOException
import java.net.ServerSocket
import java.net.SocketException
import java.nio.charset.StandardCharsets

/**
 * Answers peers that found this device through the advertised NSD service: each connection gets
 * one JSON line with the device type and the installed products, then is closed. Runs until the
 * socket is closed or the thread is interrupted.
 */
class NsdServer(
    private val serverSocket: ServerSocket,
    private val logger: (String, String) -> Unit
) : Thread("NsdServer") {

    @Volatile
    private var announcement: String = ""

    fun startServer(deviceType: String, products: Array<ProductInfo>) {
        val productList = JSONArray()
        for (product in products) {
            productList.put(JSONObject().put("app_id", product.appId).put("version", product.version))
        }
        announcement = JSONObject()
            .put("device_type", deviceType)
            .put("products", productList)
            .toString()
        isDaemon = true
        start()
    }

    override fun run() {
        while (!isInterrupted && !serverSocket.isClosed) {
            try {
                serverSocket.accept().use { peer ->
                    logger("NsdServer", "answering ${peer.inetAddress}")
                    peer.getOutputStream().write((announcement + "\n").toByteArray(StandardCharsets.UTF_8))
                    peer.getOutputStream().flush()
                }
            } catch (e: SocketException) {
                // the socket was closed by stopServer, or the peer dropped the connection
                if (serverSocket.isClosed) break
                logger("NsdServer", "connection failed: ${e.message}")
            } catch (e: IOException) {
                logger("NsdServer", "connection failed: ${e.message}")
            }
        }
    }
}
