/*
 * Sealed set of log outputs with string ids; the Logcat object equals any LogcatOutput and prints
 * as Logcat.
 */
package ipversion

sealed class LogOutput(val id: String) {

    object LogcatOutput : LogOutput("0") {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            return other is LogcatOutput
        }

        override fun hashCode(): Int = 330249167

        override fun toString(): String = "Logcat"
    }
}
