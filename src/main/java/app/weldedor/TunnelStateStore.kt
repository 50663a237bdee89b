/*
 * Stores the last DNS server update payload, its time, the last DNS state and the tunnel state in
 * a private SharedPreferences file, and mirrors tunnel-state changes to a LiveData. Preferences
 * open lazily from the EvroVioProvider context. When the object is first used, init rewrites a
 * legacy boolean tunnel state as a string, so later getString reads do not throw
 * ClassCastException.
 */
package app.weldedor

import android.content.Context
import android.content.SharedPreferences
import app.evrovio.logging.EvroVioLogger
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.webprotectiondns.sdk.commands.CommandsHandlerImpl
import androidx.lifecycle.MutableLiveData
import app.productmode.ProtectionType as TunnelStatus

object TunnelStateStore {
    /**
     * The `!!` throws without a context. Because init reads preferences, first use of this object
     * already needs a context.
     */
    private val preferences: SharedPreferences by lazy {
        EvroVioProvider.getContext()!!.getSharedPreferences("ncc_shared_file", Context.MODE_PRIVATE)
    }

    /**
     * Has no initial value; observers receive nothing until the tunnelState setter posts.
     */
    private val tunnelStateUpdates = MutableLiveData<String>()

    fun setLastDnsServersUpdate(updateJson: String?) {
        preferences.edit()
            .putString("LAST_DNS_SERVERS_UPDATE", updateJson)
            .apply()
    }

    val lastDnsServersUpdate: String?
        get() = preferences.getString("LAST_DNS_SERVERS_UPDATE", null)

    fun setLastDnsServersUpdateTime(time: Long) {
        preferences.edit()
            .putLong("LAST_DNS_SERVERS_UPDATE_TIME", time)
            .apply()
    }

    /**
     * -1 means the time was never stored.
     */
    val lastDnsServersUpdateTime: Long
        get() = preferences.getLong("LAST_DNS_SERVERS_UPDATE_TIME", -1)

    fun setLastDnsState(state: Int) {
        preferences.edit()
            .putInt("LAST_DNS_STATE", state)
            .apply()
    }

    /**
     * 0 means no state was ever stored.
     */
    val lastDnsState: Int
        get() = preferences.getInt("LAST_DNS_STATE", 0)

    // Current tunnel state, persisted in preferences
    var tunnelState: String
        get() = preferences.getString("last.tunnel.state", TunnelStatus.OFF.getValue())
            ?: TunnelStatus.OFF.getValue()
        set(state) {
            // do not set the state to OFF if it is already OFF
            if (tunnelState == TunnelStatus.OFF.getValue() && state == TunnelStatus.OFF.getValue()) {
                EvroVioLogger.logDebugWithTag("IdsSettings", "Setting tunnel state to OFF when it is already OFF. Will return")
                return
            }
            EvroVioLogger.logDebugWithTag("IdsSettings", "Setting tunnel state to $state")

            // Only OFF over OFF is suppressed; repeating any other value is still posted and
            // stored.
            tunnelStateUpdates
                .postValue(state)

            // apply updates the in-memory map at once, so the getter sees the new value
            // immediately while the disk write happens later.
            preferences.edit()
                .putString("last.tunnel.state", state)
                .apply()
        }

    /**
     * When the key already holds a string, getBoolean throws ClassCastException and the catch
     * leaves it unchanged, so the rewrite only changes a boolean value.
     */
    init {
        try {
            // convert a boolean value of last.tunnel.state to its string form
            if (preferences.contains("last.tunnel.state")) {
                if (preferences.getBoolean("last.tunnel.state", false)) {
                    // The set's elements may be null; contains still compares safely.
                    val servicesName: Set<String?> = CommandsHandlerImpl.lastFeatures
                    // A stored true becomes SOLDENO when the last features include either ncc name,
                    // otherwise WEB_PROTECTION.
                    if (servicesName.contains("ncc_full") || servicesName.contains("ncc_lite")) {
                        preferences.edit()
                            .putString("last.tunnel.state", TunnelStatus.SOLDENO.getValue())
                            .apply()
                    } else {
                        preferences.edit()
                            .putString("last.tunnel.state", TunnelStatus.WEB_PROTECTION.getValue())
                            .apply()
                    }
                } else {
                    // A stored false maps to the OFF string.
                    preferences.edit()
                        .putString("last.tunnel.state", TunnelStatus.OFF.getValue())
                        .apply()
                }
            }
        } catch (e: ClassCastException) {
            // already a string, no need to do anything
        }
    }

    /**
     * Returns the mutable instance, so callers can post to it too.
     */
    fun getTunnelStateUpdates(): MutableLiveData<String> {
        return tunnelStateUpdates
    }
}
