/*
 * Stores ConnectSource protobuf messages for an androidx DataStore, with the bytes encrypted
 * through SecondaryCryptographyManager. DataStore calls readFrom when it loads and writeTo when it
 * saves. A failed read is reported and gives the default instance. A failed write is reported and
 * rethrown.
 */
package app.connect.serializer

import com.bd.android.connect.ConnectSource
import com.bd.android.shared.SharedUtils
import crypto.SecondaryCryptographyManager
import java.io.InputStream
import java.io.OutputStream
import androidx.datastore.core.Serializer

class ConnectSourceEncryptedSerializer(private val cryptographyManager: SecondaryCryptographyManager):
    Serializer<ConnectSource> {


    /**
     * readFrom returns this when decrypting or parsing fails, so an unreadable file reads the same
     * as an empty one.
     */
    override val defaultValue: ConnectSource = ConnectSource.getDefaultInstance()

    override suspend fun readFrom(input: InputStream): ConnectSource {
        return try {
            ConnectSource.parseFrom(cryptographyManager.decrypt(input))
        } catch (exception: Exception) {
            SharedUtils.getCrashReporter()?.report(exception)
            exception.printStackTrace()
            defaultValue
        }
    }

    /**
     * Write errors are reported and rethrown, so the caller can tell a write failed.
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
