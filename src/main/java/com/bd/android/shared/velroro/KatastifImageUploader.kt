/*
 * Uploads a bitmap in two steps. It compresses the image to PNG and registers it with an add
 * request on the katastif/manager cloud service, carrying its MD5 and metadata. If the reply
 * supplies an upload uri, it then POSTs the raw bytes there over HTTPS. Most failures come back as
 * BdCloudCommResponse values with negative codes rather than as exceptions, apart from the
 * declared digest and JSON exceptions.
 */
package com.bd.android.shared.velroro

import android.graphics.Bitmap
import com.bd.android.shared.BDUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.math.BigInteger
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection

object KatastifImageUploader {
   private const val TAG = "KatastifImageUploader"

   private const val SERVICE_KATASTIF = "katastif/manager"
   private const val METHOD_ADD = "add"

   private const val JKEY_SERIVCE = "service"
   private const val JKEY_METADATA = "metadata"
   private const val JKEY_MD5 = "md5"
   private const val JKEY_URI = "uri"
   private const val JKEY_URI_ID = "id"
   private const val JKEY_M_CONTENT_TYPE = "content_type"
   private const val JKEY_M_FILE_NAME = "file_name"

   private const val CAMERA_PHOTO_FILENAME = "android_photo_filename.jpeg"
   const val VAL_CONTENT_TYPE_IMAGE = "image/png"

   /**
    * @param service: service name sent in the add request
    * @param image: image bitmap, converted to a PNG byte array before upload
    * @param connectSource: JSON object to specify the source from which image is sent
    * @return BdCloudCommResponse of the add request, or of the image upload
    * when the add request returned an upload uri
    */
   @Throws(NoSuchAlgorithmException::class, JSONException::class)
   fun upload(service: String, image: Bitmap, connectSource: JSONObject): BdCloudCommResponse {

      val imageByteArray = bitmapToByteArray(image)
      // Hashes the exact PNG bytes that are later uploaded, so both steps describe the same
      // payload.
      val md5 = getMd5(imageByteArray)

      // perform the add request
      val metadata = JSONObject()
         .put(JKEY_M_CONTENT_TYPE, VAL_CONTENT_TYPE_IMAGE)
         .put(JKEY_M_FILE_NAME, CAMERA_PHOTO_FILENAME)

      val addRequest = JSONObject()
         .put(JKEY_METADATA, metadata)
         .put(JKEY_SERIVCE, service)
         .put(JKEY_MD5, md5)

      // A null reply from BdCloudComm becomes code -107 instead of propagating.
      val cloudCommResponse =
         BdCloudComm()
            .request(SERVICE_KATASTIF, METHOD_ADD, addRequest, connectSource)
            ?: return BdCloudCommResponse(
               -107,
               "Response is null"
               )

      // Any non-200 add reply, or a 200 without a result object or upload uri, is returned to the
      // caller unchanged.
      if (cloudCommResponse.httpResponseCode == 200) {

         val addResult = cloudCommResponse.resultResponse ?: return cloudCommResponse
         val imageId = addResult.optString(JKEY_URI_ID)
         val uploadUrl = addResult.optString(JKEY_URI)

         if(!uploadUrl.isNullOrEmpty()) {
            return uploadImage(imageByteArray, uploadUrl, imageId)
         }
      }

      return cloudCommResponse
   }

   /**
    * POSTs the bytes as an octet stream and expects a 200 whose body is JSON containing an md5; on
    * success the id from the add step is added to that JSON and returned as the message with the
    * HTTP code.
    */
   private fun uploadImage(imageByteArray: ByteArray, uri: String, id: String): BdCloudCommResponse {
      val lHttpResponseCode: Int
      val urlConnection: HttpsURLConnection
      val resultResponse: String
      try {
         val url = URL(uri)
         urlConnection = url.openConnection() as HttpsURLConnection
         urlConnection.doInput = true
         urlConnection.doOutput = true
         urlConnection.useCaches = false
         urlConnection.requestMethod = "POST"
         urlConnection.setRequestProperty("Content-type", "application/octet-stream")
         // Only the connect timeout is set; reads use the connection's default.
         urlConnection.connectTimeout = TimeUnit.SECONDS.toMillis(30L)
            .toInt()

         val outputStream = DataOutputStream(urlConnection.outputStream)
         outputStream.write(imageByteArray)
         // Closing the stream finishes the request body before responseCode sends it and waits for
         // the reply.
         outputStream.close()

         lHttpResponseCode = urlConnection.responseCode

         if (lHttpResponseCode != 200) {
            BDUtils.logDebugError(
               TAG,
               "Image upload response code error:" + lHttpResponseCode
               )

            return BdCloudCommResponse(
               lHttpResponseCode,
               "Response code error:" + lHttpResponseCode
               )
         }

         val `is` = BufferedInputStream(urlConnection.inputStream)
         resultResponse = `is`.bufferedReader().use { it.readText() }
         `is`.close()
      } catch (e: IOException) {
         // Any I/O failure during connect, write or read maps to -101.
         BDUtils.logDebugError(TAG, "Upload failed, reason=" + e.message)
         return BdCloudCommResponse(
            -101,
            "Upload failed"
         )
      }

      // Parsing happens after the stream is read, so a malformed body is reported as -108 with the
      // raw text.
      try {
         val result = JSONObject(resultResponse)
         val jsonMd5 = result.optString(JKEY_MD5)
         // A 200 without an md5 field is treated as a failed upload, -101.
         if (jsonMd5.isNullOrEmpty()) {
            return BdCloudCommResponse(
               -101,
               "Upload failed. md5 is null or empty"
               )
         }

         BDUtils.logDebugDebug(TAG, "Image upload success:$result")

         //add also the im age id
         result.put(JKEY_URI_ID, id)

         return BdCloudCommResponse(lHttpResponseCode, result.toString())

      } catch (e: JSONException) {
         BDUtils.logDebugError(TAG, "Error reading result json for result:$resultResponse")
         return BdCloudCommResponse(
            -108,
            "Error reading json:$resultResponse"
            )
      } finally {
         // Runs for every exit of the parsing block, including the missing-md5 return.
         urlConnection.disconnect()
      }
   }

   /**
    * BigInteger drops leading zero nibbles, so the hex is left-padded back to 32 characters; e.g.
    * a digest starting with 0x0A gives 31 digits, one 0 is prefixed, and the result is uppercased.
    */
   @Throws(NoSuchAlgorithmException::class)
   private fun getMd5(imageByteArray: ByteArray): String {
      val md5 = MessageDigest.getInstance("MD5")
      val messageDigest = md5.digest(imageByteArray)
      val number = BigInteger(1, messageDigest)

      val stringMd5 = number.toString(16)
      val prefix = "0".repeat(32 - stringMd5.length)

      return "$prefix$stringMd5".uppercase()
   }

   private fun bitmapToByteArray(bitmap: Bitmap): ByteArray {
      val byteArrayOutputStream = ByteArrayOutputStream()
      // PNG is lossless, so the quality argument 100 has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
      return byteArrayOutputStream.toByteArray()
   }
}
