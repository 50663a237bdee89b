/*
 * Carries the data for updating the profile with profileId, where every other field is nullable.
 * The callback is handed to the MANAGEMENT superclass constructor.
 */
package app.profile

import velroro.CloudJsonObject
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.management.sdk.commands.MANAGEMENT
import com.lantavia.management.sdk.commands.ManagementError

class UpdateProfileCommand(
    val profileId: String,
    val firstName: String?,
    val lastName: String?,
    val birthday: Long?,
    val profilePictureUrl: String?,
    val callback: (EvroVioResponse<CloudJsonObject, out ManagementError>) -> Unit
) : MANAGEMENT<CloudJsonObject>(callback) {

}
