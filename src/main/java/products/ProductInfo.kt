package products

/**
 * A product installed on this device, as announced on the local network: its app id and version.
 */
data class ProductInfo(val appId: String, val version: String?)
