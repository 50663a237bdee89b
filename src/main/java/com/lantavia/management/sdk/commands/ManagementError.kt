/*
 * Closed set of management errors, each a singleton extending EvroVioError, so a when over
 * ManagementError can be exhaustive.
 */
package com.lantavia.management.sdk.commands

import com.lantavia.evrovio.sdk.core.EvroVioError

sealed class ManagementError : EvroVioError() {

    data object ProfileNotFound : ManagementError()

    data object ProfileImageTooLarge : ManagementError()

    data object InvalidParameters : ManagementError()

    data object InvalidConfiguration : ManagementError()
}
