/*
 * Keeps one process-wide nullable user agent and turns base and service strings into URLs; the two
 * URL helpers are pure and never read the user agent.
 */
package velroro

object CloudConfig {
    private var userAgent: String? = null

    fun getUserAgent(): String? = userAgent

    fun setUserAgent(userAgent: String) {
        this.userAgent = userAgent
    }

    /**
     * Joins with exactly one slash and drops one trailing slash, so "h/" plus "/a/" gives "h/a". A
     * null or empty service returns baseUrl unchanged.
     */
    fun buildUrl(baseUrl: String, service: String?): String {
        var result = baseUrl
        var queryUrl = service

        if (!queryUrl.isNullOrEmpty()) {
            if (result.endsWith("/")) {
                if (queryUrl.startsWith("/")) {
                    queryUrl = queryUrl.substring(1)
                }
            } else {
                if (!queryUrl.startsWith("/")) {
                    queryUrl = "/$queryUrl"
                }
            }

            result += queryUrl

            if (result.endsWith("/")) {
                result = result.substring(0, result.length - 1)
            }
        }

        return result
    }

    fun normalizeServerUrl(urlServer: String): String {
        var result = urlServer

        // nothing was set, default to it
        if (result.isEmpty()) {
            return "https://cloud-api.example"
        }

        if (!result.startsWith("http")) {
            result = "https://$result"
        }

        if (result.endsWith("/")) {
            result = result.substring(0, result.length - 1)
        }

        return result
    }
}
