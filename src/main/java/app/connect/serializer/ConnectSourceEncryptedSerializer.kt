package app.connect.serializer

import com.bd.android.connect.ConnectSource
import com.bd.android.shared.SharedUtils
import crypto.SecondaryCryptographyManager
import java.io.InputStream
import java.io.OutputStream
import v2.t_2

/**
 * Same as ConnectSourceSerializer except for the cryptography manager it is given.
 */
class ConnectSourceEncryptedSerializer(private val cryptographyManager: SecondaryCryptographyManager):
    t_2<ConnectSource> {

    private val defaultValue: ConnectSource = ConnectSource.getDefaultInstance()

    override fun a(): ConnectSource = defaultValue

    /**
     * A decrypt or parse failure is reported and yields the shared default instance, so reading
     * never throws.
     */
    override suspend fun c(input: InputStream): ConnectSource {
        return try {
            ConnectSource.parseFrom(cryptographyManager.decrypt(input))
        } catch (exception: Exception) {
            SharedUtils.getCrashReporter()?.report(exception)
            exception.printStackTrace()
            a()
        }
    }

    /**
     * Write errors are reported and swallowed, so the caller cannot tell a write failed.
     */
    override suspend fun b(t: ConnectSource, output: OutputStream) {
        try {
            cryptographyManager.encrypt(t.toByteArray(), output)
        } catch (exception: Exception) {
            SharedUtils.getCrashReporter()?.report(exception)
            exception.printStackTrace()
        }
    }
}
