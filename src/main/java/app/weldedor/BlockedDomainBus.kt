/*
 * Passes each blocked-domain event to every registered observer in the order they were added;
 * addObserver skips an observer that is already registered.
 */
package app.weldedor

import dns.benchmark.DnsQueryData
import org.json.JSONException
import java.util.concurrent.CopyOnWriteArrayList

object BlockedDomainBus {

    interface DomainBlockedObserver {
        @Throws(JSONException::class)
        fun onDomainBlocked(dnsQueryData: DnsQueryData)
    }

    /**
     * Notifications iterate over a snapshot, so an observer that is added or removed during one
     * does not change that pass.
     */
    private val observers = CopyOnWriteArrayList<DomainBlockedObserver>()

    @Throws(JSONException::class)
    fun notifyDomainBlocked(dnsQueryData: DnsQueryData) {
        for (observer in observers) {
            // A JSONException from one observer ends the loop and reaches the caller, so later
            // observers miss that event.
            observer.onDomainBlocked(dnsQueryData)
        }
    }

    fun addObserver(observer: DomainBlockedObserver) {
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    fun removeObserver(observer: DomainBlockedObserver) {
        observers.remove(observer)
    }
}
