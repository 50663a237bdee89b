package com.lantavia.antitheft.sdk.commands

import com.lantavia.evrovio.sdk.core.EvroVioError

/**
 * Class containing possible error types.
 */
sealed class AntitheftError : EvroVioError() {

    /**
     * Errors reported by the Snap Photo command.
     */
    sealed class SnapPhotoError : AntitheftError() {

        /**
         * Error for camera permission denied
         */
        object MissingCameraPermission : SnapPhotoError()

        /**
         * Error for missing front camera.
         */
        object HardwareNotAvailable : SnapPhotoError()
    }

    /**
     * Error when trying to stop alert or scream when it's not running.
     */
    object StopAlertSoundError : AntitheftError()

    /**
     * Error when trying to start alert or scream when it's already running.
     */
    object StartAlertSoundError : AntitheftError()
}
