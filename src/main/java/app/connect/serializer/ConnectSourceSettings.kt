/*
 * Persists a ConnectSource record holding a user token and a device id in a DataStore file whose
 * serializer uses ConnectSourceCryptographyManager, and separately reads or clears a second file,
 * connect.pb, through ConnectSourceEncryptedSerializer with LegacyCryptographyManager. The token
 * and id are mirrored in two mutable fields, which are filled from the store during construction.
 * Getters and contains checks answer from these fields unless a field still equals the
 * ConnectSource default, and in that case they read the store. Setters and clearers update the
 * field first and then write the record. Every store access runs inside runBlocking, so each
 * public call blocks its caller until the disk read or write finishes.
 */
package app.connect.serializer

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import com.bd.android.connect.ConnectSource
import com.bd.android.shared.SharedUtils
import crypto.LegacyCryptographyManager
import crypto.ConnectSourceCryptographyManager
import crypto.KeyRecreationHandler
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class ConnectSourceSettings(private val context: Context) {
    private val sourceFileName: String = "connect_source.pb"
    private val oldFileName: String = "connect.pb"
    /**
     * Cached copy of the stored token. Holding the ConnectSource default value means not known,
     * which makes getUserToken and containsUserToken read the store instead.
     */
    private var userToken: String = ConnectSource.getDefaultInstance().userToken
    private var deviceId: String = ConnectSource.getDefaultInstance().deviceId

    // Runs when the encryption key had to be recreated, so the stored data is reset.
    private val corruptionHandler = KeyRecreationHandler {
        // The same handler is given to both cryptography managers, so a recreation reported by
        // either one resets both files.
        SharedUtils.getCrashReporter()?.log("DataStore cleared due to key recreation")
        clearOldConnectSource()
        clearConnectSource()
    }

    /**
     * This must be declared after corruptionHandler, because property initializers run top to
     * bottom and the handler would otherwise still be unset when passed to ConnectSourceCryptographyManager.
     */
    private val dataStore: ReadOnlyProperty<Context, DataStore<ConnectSource>> = dataStore<ConnectSource>(
        fileName = sourceFileName,
        serializer = ConnectSourceSerializer(ConnectSourceCryptographyManager(corruptionHandler, context))
    )

    private val oldDataStore: ReadOnlyProperty<Context, DataStore<ConnectSource>> = dataStore<ConnectSource>(
        fileName = oldFileName,
        serializer = ConnectSourceEncryptedSerializer(LegacyCryptographyManager(corruptionHandler, context))
    )


    /**
     * Runs after all property initializers, so dataStore already exists here. This is a blocking
     * disk read on the constructing thread.
     */
    init {
        val pref = getConnectSource()
        userToken = pref.userToken
        deviceId = pref.deviceId
    }

    private fun clearConnectSource() {
        runBlocking {
            getDataStore(context).updateData { value ->
                value.toBuilder().clear().build()
            }
        }
    }

    private fun getConnectSource(): ConnectSource {
        return runBlocking {
            getDataStore(context).data.first() ?: ConnectSource.getDefaultInstance()
        }
    }

    /**
     * The androidx dataStore delegate builds the DataStore on first access and returns that same
     * instance on later calls through this delegate.
     */
    private fun getDataStore(context: Context) = dataStore.getValue(context, ::dataStore)

    private fun getOldDataStore(context: Context) = oldDataStore.getValue(context, ::oldDataStore)

    fun clearDeviceId() {
        // Resetting the field to the default makes later getDeviceId and containsDeviceId calls go
        // back to the store.
        deviceId = ConnectSource.getDefaultInstance().deviceId
        runBlocking {
            getDataStore(context).updateData { value ->
                value.toBuilder().clearDeviceId().build()
            }
        }
    }

    fun clearOldConnectSource() {
        runBlocking {
            getOldDataStore(context).updateData { value ->
                value.toBuilder().clear().build()
            }
        }
    }

    fun clearUserToken() {
        userToken = ConnectSource.getDefaultInstance().userToken
        runBlocking {
            getDataStore(context).updateData { value ->
                value.toBuilder().clearUserToken().build()
            }
        }
    }

    fun containsDeviceId(): Boolean {
        // Only a default cached value triggers a store read, and the result read here is not
        // written back into the field.
        return if (deviceId == ConnectSource.getDefaultInstance().deviceId) {
            return runBlocking {
                getDataStore(context).data.first()?.let {
                    it.deviceId != ConnectSource.getDefaultInstance().deviceId
                } ?: false
            }
        } else {
            true
        }
    }

    fun containsUserToken(): Boolean {
        return if (userToken == ConnectSource.getDefaultInstance().userToken) {
            return runBlocking {
                getDataStore(context).data.first()?.let {
                    it.userToken != ConnectSource.getDefaultInstance().userToken
                } ?: false
            }
        } else {
            true
        }
    }

    fun getDeviceId(): String {
        // For example, after clearDeviceId the field holds the default, so the call reads the
        // store. That returns the default unless something has written the record since.
        if (deviceId != ConnectSource.getDefaultInstance().deviceId) {
            return deviceId
        }
        return runBlocking {
            getDataStore(context).data.first()?.deviceId ?: ConnectSource.getDefaultInstance().deviceId
        }
    }

    /**
     * Reads the older file as a whole record. Its fields are never copied into the cached
     * userToken or deviceId.
     */
    fun getOldConnectSource(): ConnectSource {
        return runBlocking {
            getOldDataStore(context).data.first() ?: ConnectSource.getDefaultInstance()
        }
    }

    fun getUserToken(): String {
        if (userToken != ConnectSource.getDefaultInstance().userToken) {
            return userToken
        }
        return runBlocking {
            getDataStore(context).data.first()?.userToken ?: ConnectSource.getDefaultInstance().userToken
        }
    }

    fun setDeviceId(deviceId: String) {
        // The field changes before updateData runs. If the write throws, this instance still
        // reports the new id while the file keeps the old one.
        this.deviceId = deviceId
        runBlocking {
            getDataStore(context).updateData { value ->
                value.toBuilder().setDeviceId(deviceId).build()
            }
        }
    }

    fun setUserToken(userToken: String) {
        // Same order as setDeviceId: the cache is updated first, then the record is written under
        // runBlocking.
        this.userToken = userToken
        runBlocking {
            getDataStore(context).updateData { value ->
                value.toBuilder().setUserToken(userToken).build()
            }
        }
    }
}
