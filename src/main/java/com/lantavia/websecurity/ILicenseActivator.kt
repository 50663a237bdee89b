package com.lantavia.websecurity

/**
 * This interface will allow Web Security module to check if it is allowed to run.
 */
interface ILicenseActivator {
    /**
     * This method will be queried by SDK in order to allow it to start or not.
     */
    fun CanStartSDK(): Int

    /**
     * This method will be queried by the SDK in order to allow a specific module to start
     * @param module: id of the module
     */
    fun moduleOK(module: Int): Boolean
}
