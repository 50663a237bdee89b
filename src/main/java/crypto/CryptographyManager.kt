package crypto

import java.io.InputStream
import java.io.OutputStream

/**
 * Encrypts what a DataStore serializer writes and decrypts what it reads.
 */
interface CryptographyManager {
    fun encrypt(bytes: ByteArray, output: OutputStream)

    fun decrypt(input: InputStream): ByteArray
}
