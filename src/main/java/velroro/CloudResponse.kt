/*
 * Holds a service call's result text or error, together with the HTTP status and the raw body.
 */
package velroro

class CloudResponse(val result: String? = null, val error: CloudError? = null) {

    // http status code and entire response body
    var httpStatus: Int = -1
    var body: String = ""

    /**
     * Equality and hashCode use only result and error. Responses that differ only in httpStatus or
     * body compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is CloudResponse)
            return false

        if (result != other.result)
            return false

        if (error != other.error)
            return false

        return true
    }

    override fun hashCode(): Int {
        var result = result?.hashCode() ?: 0
        result = 31 * result + (error?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "CloudResponse(result=$result, error=$error)"
}
