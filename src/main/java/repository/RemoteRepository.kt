/*
 * Turns each profile or PIN operation into one cloud request, sometimes preceded by an image
 * upload, and folds the outcome into a (code, body) pair. Every public method first runs its local
 * checks, then reads the current login id and builds auth headers from it. It then fills a
 * CloudJsonObject of parameters and sends it through the shared client to a named action on a
 * cloud path. Failed local checks return before any network call. Only a 200 reply gives code 0
 * with the parsed body; a missing reply gives -101, and any other status becomes the code.
 */
package repository

import velroro.CloudJsonObject
import velroro.CloudResponse
import velroro.ImageUploader
import app.identity.deviceId
import app.identity.loginId
import velroro.SharedCloudComm
import util.AuthHeaders
import util.ImageValidator

/**
 * Cloud-backed implementation of [Repository].
 * Builds request headers from the [AppIdentity] login id, validates inputs ([ImageValidator]),
 * calls [CloudJsonComm] / [ImageUploader], and maps responses to (code, body) pairs.
 *
 * Codes: 0 on success, -101 when no response arrived, 32602 without a login id,
 * 32603 when nothing is given to update, 32604 for an empty profile id,
 * 32605 for a rejected picture, otherwise the HTTP status.
 */
class RemoteRepository : Repository {

    /**
     * There is one client per repository instance, and deviceId is read only once, here at
     * construction, so a device id that appears or changes later never reaches selectServer for
     * this client.
     */
    private val client: SharedCloudComm = SharedCloudComm().also { comm ->
        deviceId?.let { comm.selectServer(it) }
    }

    /**
     * A null reply, a non-200 status, a missing result and an empty id all collapse to null, so
     * callers see a single "upload failed" case.
     */
    private fun extractId(response: CloudResponse?): String? {
        if (response?.httpStatus != 200) return null
        val result = response.result ?: return null
        val id = CloudJsonObject(result).getString("id")
        return if (id.isNotEmpty()) id else null
    }

    /**
     * The parameter object stays empty; the whole reply body is returned as the profile list.
     */
    override suspend fun getProfiles(): Pair<Int, CloudJsonObject?> {
        val loginId = loginId
            ?: return Pair(32602, null)
        val headers = AuthHeaders.create(loginId)
        val params = CloudJsonObject()
        val response = client.request("/connect/user_info", "profiles_list", params, headers)
            ?: return Pair(-101, null)
        if (response.httpStatus != 200) return Pair(response.httpStatus, null)
        return Pair(0, CloudJsonObject(response.body))
    }

    override suspend fun getProfile(profileId: String): Pair<Int, CloudJsonObject?> {
        // The empty-id check runs before the login check, so an empty id with no login yields
        // 32604, not 32602.
        if (profileId.isEmpty()) return Pair(32604, null)
        val loginId = loginId
            ?: return Pair(32602, null)
        val headers = AuthHeaders.create(loginId)
        val params = CloudJsonObject()
        params.putString("profile_id", profileId)
        val response = client.request("/connect/user_info", "profiles_get", params, headers)
            ?: return Pair(-101, null)
        if (response.httpStatus != 200) return Pair(response.httpStatus, null)
        return Pair(0, CloudJsonObject(response.body))
    }

