package dns.blocking

/**
 * The block mode the tunnel runs with (0: the default, no app blocking mode).
 */
class BlockModeSettings private constructor() {
    val mode: Long = 0L

    companion object {
        private val instance = BlockModeSettings()

        @JvmStatic
        fun getInstance(): BlockModeSettings = instance
    }
}
