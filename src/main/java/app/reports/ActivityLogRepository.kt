/*
 * Turns the events recorded by StatsLogger into display entries off the main thread and publishes
 * them through LiveData. loadEvents starts a background build only when no build is running.
 * buildEvents maps each logged type to an icon and an alert flag, and the finished list is posted
 * only if its job was not cancelled. cancelLoad, loadEvents and isLoading all share the single
 * loadJob reference.
 */
package app.reports

import androidx.lifecycle.MutableLiveData
import app.stats2.StatsLogger
import com.bd.android.shared.BDUtils
import com.chilisecurity.security.R
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ActivityLogRepository {
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private val events = MutableLiveData<LinkedList<BdEvent>>()
    private var loadJob: Job? = null

    private fun buildEvents(stringProvider: StringProvider): LinkedList<BdEvent> {
        val list = LinkedList<BdEvent>()
        // A null event source yields an empty list, so observers still receive a value rather than
        // nothing.
        val events = StatsLogger.getEvents() ?: return list
        for (event in events) {
            val timestamp = event.timestamp
            val data = event.data
            // Each logged event type code gets its own icon; the red ones are flagged as alerts
            when (event.type) {
                1 -> list.add(
                    BdEvent(timestamp, data, R.drawable.malwarescanner, false)
                )

                2 -> list.add(
                    BdEvent(timestamp, data, R.drawable.fentarel, false)
                )

                3 -> list.add(
                    BdEvent(timestamp, data, R.drawable.malware_red, true)
                )

                4 -> list.add(
                    BdEvent(timestamp, data, R.drawable.fentarel_red, true)
                )

                // Only type 5 rewrites the payload, passing the raw data through the string
                // provider to build the unsecured Wi-Fi message.
                5 -> list.add(
                    BdEvent(timestamp, stringProvider.getUnsecuredWifiMessage(data), R.drawable.wifioff_red, true)
                )

                else -> list.add(
                    BdEvent(timestamp, data, R.drawable.reports, false)
                )
            }
        }

        return list
    }

    fun cancelLoad() {
        loadJob?.cancel()
        loadJob = null
    }

    fun getEvents(): MutableLiveData<LinkedList<BdEvent>> = events

    fun loadEvents(stringProvider: StringProvider) {
        val job = loadJob

        // A request made while a build is running is dropped, not queued. A finished or cancelled
        // job lets a new load start.
        if (job?.isActive == true) {
            BDUtils.logInfo("ActivityLogRepository", "another load request is in progress, ignoring current")
            return
        }

        loadJob = scope.launch {
            val result = buildEvents(stringProvider)
            // Skipping the post after cancellation keeps a late result from reaching observers
            // once cancelLoad has run.
            if (isActive) events.postValue(result)
        }
    }

    val isLoading: Boolean
        get() = loadJob?.isActive ?: false
}
