/*
 * Maps a hex-encoded bit mask to the names of the web categories whose bits it contains. Each
 * category holds a nine-byte mask, built once from a space-separated hex literal when the object
 * is first used. getCategoryNames parses its input into bytes and keeps every category whose mask
 * bits are all set in those bytes. It returns the names in the same order as the category list.
 */
package webfilter

import kotlin.experimental.and

/**
 * Web categories definitions with their hexadecimal values
 */
object WebCategories {
    /**
     * Because this data class holds a ByteArray, its generated equals and hashCode compare the
     * array by reference, not by content.
     */
    data class Category(val name: String, val value: ByteArray)

    /**
     * Expects two-digit hex groups separated by single spaces, and each group becomes one byte. A
     * value such as 80 parses to 128, and toByte wraps it to -128 with the same bit pattern. A
     * group that is not valid hex makes toInt throw NumberFormatException during object
     * initialization.
     */
    private fun hexToBytes(hex: String): ByteArray {
        return hex.split(" ")
            .map { it.toInt(16).toByte() }
            .toByteArray()
    }

    /**
     * The order here is the order of the names returned by getCategoryNames. Every mask in this
     * list sets exactly one bit across its nine bytes.
     */
    private val categories = listOf(
        Category("ads", hexToBytes("02 00 00 00 00 00 00 00 00")),
        Category("advice", hexToBytes("04 00 00 00 00 00 00 00 00")),
        Category("alcohol", hexToBytes("08 00 00 00 00 00 00 00 00")),
        Category("astrology", hexToBytes("10 00 00 00 00 00 00 00 00")),
        Category("auto", hexToBytes("20 00 00 00 00 00 00 00 00")),
        Category("blogs", hexToBytes("40 00 00 00 00 00 00 00 00")),
        Category("business", hexToBytes("80 00 00 00 00 00 00 00 00")),
        Category("computersandsoftware", hexToBytes("00 01 00 00 00 00 00 00 00")),
        Category("drugs", hexToBytes("00 02 00 00 00 00 00 00 00")),
        Category("education", hexToBytes("00 04 00 00 00 00 00 00 00")),
        Category("entertainment", hexToBytes("00 08 00 00 00 00 00 00 00")),
        Category("filesharing", hexToBytes("00 10 00 00 00 00 00 00 00")),
        Category("financial", hexToBytes("00 20 00 00 00 00 00 00 00")),
        Category("food", hexToBytes("00 40 00 00 00 00 00 00 00")),
        Category("gambling", hexToBytes("00 80 00 00 00 00 00 00 00")),
        Category("games", hexToBytes("00 00 01 00 00 00 00 00 00")),
        Category("government", hexToBytes("00 00 02 00 00 00 00 00 00")),
        Category("hacking", hexToBytes("00 00 04 00 00 00 00 00 00")),
        Category("hate", hexToBytes("00 00 08 00 00 00 00 00 00")),
        Category("health", hexToBytes("00 00 10 00 00 00 00 00 00")),
        Category("hobbies", hexToBytes("00 00 20 00 00 00 00 00 00")),
        Category("hosting", hexToBytes("00 00 40 00 00 00 00 00 00")),
        Category("illegal", hexToBytes("00 00 80 00 00 00 00 00 00")),
        Category("illegalactivities", hexToBytes("00 00 00 01 00 00 00 00 00")),
        Category("im", hexToBytes("00 00 00 02 00 00 00 00 00")),
        Category("jobsearch", hexToBytes("00 00 00 04 00 00 00 00 00")),
        Category("kids", hexToBytes("00 00 00 08 00 00 00 00 00")),
        Category("lifestyle", hexToBytes("00 00 00 10 00 00 00 00 00")),
        Category("lingerie", hexToBytes("00 00 00 20 00 00 00 00 00")),
        Category("marijuana", hexToBytes("00 00 00 40 00 00 00 00 00")),
        Category("maturecontent", hexToBytes("00 00 00 80 00 00 00 00 00")),
        Category("misc", hexToBytes("00 00 00 00 01 00 00 00 00")),
        Category("narcotics", hexToBytes("00 00 00 00 02 00 00 00 00")),
        Category("narcoticsgeneral", hexToBytes("00 00 00 00 04 00 00 00 00")),
        Category("news", hexToBytes("00 00 00 00 08 00 00 00 00")),
        Category("nudity", hexToBytes("00 00 00 00 10 00 00 00 00")),
        Category("occult", hexToBytes("00 00 00 00 20 00 00 00 00")),
        Category("onlinedating", hexToBytes("00 00 00 00 40 00 00 00 00")),
        Category("onlinepay", hexToBytes("00 00 00 00 80 00 00 00 00")),
        Category("onlinephotos", hexToBytes("00 00 00 00 00 01 00 00 00")),
        Category("onlineshop", hexToBytes("00 00 00 00 00 02 00 00 00")),
        Category("pets", hexToBytes("00 00 00 00 00 04 00 00 00")),
        Category("pharmacy", hexToBytes("00 00 00 00 00 08 00 00 00")),
        Category("piracy", hexToBytes("00 00 00 00 00 10 00 00 00")),
        Category("porn", hexToBytes("00 00 00 00 00 20 00 00 00")),
        Category("portals", hexToBytes("00 00 00 00 00 40 00 00 00")),
        Category("radiomusic", hexToBytes("00 00 00 00 00 80 00 00 00")),
        Category("realestate", hexToBytes("00 00 00 00 00 00 01 00 00")),
        Category("religion", hexToBytes("00 00 00 00 00 00 02 00 00")),
        Category("searchengines", hexToBytes("00 00 00 00 00 00 04 00 00")),
        Category("sextoys", hexToBytes("00 00 00 00 00 00 08 00 00")),
        Category("sexualcontent", hexToBytes("00 00 00 00 00 00 10 00 00")),
        Category("sexualeducation", hexToBytes("00 00 00 00 00 00 20 00 00")),
        Category("socialnetworks", hexToBytes("00 00 00 00 00 00 40 00 00")),
        Category("society", hexToBytes("00 00 00 00 00 00 80 00 00")),
        Category("sports", hexToBytes("00 00 00 00 00 00 00 01 00")),
        Category("suicide", hexToBytes("00 00 00 00 00 00 00 02 00")),
        Category("tabloids", hexToBytes("00 00 00 00 00 00 00 04 00")),
        Category("timewasters", hexToBytes("00 00 00 00 00 00 00 08 00")),
        Category("tobacco", hexToBytes("00 00 00 00 00 00 00 10 00")),
        Category("travel", hexToBytes("00 00 00 00 00 00 00 20 00")),
        Category("videos", hexToBytes("00 00 00 00 00 00 00 40 00")),
        Category("weapons", hexToBytes("00 00 00 00 00 00 00 80 00")),
        Category("webmail", hexToBytes("00 00 00 00 00 00 00 00 01")),
        Category("webproxy", hexToBytes("00 00 00 00 00 00 00 00 02")),
        Category("violentcartoons", hexToBytes("00 00 00 00 00 00 00 00 04")),
        Category("parked", hexToBytes("00 00 00 00 00 00 00 00 08")),
        Category("adsnetwork", hexToBytes("00 00 00 00 00 00 00 00 10")),
        Category("trackers", hexToBytes("00 00 00 00 00 00 00 00 20")),
        Category("internal", hexToBytes("00 00 00 00 00 00 00 00 40"))
    )

    fun getCategoryNames(hexString: String): List<String> {
        // The input is split into two-character pieces with no separator expected, unlike
        // hexToBytes. An odd-length string leaves a last one-character piece, which is parsed as a
        // single hex digit. Non-hex characters throw NumberFormatException.
        val targetBytes = hexString.chunked(2)
            .map { it.toInt(16).toByte() }
            .toByteArray()

        // A category matches when each input byte ANDed with the mask byte equals the mask byte,
        // so every set bit of the mask is also set in the input. For example, input "0201" gives
        // bytes 02 and 01. Then "ads" (02 in byte one) and "computersandsoftware" (01 in byte two)
        // match, while "advice" fails because 02 and 04 is 00. zip stops at the shorter array, so
        // mask bytes past the input's length are never compared. An input shorter than nine bytes
        // therefore also matches every category whose bit lies beyond its end.
        return categories.filter { category ->
            targetBytes.zip(category.value).all { (a, b) -> (a and b).toInt() == b.toInt() }
        }.map { it.name }
    }
}
