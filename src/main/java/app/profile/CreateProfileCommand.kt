/*
 * Carries the data for creating a profile: first name and birthday are required, and last name and
 * picture URL may be null. The callback is handed to MANAGEMENT.
 */
package app.profile

import velroro.CloudJsonObject
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.management.sdk.commands.MANAGEMENT
import com.lantavia.management.sdk.commands.ManagementError

class CreateProfileCommand(
    val firstName: String,
    val lastName: String?,
    val birthday: Long,
    val profilePictureUrl: String?,
    val callback: (EvroVioResponse<CloudJsonObject, out ManagementError>) -> Unit
) : MANAGEMENT<CloudJsonObject>(callback) {

}
