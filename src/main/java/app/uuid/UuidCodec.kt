package app.uuid

import lookup.InterleaveTable
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
internal open class UuidCodec : UuidGenerator() {

    companion object {
        /**
         * Writes the [count] low-order bytes of [value] to [dst] at [dstOffset], each expanded
         * to two bytes through [InterleaveTable]; the lowest byte of [value] fills the last pair.
         */
        fun writeInterleaved(value: Long, dst: ByteArray, dstOffset: Int, count: Int) {
            var v = value
            // Writing runs backwards from the end, so the lowest byte of value fills the last
            // pair; count 3 fills dst[dstOffset..dstOffset+5].
            var writeIndex = dstOffset + count * 2
            repeat(count) {
                val interleaved = InterleaveTable.table[(v and 0xFF).toInt()].toInt()
                dst[--writeIndex] = interleaved.toByte()
                // The high half of each table entry goes to the lower index of its pair.
                dst[--writeIndex] = (interleaved shr 8).toByte()
                v = v shr 8
            }
        }

        /**
         * Writes a big-endian Long to [dst] at [dstOffset].
         */
        fun writeLongBigEndian(value: Long, dst: ByteArray, dstOffset: Int) {
            for (i in 0 until 8) {
                // ushr keeps sign bits out; for example, i = 0 stores bits 56..63 at dstOffset.
                dst[dstOffset + i] = (value ushr ((7 - i) * 8)).toByte()
            }
        }

        /**
         * Reads a big-endian Long from [src] at [startIndex].
         */
        fun readLongBigEndian(src: ByteArray, startIndex: Int): Long {
            // Each "and 0xFF" stops a negative byte from sign-extending into the higher bits.
            return ((src[startIndex].toLong() and 0xFF) shl 56) or
                    ((src[startIndex + 1].toLong() and 0xFF) shl 48) or
                    ((src[startIndex + 2].toLong() and 0xFF) shl 40) or
                    ((src[startIndex + 3].toLong() and 0xFF) shl 32) or
                    ((src[startIndex + 4].toLong() and 0xFF) shl 24) or
                    ((src[startIndex + 5].toLong() and 0xFF) shl 16) or
                    ((src[startIndex + 6].toLong() and 0xFF) shl 8) or
                    (src[startIndex + 7].toLong() and 0xFF)
        }

        /**
         * Mutates randomBytes in place. Byte 6 keeps its low nibble and gets high nibble 4 (0xAB
         * becomes 0x4B). Byte 8's top two bits become 10 (0xFF becomes 0xBF).
         */
        fun fromRandomBytes(randomBytes: ByteArray): Uuid {
            // set version to 4 (random UUID)
            randomBytes[6] = ((randomBytes[6].toInt() and 0x0f) or 0x40).toByte()
            // set variant bits
            randomBytes[8] = ((randomBytes[8].toInt() and 0x3f) or 0x80).toByte()
            return Uuid.fromByteArray(randomBytes)
        }
    }
}
