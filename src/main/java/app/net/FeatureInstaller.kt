/*
 * Runs the caller's block on a fresh ClientConfig, then returns that config wrapped in
 * FalxScanner.
 */
package app.net

import br.a_2
import br.g_2

object FeatureInstaller : g_2<ClientConfig> {
    override fun a(block: ClientConfig.() -> Unit): a_2 {
        val userConfig = ClientConfig()
        userConfig.block()
        return FalxScanner(userConfig)
    }
}
