/*
 * Defines management commands as nested CMD_ subclasses of MANAGEMENT, each holding its request
 * parameters and a callback typed to its result. execute hands the command itself to the
 * ManagementController singleton when hasFeatures is true; otherwise the callback gets a
 * NoSubscription server error at once. Errors raised elsewhere reach the same callback through
 * sendCallbackError, and logCommand turns any result into one debug line.
 */
package com.lantavia.management.sdk.commands

import android.graphics.Bitmap
import velroro.CloudJsonObject
import com.lantavia.evrovio.sdk.core.Commands
import com.lantavia.evrovio.sdk.core.EvroVioError
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.ServerError
import controller.ManagementController
import app.evrovio.Logger

open class MANAGEMENT<T>(
    val cmdCallback: (EvroVioResponse<T, ManagementError>) -> Unit,
    internetRequired: Boolean = true
) :
    Commands(internetRequired) {

    override fun execute() {
        if (hasFeatures()) {
            // The whole command object is passed on, carrying both its fields and cmdCallback.
            ManagementController.getInstance().sendManagementCommand(this)
        } else {
            Logger.debug(TAG, "No subscription for command: ${this.javaClass.name}")
            cmdCallback(EvroVioResponse.Error(EvroVioResponseError.Server(ServerError.NoSubscription)))
        }
    }

    override val features: List<String>
        get() = emptyList()

    override fun isModuleSet(): Boolean {
        // Readiness comes from the controller, not from this command.
        return ManagementController.getInstance().isModuleInitialized()
    }

    override fun sendCallbackError(error: EvroVioResponseError<EvroVioError>) {
        @Suppress("UNCHECKED_CAST")
        cmdCallback(EvroVioResponse.Error(error as EvroVioResponseError<ManagementError>))
    }

    fun logCommand(result: EvroVioResponse<Any, EvroVioError>) {

        // For a nested command such as CMD_GET_PIN the superclass is MANAGEMENT, giving
        // "MANAGEMENT: Command:CMD_GET_PIN executed with result:Success".
        val commandSuperclass = this.javaClass.superclass.simpleName

        val commandClass = this.javaClass.simpleName
        // Feature errors log the wrapped error's class name and other errors log their message; a
        // successful Array is listed element by element, so arrayOf("a", "b") gives "Success:[a,
        // b]", and Unit gives plain "Success".
        val message = when (result) {
            is EvroVioResponse.Error -> when (result.error) {
                is EvroVioResponseError.Feature -> "Feature Error:${(result.error as EvroVioResponseError.Feature<EvroVioError>).error::class.java.simpleName}"
                else -> "${result.error.message}"
            }

            is EvroVioResponse.Success -> when (result.response) {
                is Array<*> -> "Success:${result.response.toList()}"
                is Unit -> "Success"
                else -> "Success:${result.response}"
            }
        }
        

        Logger.debug(TAG, "$commandSuperclass: Command:$commandClass executed with result:$message")
    }

    /**
     * lastName and profilePicture are optional, while firstName and birthday are required.
     */
    class CMD_CREATE_PROFILE(
        val firstName: String,
        val lastName: String?,
        val birthday: Long,
        val profilePicture: Bitmap?,
        val callback: (EvroVioResponse<CloudJsonObject, ManagementError>) -> Unit
    ) :
        MANAGEMENT<CloudJsonObject>(callback)

    class CMD_GET_PROFILES(val callback: (EvroVioResponse<CloudJsonObject, ManagementError>) -> Unit) :
        MANAGEMENT<CloudJsonObject>(callback)


    class CMD_DELETE_PROFILE(
        val profileId: String,
        val callback: (EvroVioResponse<CloudJsonObject, ManagementError>) -> Unit
    ) :
        MANAGEMENT<CloudJsonObject>(callback)

    class CMD_UPDATE_PROFILE(
        val profileId: String,
        val firstName: String?,
        val lastName: String?,
        val birthday: Long?,
        val profilePicture: Bitmap?,
        val callback: (EvroVioResponse<CloudJsonObject, ManagementError>) -> Unit
    ) : MANAGEMENT<CloudJsonObject>(callback)

    class CMD_GET_PROFILE(
        val profileId: String,
        val callback: (EvroVioResponse<CloudJsonObject, ManagementError>) -> Unit
    ) :
        MANAGEMENT<CloudJsonObject>(callback)

    /**
     * Takes no parameters beyond the callback.
     */
    class CMD_GET_PIN(
        val callback: (EvroVioResponse<CloudJsonObject, ManagementError>) -> Unit
    ) : MANAGEMENT<CloudJsonObject>(callback)

    companion object {
        private const val TAG = "MANAGEMENT"
    }
}
