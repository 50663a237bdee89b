/*
 * Lists the common method names a caller can dispatch on, and each entry carries the exact string
 * it is matched by. fromString is the only lookup: it scans the entries in declaration order and
 * returns the first whose methodName equals the argument. Null or unmatched input gives
 * NOT_SUPPORTED.
 */
package com.lantavia.evrovio.model.method.commands

enum class EvrovioCommonMethods(val methodName: String) {
    /**
     * Several strings carry an Android suffix that the constant name lacks, so the lookup must use
     * methodName: fromString("INITIALIZE") gives NOT_SUPPORTED, while
     * fromString("initializeAndroid") gives INITIALIZE.
     */
    INITIALIZE("initializeAndroid"),
    GET_USER_TOKEN("getUserToken"),
    GET_ACCOUNT_INFO("getAccountInfo"),
    GET_SUBSCRIPTION("getSubscription"),
    CHECK_SUBSCRIPTION("checkSubscription"),
    GET_SUBSCRIPTION_FEATURES("getSubscriptionFeatures"),
    HANDLE_PUSH("handlePush"),
    UPDATE_NOTIFICATIONS_PERMISSION_BY_USER("updateNotificationsPermissionByUser"),
    REGISTER_FOR_PUSH_NOTIFICATIONS("registerForPushNotifications"),
    GET_DEVICE_ID("getDeviceId"),
    GET_PLUGIN_INFO("getPluginInfo"),
    IS_ANDROID_PROCESS_RUNNING("isAndroidProcessRunning"),
    REQUEST_SET_AUTOFILL_SERVICE("requestSetAutofillServiceAndroid"),
    CHECK_IS_AUTOFILL_SUPPORTED("checkIsAutofillSupportedAndroid"),
    CHECK_IS_AUTOFILL_SERVICE_ENABLED("checkIsAutofillServiceEnabled"),
    SYNC_KEEP_ALIVE_PING_INPUT_DATA_AND_STATE_FOR_ANDROID("syncKeepAlivePingInputDataAndStateForAndroid"),


    NOT_SUPPORTED("NOT_SUPPORTED");

    companion object {
        fun fromString(methodName: String?): EvrovioCommonMethods {
            if (methodName == null)
                return NOT_SUPPORTED

            // values() builds a fresh array on every call, so each lookup is a linear scan over
            // all entries.
            return values().firstOrNull { it.methodName == methodName } ?: NOT_SUPPORTED
        }
    }
}
