package app.net

import xw.z_2

// Default setup applied to the client builder
internal object ConfigDefaults : (z_2.a_2) -> Unit {
    /**
     * This object holds no state, so the single shared instance serves every ClientConfig.
     */
    override fun invoke(builder: z_2.a_2) {
        builder.f(false)
        builder.g(false)
        builder.O(true)
    }
}
