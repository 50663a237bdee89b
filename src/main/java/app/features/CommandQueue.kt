package app.features

import accountprivacy.PrivacyCommand

/**
 * Commands, and the last enabled state, sent to a feature before its listener registered; kept
 * per feature until the listener takes them.
 */
class CommandQueue {

    enum class QueueType {
        Privacy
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

    class Queue {
        private val commands = mutableListOf<PrivacyCommand<*>>()
        private var enabledState = EnabledState()

        /** The queued commands in the order they were sent. */
        @Synchronized
        fun getCommands(): List<PrivacyCommand<*>> = commands.toList()

        fun getEnabledState(): EnabledState = enabledState

        @Synchronized
        fun add(command: PrivacyCommand<*>) {
            commands.add(command)
        }

        /** Keeps only the last state sent. */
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
        private val queues = HashMap<QueueType, Queue>()

        @Synchronized
        fun getQueue(type: QueueType): Queue = queues.getOrPut(type) { Queue() }
    }
}
