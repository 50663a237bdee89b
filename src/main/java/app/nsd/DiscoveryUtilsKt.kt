/*
 * Starts NSD advertising: builds one ProductInfo per app id, all sharing this package's version
 * name, then passes them with the device type to the shared helper.
 */
package app.nsd

import android.content.Context
import android.content.pm.PackageManager
import products.ProductInfo
import com.bd.android.shared.crash.ICrashReporter

fun startDiscovery(context: Context, appIds: List<String>, deviceType: String, reporter: ICrashReporter) {
    // Falls back to a fixed version string when the package manager cannot find this package.
    val version = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (nnfe: PackageManager.NameNotFoundException) {
        "1.0_default_version"
    }
    val productInfoList = mutableListOf<ProductInfo>()
    for (app in appIds) {
        productInfoList.add(ProductInfo(app, version))
    }
    val nsdHelper = NsdDiscoverableHelper.get(context)
            .setReporter(reporter)
    nsdHelper.start(deviceType, productInfoList.toTypedArray())
}

/**
 * Joins the octets with no separator, so 0x0100A8C0 becomes "19216801".
 */
fun ipToString(ipAddress: Int): String = ipToBytes(ipAddress).joinToString(separator = "")

/**
 * Splits the int into four octets, lowest byte first; 0x0100A8C0 gives [192, 168, 0, 1].
 */
fun ipToBytes(ipAddress: Int) =
        listOf(ipAddress and 0xFF, ipAddress shr 8 and 0xFF, ipAddress shr 16 and 0xFF, ipAddress shr 24 and 0xFF)
