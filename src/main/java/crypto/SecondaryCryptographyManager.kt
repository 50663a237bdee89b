package crypto

import java.io.InputStream
import java.io.OutputStream

/**
 * The cryptography of the older connect source file, kept apart from [CryptographyManager].
 */
interface SecondaryCryptographyManager {
    fun encrypt(bytes: ByteArray, output: OutputStream)

    fun decrypt(input: InputStream): ByteArray
}
