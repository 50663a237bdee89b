/*
 * Gives each IP version an id and bit value; IPv46's 0x6 combines 0x2 and 0x4.
 */
package ipversion

enum class IpVersion(val id: Int) {
    IPv4(0),
    IPv6(1),
    IPv46(2);

    val isIPv46: Boolean get() = this == IPv46
    val isIPv6: Boolean get() = this == IPv6

    fun value(): Long = when (this) {
        IPv4 -> 0x2
        IPv6 -> 0x4
        IPv46 -> 0x6
    }

    companion object;
}