    override suspend fun updateProfile(
        profileId: String,
        firstName: String?,
        lastName: String?,
        birthday: Long?,
        profilePicture: ByteArray?,
        profilePictureUrl: String?
    ): Pair<Int, CloudJsonObject?> {
        // isMeta is true when no name or birthday is given, meaning the call can only change the
        // picture.
        val isMeta = firstName == null && lastName == null && birthday == null
        if (isMeta && profilePicture == null && profilePictureUrl == null) {
            return Pair(32603, null)
        }
        // The checks run in the order 32603, 32605, 32602, so an invalid picture is reported even
        // when no login id exists.
        if (profilePicture != null && ImageValidator.isInvalid(profilePicture)) {
            return Pair(32605, null)
        }
        val loginId = loginId
            ?: return Pair(32602, null)
        val headers = AuthHeaders.create(loginId)
        val params = CloudJsonObject()
        params.putString("profile_id", profileId)
        if (firstName != null) params.putString("first_name", firstName)
        if (lastName != null) params.putString("last_name", lastName)
        if (birthday != null) params.putLong("birthday", birthday)
        // Picture bytes take precedence over a URL; when both are given, the URL is not sent.
        if (profilePicture != null) {
            val imgResponse = ImageUploader.upload("connect-resources", profilePicture, headers)
            val picId = extractId(imgResponse)
            if (picId != null) {
                params.putString("profile_pic_id", picId)
            } else if (isMeta) {
                return Pair(imgResponse?.httpStatus ?: -101, null)
            }
        } else if (profilePictureUrl != null) {
            params.putString("profile_pic", profilePictureUrl)
        }
        val response = client.request("/connect/user_info", "profiles_set", params, headers)
            ?: return Pair(-101, null)
        if (response.httpStatus != 200) return Pair(response.httpStatus, null)
        return Pair(0, CloudJsonObject(response.body))
    }

    override suspend fun deleteProfile(profileId: String): Pair<Int, CloudJsonObject?> {
        if (profileId.isEmpty()) return Pair(32604, null)
        val loginId = loginId
            ?: return Pair(32602, null)
        val headers = AuthHeaders.create(loginId)
        val params = CloudJsonObject()
        params.putString("profile_id", profileId)
        val response = client.request("/connect/user_info", "profiles_rm", params, headers)
            ?: return Pair(-101, null)
        if (response.httpStatus != 200) return Pair(response.httpStatus, null)
        return Pair(0, CloudJsonObject(response.body))
    }

    override suspend fun createProfile(
        firstName: String,
        lastName: String?,
        birthday: Long,
        profilePicture: ByteArray?,
        profilePictureUrl: String?
    ): Pair<Int, CloudJsonObject?> {
        // The picture is checked before the login id, so an invalid picture yields 32605 even
        // without a login.
        if (profilePicture != null && ImageValidator.isInvalid(profilePicture)) {
            return Pair(32605, null)
        }
        val loginId = loginId
            ?: return Pair(32602, null)
        val headers = AuthHeaders.create(loginId)
        val params = CloudJsonObject()
        params.putString("first_name", firstName)
        params.putLong("birthday", birthday)
        // Every profile created here is sent with type "child".
        params.putString("type", "child")
        if (lastName != null) params.putString("last_name", lastName)
        if (profilePicture != null) {
            val imgResponse = ImageUploader.upload("connect-resources", profilePicture, headers)
            val picId = extractId(imgResponse)
            // A failed upload is ignored, so the profile is still created without a picture and
            // the code reflects only the profiles_create reply.
            if (picId != null) params.putString("profile_pic_id", picId)
        } else if (profilePictureUrl != null) {
            params.putString("profile_pic", profilePictureUrl)
        }
        val response = client.request("/connect/user_info", "profiles_create", params, headers)
            ?: return Pair(-101, null)
        if (response.httpStatus != 200) return Pair(response.httpStatus, null)
        return Pair(0, CloudJsonObject(response.body))
    }

    override suspend fun getPin(): Pair<Int, CloudJsonObject?> {
        val loginId = loginId
            ?: return Pair(32602, null)
        val headers = AuthHeaders.create(loginId)
        // Unlike the profile calls, this request sets device_id to "all" and replaces app_id in
        // the auth headers before asking /connect/settings for the ncc_pin setting.
        headers.putString("device_id", "all")
        headers.remove("app_id")
        headers.putString("app_id", "YOUR_APP_ID")
        val params = CloudJsonObject()
        params.putString("setting_name", "ncc_pin")
        val response = client.request("/connect/settings", "get_one", params, headers)
            ?: return Pair(-101, null)
        if (response.httpStatus != 200) return Pair(response.httpStatus, null)
        return Pair(0, CloudJsonObject(response.body))
    }
}
