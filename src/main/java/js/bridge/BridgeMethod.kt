/*
 * Maps bridge method name strings to enum constants; the lookup scans values linearly and returns
 * null for a null or unknown name.
 */
package js.bridge

enum class BridgeMethod(val methodName: String){
  SHOW_TOAST("showToast"),
  GET_EXTERNAL_STORAGE_PUBLIC_DIRECTORY("getExternalStoragePublicDirectory"),;
  companion object {
    fun fromMethodName(methodName: String?): BridgeMethod? {
      methodName?.let { methodName ->
        BridgeMethod.values().forEach { bridgeMethod ->
          if (bridgeMethod.methodName == methodName) {
            return bridgeMethod
          }
        }
      }
      return null
    }
  }
}
