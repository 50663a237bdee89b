@file:JvmName("CommonFieldsKt")

package com.lantavia.karma.http.request

import android.content.Context
import com.bd.android.connect.subscriptions.SubscriptionManager
import com.bd.android.shared.SharedUtils

/**
 * Returns "Android Go" when the given package is installed as a system app,
 * otherwise "Android".
 */
fun getOsType(context: Context, packageName: String) =
    if (SharedUtils.isAppInstalled(context, packageName) && SharedUtils.isSystemApp(context, packageName))
        /**
         * A user-installed copy of the package does not count; only a system install marks the
         * device as Android Go. Any package name can be passed as the marker.
         */
        CommonFields.ANDROID_GO_OS_TYPE else CommonFields.ANDROID_OS_TYPE

/**
 * Returns the current subscription level of the user, or "invalid" if none is known.
 */
fun getSubscriptionLevel(subscriptionManager: SubscriptionManager, appId: String) =
    subscriptionManager.getLevel(appId) ?: "invalid"

/**
 * Returns the subscription type of the user:
 * - the type itself while days are left
 * - the type prefixed with "invalid_" when no days are left
 * - **invalid** when the type is unknown
 */
fun getSubscriptionType(subscriptionType: String?, daysLeft: Int) =
    if (daysLeft > 0) subscriptionType ?: "invalid" else subscriptionType?.let { "invalid_$it" } ?: "invalid"
