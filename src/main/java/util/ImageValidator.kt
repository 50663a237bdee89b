package util

/**
 * Checks a profile picture before upload: an empty picture or one over 1 MiB is refused.
 */
object ImageValidator {

    private const val MAX_BYTES = 1024 * 1024

    fun isInvalid(image: ByteArray): Boolean = image.isEmpty() || image.size > MAX_BYTES
}
