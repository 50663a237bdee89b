/*
 * Builds a random version-4 UUID by filling 16 bytes from the shared SecureRandom, then letting
 * UuidCodec set the version and variant bits.
 */
package app.uuid

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
internal open class UuidGenerator {

    companion object {
        fun generateRandomUuid(): Uuid {
            val bytes = ByteArray(16)
            SecureRandomHolder.getRandom().nextBytes(bytes)
            return UuidCodec.fromRandomBytes(bytes)
        }
    }
}
