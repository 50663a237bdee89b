/*
 * Converts ConnectSource messages to and from a DataStore file through CryptographyManager.
 * writeTo encrypts the message bytes into the stream, and readFrom decrypts the stream before
 * parsing it. Read errors go to the crash reporter, when there is one, and fall back to the
 * default instance.
 */
package app.connect.serializer

import com.bd.android.connect.ConnectSource
import com.bd.android.shared.SharedUtils
import crypto.CryptographyManager
import java.io.InputStream
import java.io.OutputStream
import androidx.datastore.core.Serializer

class ConnectSourceSerializer(private val cryptographyManager: CryptographyManager):
    Serializer<ConnectSource> {


    override val defaultValue: ConnectSource = ConnectSource.getDefaultInstance()

    override suspend fun readFrom(input: InputStream): ConnectSource {
        return try {
            ConnectSource.parseFrom(cryptographyManager.decrypt(input))
        } catch (exception: Exception) {
            SharedUtils.getCrashReporter()?.report(exception)
            exception.printStackTrace()
            // Catching the error here hides the failure from DataStore, which then takes the
            // default instance as the current data.
            defaultValue
        }
    }

    /**
     * A failed write is reported and then rethrown so the caller sees the exception.
     */
    override suspend fun writeTo(t: ConnectSource, output: OutputStream) {
        try {
            cryptographyManager.encrypt(t.toByteArray(), output)
        } catch (exception: Exception) {
            SharedUtils.getCrashReporter()?.report(exception)
            exception.printStackTrace()
            throw exception
        }
    }
}
