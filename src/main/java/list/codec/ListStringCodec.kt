package list.codec

/**
 * Turns a list of strings into one string and back.
 */
internal interface ListStringCodec {
    fun encode(list: List<String>): String

    fun decode(listString: String): List<String>
}
