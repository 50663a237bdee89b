/*
 * Carries an error code, a message and an optional payload; the code defaults to -1.
 */
package velroro

data class CloudError(
        val code: Int = -1,
        val message: String? = null,
        val data: String? = null)
