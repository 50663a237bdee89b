/*
 * Uploads an image in two calls. It first registers an "add" request carrying metadata, the
 * service name and an uppercase hex MD5 of the bytes. If the reply names a uri, it passes the
 * bytes, uri and id to SharedCloudComm.uploadImage and returns that result.
 */
package velroro

import okio.ByteString.Companion.toByteString

object ImageUploader {

    private fun md5Hex(byteArray: ByteArray): String {
        return byteArray.toByteString().md5().hex().uppercase()
    }

    suspend fun upload(service: String, imageByteArray: ByteArray, connectSource: CloudJsonObject): CloudResponse? {
        val md5 = md5Hex(imageByteArray)

        val innerM = CloudJsonObject()
        innerM.putString("content_type", "image/png")
        innerM.putString("file_name", "android_photo_filename.jpeg")

        val data = CloudJsonObject()
        data.putObject("metadata", innerM)
        data.putString("service", service)
        data.putString("md5", md5)

        // A null reply becomes a CloudResponse with error -107 rather than null.
        val response = SharedCloudComm().request("katastif/manager", "add", data, connectSource)
            ?: return CloudResponse(null, CloudError(-107, "Response is null"))

        if (response.httpStatus != 200) {
            return response
        }

        if (response.result != null) {
            if (response.result!!.isValidJson()) {
                val theWholeResponse = CloudJsonObject(response.result!!)

                val photoId = theWholeResponse.getString("id")
                val uri = theWholeResponse.getString("uri")

                // A non-200 status, a missing or non-object result, or an empty uri all fall
                // through to returning the registration response itself.
                if (uri.isNotEmpty()) {
                    return SharedCloudComm().uploadImage(imageByteArray, uri, photoId)
                }
            }
        }

        return response
    }
}
