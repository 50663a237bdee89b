package firewall

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Packages whose connections the firewall blocks.
 */
object BlockedAppsRepository {
    val blockedApps: MutableSet<String> = CopyOnWriteArraySet()
}
