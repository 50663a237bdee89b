/*
 * Declares suspend operations to list, read, create, update and delete profiles and to read the
 * PIN setting, each returning a status code paired with an optional JSON body.
 */
package repository

import velroro.CloudJsonObject

/**
 * Repository interface for cloud-backed profile and settings operations.
 */
interface Repository {
    suspend fun getProfiles(): Pair<Int, CloudJsonObject?>
    suspend fun getProfile(profileId: String): Pair<Int, CloudJsonObject?>
    /**
     * In RemoteRepository, a null field is left out of the request and so stays unchanged.
     */
    suspend fun updateProfile(
        profileId: String,
        firstName: String?,
        lastName: String?,
        birthday: Long?,
        profilePicture: ByteArray?,
        profilePictureUrl: String?
    ): Pair<Int, CloudJsonObject?>
    suspend fun deleteProfile(profileId: String): Pair<Int, CloudJsonObject?>
    suspend fun createProfile(
        firstName: String,
        lastName: String?,
        birthday: Long,
        profilePicture: ByteArray?,
        profilePictureUrl: String?
    ): Pair<Int, CloudJsonObject?>
    suspend fun getPin(): Pair<Int, CloudJsonObject?>
}
