package crypto

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.KeyStoreException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlin.concurrent.thread

/**
 * AES-256-GCM under a key named [alias]. The key lives in the Android key store; where the
 * platform has none, in a PKCS12 key store file of the app. Written form: IV length, IV,
 * ciphertext length, ciphertext.
 */
internal class AesGcmCipher(
    private val alias: String,
    private val keyStoreFile: () -> File,
    private val handler: KeyRecreationHandler
) {
    private val lock = Any()

    fun encrypt(bytes: ByteArray, output: OutputStream) {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key(create = true))
        val encrypted = cipher.doFinal(bytes)
        DataOutputStream(output).apply {
            writeInt(cipher.iv.size)
            write(cipher.iv)
            writeInt(encrypted.size)
            write(encrypted)
            flush()
        }
    }

    /**
     * An empty input (a store never written) decrypts to an empty array. Data whose key is gone
     * can't be read: a new key is made, the handler is told on another thread (it may touch the
     * store that is reading now) and this throws.
     */
    fun decrypt(input: InputStream): ByteArray {
        val data = DataInputStream(input)
        val ivSize = try {
            data.readInt()
        } catch (e: java.io.EOFException) {
            return ByteArray(0)
        }
        val iv = ByteArray(ivSize).also { data.readFully(it) }
        val encrypted = ByteArray(data.readInt()).also { data.readFully(it) }
        val key = key(create = false) ?: run {
            key(create = true)
            thread { handler.onKeyRecreated() }
            throw GeneralSecurityException("the key of $alias was recreated")
        }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        return cipher.doFinal(encrypted)
    }

    private fun key(create: Boolean): SecretKey? = synchronized(lock) {
        val androidStore = try {
            KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }
        } catch (e: KeyStoreException) {
            null
        }
        if (androidStore != null) androidKey(androidStore, create) else fileKey(create)
    }

    private fun androidKey(store: KeyStore, create: Boolean): SecretKey? {
        (store.getEntry(alias, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }
        if (!create) return null
        val generator = KeyGenerator.getInstance("AES", ANDROID_KEY_STORE)
        generator.init(
            android.security.keystore.KeyGenParameterSpec.Builder(
                alias,
                android.security.keystore.KeyProperties.PURPOSE_ENCRYPT or
                    android.security.keystore.KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(android.security.keystore.KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(android.security.keystore.KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(KEY_BITS)
                .build()
        )
        return generator.generateKey()
    }

    private fun fileKey(create: Boolean): SecretKey? {
        val file = keyStoreFile()
        val store = KeyStore.getInstance("PKCS12")
        val password = alias.toCharArray()
        if (file.exists()) {
            file.inputStream().use { store.load(it, password) }
            (store.getKey(alias, password) as? SecretKey)?.let { return it }
        } else {
            store.load(null, password)
        }
        if (!create) return null
        val key = KeyGenerator.getInstance("AES").apply { init(KEY_BITS) }.generateKey()
        store.setEntry(alias, KeyStore.SecretKeyEntry(key), KeyStore.PasswordProtection(password))
        file.parentFile?.mkdirs()
        file.outputStream().use { store.store(it, password) }
        return key
    }

    private companion object {
        const val ANDROID_KEY_STORE = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val TAG_BITS = 128
        const val KEY_BITS = 256
    }
}
