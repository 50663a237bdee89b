package com.lantavia.antitheft.sdk.commands

import com.lantavia.evrovio.sdk.core.Module

/**
 * Entry point for the Antitheft module.
 *
 * @param maxPhotos number of photos that will be taken by Snap Photo command and after that the
 * service will stop. 3 by default
 * @param sound name of the scream file sound
 */
class AntitheftModule(private val maxPhotos: Int = 3, private val sound: String? = null) : Module() {
    override fun init() {
        // Copied into the shared object on each init; a null sound clears any name set earlier.
        AntitheftSettings.maxPhotos = maxPhotos
        AntitheftSettings.sound = sound

        CommandsHandlerImpl.registerModulesListener()
    }
}
