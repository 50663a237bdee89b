/*
 * Routes profile and PIN management commands to a Repository and reports each outcome through the
 * command's own log and callback. initManagement must run first: it may start SharedMobileSdk,
 * registers a module listener with ModulesManager and sets the flag that isModuleInitialized
 * reports. sendManagementCommand picks a private sender by the command's runtime type. Each sender
 * launches a coroutine on the IO dispatcher and calls one repository method that yields a pair of
 * status code and payload. That pair becomes either a mapped error or a success response.
 */
package com.lantavia.management.sdk.commands

import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.ModulesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.evrovio.Logger
import app.profile.CreateProfileCommand
import app.profile.UpdateProfileCommand
import repository.Repository
import shared.SharedMobileSdk
import util.ManagementErrors
import util.toByteArray

internal class CommandsHandler(
    private val repository: Repository
) {
    /**
     * Set by initManagement and never cleared here. It turns true even when SharedMobileSdk was
     * skipped, so it shows that listener registration ran, not that the cloud SDK started.
     */
    private var isModuleInitialized = false

    /**
     * SharedMobileSdk is initialized only when both the EvroVio context and the cloud client id are
     * non-null. If either is missing, initialization is skipped without a log entry.
     */
    fun initManagement() {
        val context = EvroVioProvider.context
        if (context != null) {
            val cloudClientId = EvroVioProvider.nimbusClientId
            if (cloudClientId != null) {
                Logger.debug(
                    "ManagementSDKCommandsHandler",
                    "Initializing SharedMobileSDK"
                )
                SharedMobileSdk.initialize(context, cloudClientId)
            }
        }

        // Registration and the flag sit outside the null checks, so they run even when the context
        // or client id is missing. Each further initManagement call runs registerListener again.
        ModulesManager.registerListener(moduleListener)
        isModuleInitialized = true
    }

    fun isModuleInitialized() : Boolean = isModuleInitialized

    fun sendManagementCommand(cmd: MANAGEMENT<*>) {
        // The runtime type decides the sender. This when is a statement with no else branch, so a
        // command that matches none of these types is dropped with no log and no callback.
        when(cmd){
            is MANAGEMENT.CMD_GET_PROFILES -> sendGetProfilesCommand(cmd)
            is MANAGEMENT.CMD_GET_PROFILE -> sendGetProfileCommand(cmd)
            is MANAGEMENT.CMD_CREATE_PROFILE -> sendCreateProfileCommand(cmd)
            is MANAGEMENT.CMD_UPDATE_PROFILE -> sendUpdateProfileCommand(cmd)
            is MANAGEMENT.CMD_DELETE_PROFILE -> sendDeleteProfileCommand(cmd)
            is MANAGEMENT.CMD_GET_PIN -> sendGetPinCommand(cmd)
            is CreateProfileCommand -> sendInternalCreateProfileCommand(cmd)
            is UpdateProfileCommand -> sendInternalUpdateProfileCommand(cmd)
        }
    }

    private fun sendGetProfilesCommand(command: MANAGEMENT.CMD_GET_PROFILES) {
        // Each call builds a fresh CoroutineScope that no caller holds, so no caller can cancel
        // the work. The log and callback run on an IO dispatcher thread, not on the caller's
        // thread.
        CoroutineScope(Dispatchers.IO).launch {
            repository.getProfiles().let {
                // Any non-zero status, for example 3, becomes ManagementErrors.errorFromCode(3).
                // Status 0 with a null payload ends here, and the command gets no response at all.
                if (it.first != 0){
                    val error = ManagementErrors.errorFromCode(it.first)
                    // Logging comes before the callback, so the entry is written even if the
                    // callback throws.
                    command.log(error)
                    command.callback(error)
                }else {
                    it.second?.let { t ->
                        val success = EvroVioResponse.Success(t)
                        command.log(success)
                        command.callback(success)
                    }
                }
            }
        }
    }

    private fun sendGetProfileCommand(command: MANAGEMENT.CMD_GET_PROFILE) {
        CoroutineScope(Dispatchers.IO).launch {
            // Same status handling as the profile list query, with the command's profileId passed
            // through unchanged.
            repository.getProfile(command.profileId).let {
                if (it.first != 0){
                    val error = ManagementErrors.errorFromCode(it.first)
                    command.log(error)
                    command.callback(error)
                }else {
                    it.second?.let { t ->
                        val success = EvroVioResponse.Success(t)
                        command.log(success)
                        command.callback(success)
                    }
                }
            }
        }
    }

    private fun sendCreateProfileCommand(command: MANAGEMENT.CMD_CREATE_PROFILE) {
        CoroutineScope(Dispatchers.IO).launch {
            // The public create converts the picture to bytes with toByteArray and passes null for
            // the URL argument.
            repository.createProfile(command.firstName,
                command.lastName,
                command.birthday,
                toByteArray(command.profilePicture),
                null).let{
                    if (it.first != 0){
                        val error = ManagementErrors.errorFromCode(it.first)
                        command.log(error)
                        command.callback(error)
                    }else {
                        it.second?.let { t ->
                            val success = EvroVioResponse.Success(t)
                            command.log(success)
                            command.callback(success)
                        }
                    }
            }
        }
    }

    private fun sendInternalCreateProfileCommand(command: CreateProfileCommand) {
        CoroutineScope(Dispatchers.IO).launch {
            // Mirrors the public create but swaps the picture inputs: it passes no bytes and only
            // command.profilePictureUrl.
            repository.createProfile(command.firstName,
                command.lastName,
                command.birthday,
                null,
                command.profilePictureUrl).let{
                if (it.first != 0){
                    val error = ManagementErrors.errorFromCode(it.first)
                    command.log(error)
                    command.callback(error)
                }else {
                    it.second?.let { t ->
                        val success = EvroVioResponse.Success(t)
                        command.log(success)
                        command.callback(success)
                    }
                }
            }
        }
    }

    private fun sendInternalUpdateProfileCommand(command: UpdateProfileCommand) {
        CoroutineScope(Dispatchers.IO).launch {
            // Arguments are profileId, first name, last name, birthday, picture bytes, then
            // picture URL. The internal update fills only the URL slot.
            repository.updateProfile(command.profileId,
                command.firstName,
                command.lastName,
                command.birthday,
                null,
                command.profilePictureUrl).let{
                if (it.first != 0){
                    val error = ManagementErrors.errorFromCode(it.first)
                    command.log(error)
                    command.callback(error)
                }else {
                    it.second?.let { t ->
                        val success = EvroVioResponse.Success(t)
                        command.log(success)
                        command.callback(success)
                    }
                }
            }
        }
    }

    private fun sendUpdateProfileCommand(command: MANAGEMENT.CMD_UPDATE_PROFILE) {
        CoroutineScope(Dispatchers.IO).launch {
            // The public update sends converted picture bytes and leaves the URL slot null, the
            // reverse of the internal update.
            repository.updateProfile(command.profileId,
                command.firstName,
                command.lastName,
                command.birthday,
                toByteArray(command.profilePicture),
                null).let{
                if (it.first != 0){
                    val error = ManagementErrors.errorFromCode(it.first)
                    command.log(error)
                    command.callback(error)
                }else {
                    it.second?.let { t ->
                        val success = EvroVioResponse.Success(t)
                        command.log(success)
                        command.callback(success)
                    }
                }
            }
        }
    }

    private fun sendDeleteProfileCommand(command: MANAGEMENT.CMD_DELETE_PROFILE) {
        CoroutineScope(Dispatchers.IO).launch {
            // On status 0, delete reports success with whatever non-null payload the repository
            // returns.
            repository.deleteProfile(command.profileId).let{
                if (it.first != 0){
                    val error = ManagementErrors.errorFromCode(it.first)
                    command.log(error)
                    command.callback(error)
                }else {
                    it.second?.let { t ->
                        val success = EvroVioResponse.Success(t)
                        command.log(success)
                        command.callback(success)
                    }
                }
            }
        }
    }

    private fun sendGetPinCommand(command: MANAGEMENT.CMD_GET_PIN) {
        CoroutineScope(Dispatchers.IO).launch {
            // The PIN lookup takes no arguments from the command, which supplies only its log and
            // callback.
            repository.getPin().let{
                if (it.first != 0){
                    val error = ManagementErrors.errorFromCode(it.first)
                    command.log(error)
                    command.callback(error)
                }else {
                    it.second?.let { t ->
                        val success = EvroVioResponse.Success(t)
                        command.log(success)
                        command.callback(success)
                    }
                }
            }
        }
    }

    /**
     * Assigned during construction, so it is already set when initManagement runs on a built
     * instance.
     */
    private val moduleListener = object : ModulesManager.ModuleListener {
        override fun onFeaturesUpdated(features: Set<String>) {

        }

        // Fixed version label handed to ModulesManager. Feature updates and dispose take no action
        // in this listener.
        override fun getSdkVersion() = "ManagementSDK: 2.1.13"

        override fun dispose() {

        }
    }
}
