package app.features

/**
 * Commands, and the last enabled state, sent to a feature before its listener registered; kept
 * per feature until the listener takes them.
 */
class CommandQueue {

    enum class QueueType {
        Privacy, AppLock, FentaRel, SoldeNo, Antimalware, Antitheft, Ncc
    }

    /** An enabled state that may not have been sent yet (isSet false). */
    class EnabledState {
        private var set = false
        private var value = false

        fun isSet(): Boolean = set

        fun getValue(): Boolean = value

        internal fun store(enabled: Boolean) {
            value = enabled
            set = true
        }
    }

    class Queue<C : CommandLogger> {
        private val commands = mutableListOf<C>()
        private var enabledState = EnabledState()

        /** The queued commands in the order they were sent. */
        @Synchronized
        fun getCommands(): List<C> = commands.toList()

        @Synchronized
        fun getEnabledState(): EnabledState = enabledState

        @Synchronized
        fun add(command: C) {
            commands.add(command)
        }

        /** Keeps only the last state sent. */
        @Synchronized
        fun setEnabled(enabled: Boolean) {
            enabledState.store(enabled)
        }

        @Synchronized
        fun clear() {
            commands.clear()
            enabledState = EnabledState()
        }
    }

    companion object {
        private val queues = HashMap<QueueType, Queue<*>>()

        /** The one queue of the feature; each feature queues only its own commands. */
        @Suppress("UNCHECKED_CAST")
        @Synchronized
        fun <C : CommandLogger> getQueue(type: QueueType): Queue<C> = queues.getOrPut(type) { Queue<C>() } as Queue<C>
    }
}
