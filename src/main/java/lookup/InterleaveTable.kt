package lookup

/**
 * For each byte value, its two lower-case hex digits: the first in the high 8 bits, the second in
 * the low 8 bits.
 */
internal object InterleaveTable {
    private const val DIGITS = "0123456789abcdef"

    val table: IntArray = IntArray(256) { (DIGITS[it shr 4].code shl 8) or DIGITS[it and 0xF].code }
}
