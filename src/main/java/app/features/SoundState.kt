package app.features

/**
 * The options given when the SDK is built: the scream sound asset and whether logging plays.
 * Each Messenger2.Builder owns one and changes it in place.
 */
class SoundState {
    var soundAsset: ScreamSound? = null

    /** Whether the SDK logs (SdkLogger is configured with it). */
    var isPlaying: Boolean = false

    /** The name of the scream sound asset, or null when none was set. */
    val soundName: String?
        get() = soundAsset?.name

    class ScreamSound(val name: String)
}
