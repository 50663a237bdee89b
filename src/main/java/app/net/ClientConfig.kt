/*
 * Holds client settings behind private setters: requestConfig and builder start null, retryCount
 * starts at 10 and configBlock defaults to ConfigDefaults.
 */
package app.net

import br.f_2
import xw.h0_2
import xw.z_2

class ClientConfig : f_2() {
    var requestConfig: z_2? = null
        private set

    var configBlock: z_2.a_2.() -> Unit = ConfigDefaults
        private set

    var retryCount: Int = 10
        private set

    var builder: h0_2.a_2? = null
        private set
}
