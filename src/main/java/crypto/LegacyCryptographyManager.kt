package crypto

import android.content.Context
import java.io.InputStream
import java.io.OutputStream

/**
 * The cryptography of the older connect source file: AES-256-GCM under its own key,
 * "connect_source_legacy_key".
 */
class LegacyCryptographyManager(handler: KeyRecreationHandler, context: Context) : SecondaryCryptographyManager {

    private val cipher = AesGcmCipher(
        "connect_source_legacy_key",
        { keyStoreFile(context, "connect_source_legacy_key") },
        handler
    )

    override fun encrypt(bytes: ByteArray, output: OutputStream) = cipher.encrypt(bytes, output)

    override fun decrypt(input: InputStream): ByteArray = cipher.decrypt(input)
}
