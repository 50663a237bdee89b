/*
 * Top-level push model: non-null app fields plus nullable user fields, declared as an Events
 * subclass.
 */
package com.lantavia.evrovio.model.push

import com.lantavia.evrovio.sdk.core.Events
import com.squareup.moshi.Json

data class EvrovioPushNotification(
    @Json(name = "app_fields") val appFields: AppFields,
    @Json(name = "user_fields") val userFields: UserFields?
) : Events()
