/*
 * Holds a single SecureRandom, created when the object is first used and shared by every caller.
 */
package app.uuid

import java.security.SecureRandom

internal object SecureRandomHolder {

    private val random = SecureRandom()

    fun getRandom(): SecureRandom = random
}
