package app.connect.serializer

import com.bd.android.connect.ConnectSource
import com.bd.android.shared.SharedUtils
import crypto.CryptographyManager
import java.io.InputStream
import java.io.OutputStream
import v2.t_2

class ConnectSourceSerializer(private val cryptographyManager: CryptographyManager):
    t_2<ConnectSource> {

    private val defaultValue: ConnectSource = ConnectSource.getDefaultInstance()

    /**
     * Fallback for unreadable data. It is one shared default instance, not a fresh copy.
     */
    override fun a(): ConnectSource = defaultValue

    /**
     * Any decrypt or parse failure is reported and returns the default, so a read never throws.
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
     * A failed write is only reported. The caller sees no exception.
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
