package crypto

import android.content.Context
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * The cryptography of the connect source store: AES-256-GCM under the "connect_source_key" key.
 * [context] locates the fallback key store file where the platform has no Android key store.
 */
class ConnectSourceCryptographyManager(handler: KeyRecreationHandler, context: Context) : CryptographyManager {

    private val cipher = AesGcmCipher(
        "connect_source_key",
        { keyStoreFile(context, "connect_source_key") },
        handler
    )

    override fun encrypt(bytes: ByteArray, output: OutputStream) = cipher.encrypt(bytes, output)

    override fun decrypt(input: InputStream): ByteArray = cipher.decrypt(input)
}

internal fun keyStoreFile(context: Context, alias: String): File =
    File(context.noBackupFilesDir, "$alias.p12")
