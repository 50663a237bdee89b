package dns

/**
 * Outcome of one DNS transaction of the tunnel, in the order of the library's status codes 0 to 5,
 * then INTERNAL_ERROR for any other code and CANCELED for a transaction that was dropped.
 */
enum class TransactionStatus {
    START,
    COMPLETE,
    SEND_FAIL,
    NO_RESPONSE,
    BAD_QUERY,
    BAD_RESPONSE,
    INTERNAL_ERROR,
    CANCELED
}
