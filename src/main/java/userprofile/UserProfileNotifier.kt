package userprofile

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Tells its listeners when the stored account profile (name, e-mail, picture, status) changed.
 */
object UserProfileNotifier {

    fun interface Listener {
        fun onProfileChanged(userName: String?, email: String?, profileImageUrl: String?, userStatus: String?)
    }

    private val listeners = CopyOnWriteArraySet<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun notifyProfileChanged(userName: String?, email: String?, profileImageUrl: String?, userStatus: String?) {
        listeners.forEach { it.onProfileChanged(userName, email, profileImageUrl, userStatus) }
    }
}
