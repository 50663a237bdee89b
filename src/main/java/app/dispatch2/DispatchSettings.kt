/*
 * Exposes saved dispatch settings as properties. Each property reads or writes one key in the
 * shared PrefsStore instance on every access, with no caching. The server URL instead comes from a
 * string resource. The dispatch list is kept as a JSON string array.
 */
package app.dispatch2

import com.chilisecurity.security.R
import com.lantavia.lambada.shared.context.AppContext
import velroro.CloudJsonObject
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

object DispatchSettings {
    /**
     * This is taken once, when the object is first used. Values only persist after
     * PrefsStore.initialize has run on this same instance; until then reads give defaults and
     * writes are dropped.
     */
    private val prefs = PrefsStore.getInstance()

    // The default server is the NIMBUS_TARGET setting, never a fixed host.
    val serverUrl: String
        get() = AppContext.requireInstance().getString(R.string.NIMBUS_TARGET)

    // Generates and stores a client UUID when none (or an empty one) is saved yet.
    @OptIn(ExperimentalUuidApi::class)
    val clientUuid: String
        get() {
            if (prefs.getString(CLIENT_UUID_KEY).isNullOrEmpty()) {
                prefs.putString(CLIENT_UUID_KEY, Uuid.random().toString())
            }
            return prefs.getString(CLIENT_UUID_KEY) ?: ""
        }

    /**
     * A missing entry decodes from "[]", so the getter returns an empty list. Each set re-encodes
     * the whole list, so changing one item means reading a copy, editing it and assigning it back.
     */
    var dispatchList: List<String>
        get() = CloudJsonObject.jsonConfig.decodeFromString(
                ListSerializer(String.serializer()),
                prefs.getString(DISPATCH_LIST_KEY) ?: "[]"
        )
        set(list) = prefs.putString(
                DISPATCH_LIST_KEY,
                Json.encodeToString(ListSerializer(String.serializer()), list)
        )

    var benchmarkInterval: Int
        get() = prefs.getInt(BENCHMARK_INTERVAL_KEY, 3600)
        set(value) = prefs.putInt(BENCHMARK_INTERVAL_KEY, value)

    /**
     * Reads 0L until a value has been stored.
     */
    var lastRefreshTime: Long
        get() = prefs.getLong(LAST_REFRESH_TIME_KEY, 0L)
        set(value) = prefs.putLong(LAST_REFRESH_TIME_KEY, value)

    private const val CLIENT_UUID_KEY = "client_uuid"
    private const val DISPATCH_LIST_KEY = "dispatch_list"
    private const val BENCHMARK_INTERVAL_KEY = "dispatch_benchmark_interval"
    private const val LAST_REFRESH_TIME_KEY = "dispatch_last_refresh_time"



}
