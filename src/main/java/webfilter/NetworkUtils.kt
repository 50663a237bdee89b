package webfilter

import android.os.Build
import com.lantavia.webprotectiondns.sdk.internal.service.LocalVPNService
import java.net.Inet6Address
import java.net.InetAddress

/**
 * Network utility functions
 */
class NetworkUtils {
    companion object helpers {
        /**
         * Generates random alphanumeric string
         * @param length Required length of the generated string
         * @return Random alphanumeric string
         */
        fun randomAlphanumeric(length: Int) : String {
            // The pool has 62 characters. A length of zero or less yields an empty string, because
            // (1..length) is then empty.
            val validChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
            return (1..length)
                .map { validChars.random() }
                .joinToString("")
        }

        /**
         * Checks if device is running Android 13 or later
         * @return true if Android 13+ (TIRAMISU), false otherwise
         */
        fun isAndroid13OrLater(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        }

        /**
         * Checks whether the address is an IPv6 address
         * @param ipAddress IP address to be checked
         * @return true if IPv6 address, false if IPv4 address
         */
        fun isIpv6Address(ipAddress: String): Boolean {
            // Literal addresses are parsed without a lookup. A host name is resolved through DNS
            // and can throw UnknownHostException.
            return InetAddress.getByName(ipAddress) is Inet6Address
        }

        /**
         * Checks if VPN lockdown mode is active
         * @return true if lockdown mode is active, false otherwise
         */
        fun isVpnLockdownActive(vpnService: LocalVPNService?): Boolean {
            // lockdown mode in api 29
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return false
            }

            // A null service counts as lockdown not being active.
            return vpnService?.isLockdownEnabled ?: false
        }
    }
}
