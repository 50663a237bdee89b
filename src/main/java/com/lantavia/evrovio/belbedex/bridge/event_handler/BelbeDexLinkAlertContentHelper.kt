/*
 * Turns the result of a link threat check into the text and icon of an alert. Each public method
 * first reduces the raw status strings to a single BelbeDexUrlStatusMessageType through the
 * private resolver, except resolveAdviceList, which ignores the status. The app category, and
 * sometimes whether the source is SOCIAL_MEDIA_UI_SENT, then pick a string or drawable resource
 * ID, and a Context resolves string IDs into text. MALWARE and PUA share every resource, and no
 * state is kept between calls, so the methods can be called in any order and with any Context able
 * to resolve these resources.
 */
package com.lantavia.evrovio.belbedex.bridge.event_handler

import android.content.Context

import com.lantavia.belbedex.sdk.commands.AppCategory
import com.lantavia.belbedex.sdk.commands.Source

import com.chilisecurity.security.R

/**
 * Stateless object, so its methods can be called from any caller without setup. Every input,
 * including the Context used for string lookup, arrives as a parameter on each call.
 */
internal object BelbeDexLinkAlertContentHelper {

    // Unknown or missing types, or any MALWARE entry, resolve to MALWARE; otherwise the first known type wins.
    private fun resolveBelbeDexAlertUrlStatusMessageType(statusMessage: List<String>?): BelbeDexUrlStatusMessageType {
        // The match is an exact, case-sensitive comparison with the enum's type values, so "Spam"
        // or " spam" is dropped here. A null list leaves types null, and a list of only unknown
        // strings leaves it empty.
        val types = statusMessage?.mapNotNull { statusType ->
            BelbeDexUrlStatusMessageType.findForTypeValue(statusType)
        }

        // Examples: ["spam", "phishing"] gives SPAM, because order follows the input list, not the
        // enum's declaration order. ["phishing", "malware"] gives MALWARE. ["foo"] and null both
        // give MALWARE.
        return if (!types.isNullOrEmpty() && !types.contains(BelbeDexUrlStatusMessageType.MALWARE)) {
            // Safe because the condition above has already ruled out null and empty.
            types.first()
        } else {
            BelbeDexUrlStatusMessageType.MALWARE
        }
    }

    /**
     * Builds the alert title. The when expressions have no else branch, so a new AppCategory or
     * BelbeDexUrlStatusMessageType value stops compilation until it gets a title here.
     */
    fun resolveAlertTitle(
        context: Context,
        statusMessage: List<String>?,
        appCategory: AppCategory,
        sourceAppName: String,
        source: Source
    ): String {
        // Using the same resolver as the notification and icon methods keeps the title, body and
        // icon on the same threat type for a given statusMessage.
        val statusMessageType = resolveBelbeDexAlertUrlStatusMessageType(statusMessage)
        // Only this one Source value selects the sent variants. Every other Source takes the
        // default resources.
        val isSocialMediaUiSent = source == Source.SOCIAL_MEDIA_UI_SENT

        // The branch yields a resource ID only; the string itself is read once at the end, so each
        // branch only has to name an R.string constant.
        val titleStringResourceId = when (appCategory) {
            AppCategory.BROWSER -> {
                when (statusMessageType) {
                    // PUA deliberately reuses the MALWARE title in every category, matching the
                    // icon and notification mapping further down.
                    BelbeDexUrlStatusMessageType.MALWARE, BelbeDexUrlStatusMessageType.PUA -> R.string.alert_dialog_link_threat_alert_title_fallback_on_disinfection_failed
                    BelbeDexUrlStatusMessageType.UNTRUSTED -> R.string.alert_dialog_link_threat_alert_title_untrusted
                    BelbeDexUrlStatusMessageType.MINER -> R.string.alert_dialog_link_threat_alert_title_miner
                    BelbeDexUrlStatusMessageType.SPAM -> R.string.alert_dialog_link_threat_alert_title_spam
                    BelbeDexUrlStatusMessageType.PHISHING -> R.string.alert_dialog_link_threat_alert_title_phishing
                    BelbeDexUrlStatusMessageType.FRAUD -> R.string.alert_dialog_link_threat_alert_title_fraud
                }
            }
            AppCategory.MAIL_CLIENT -> {
                when (statusMessageType) {
                    BelbeDexUrlStatusMessageType.MALWARE, BelbeDexUrlStatusMessageType.PUA -> R.string.alert_dialog_link_threat_alert_title_mail_client_fallback_on_disinfection_failed
                    BelbeDexUrlStatusMessageType.UNTRUSTED -> R.string.alert_dialog_link_threat_alert_title_mail_client_untrusted
                    BelbeDexUrlStatusMessageType.MINER -> R.string.alert_dialog_link_threat_alert_title_mail_client_miner
                    BelbeDexUrlStatusMessageType.SPAM -> R.string.alert_dialog_link_threat_alert_title_mail_client_spam
                    BelbeDexUrlStatusMessageType.PHISHING -> R.string.alert_dialog_link_threat_alert_title_mail_client_phishing
                    BelbeDexUrlStatusMessageType.FRAUD -> R.string.alert_dialog_link_threat_alert_title_mail_client_fraud
                }
            }
            AppCategory.SMS_APP -> {
                when (statusMessageType) {
                    BelbeDexUrlStatusMessageType.MALWARE, BelbeDexUrlStatusMessageType.PUA -> R.string.alert_dialog_link_threat_alert_title_sms_app_fallback_on_disinfection_failed
                    BelbeDexUrlStatusMessageType.UNTRUSTED -> R.string.alert_dialog_link_threat_alert_title_sms_app_untrusted
                    BelbeDexUrlStatusMessageType.MINER -> R.string.alert_dialog_link_threat_alert_title_sms_app_miner
                    BelbeDexUrlStatusMessageType.SPAM -> R.string.alert_dialog_link_threat_alert_title_sms_app_spam
                    BelbeDexUrlStatusMessageType.PHISHING -> R.string.alert_dialog_link_threat_alert_title_sms_app_phishing
                    BelbeDexUrlStatusMessageType.FRAUD -> R.string.alert_dialog_link_threat_alert_title_sms_app_fraud
                }
            }
            AppCategory.SOCIAL_MEDIA -> {
                when (statusMessageType) {
                    BelbeDexUrlStatusMessageType.MALWARE,BelbeDexUrlStatusMessageType.PUA -> R.string.alert_dialog_link_threat_alert_title_social_media_fallback_on_disinfection_failed
                    BelbeDexUrlStatusMessageType.UNTRUSTED -> R.string.alert_dialog_link_threat_alert_title_social_media_untrusted
                    BelbeDexUrlStatusMessageType.MINER -> R.string.alert_dialog_link_threat_alert_title_social_media_miner
                    BelbeDexUrlStatusMessageType.SPAM -> R.string.alert_dialog_link_threat_alert_title_social_media_spam
                    BelbeDexUrlStatusMessageType.PHISHING -> R.string.alert_dialog_link_threat_alert_title_social_media_phishing
                    BelbeDexUrlStatusMessageType.FRAUD -> R.string.alert_dialog_link_threat_alert_title_social_media_fraud
                }
            }
            AppCategory.MESSAGING -> {
                when (statusMessageType) {
                    // MESSAGING is the only category whose title changes with the source. Each
                    // threat type here has a sent and a default resource, chosen by
                    // isSocialMediaUiSent.
                    BelbeDexUrlStatusMessageType.MALWARE,BelbeDexUrlStatusMessageType.PUA -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_alert_title_messaging_sent_fallback_on_disinfection_failed
                    } else {
                        R.string.alert_dialog_link_threat_alert_title_messaging_fallback_on_disinfection_failed
                    }

                    BelbeDexUrlStatusMessageType.UNTRUSTED -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_alert_title_messaging_sent_untrusted
                    } else {
                        R.string.alert_dialog_link_threat_alert_title_messaging_untrusted
                    }

                    BelbeDexUrlStatusMessageType.MINER -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_alert_title_messaging_sent_miner
                    } else {
                        R.string.alert_dialog_link_threat_alert_title_messaging_miner
                    }

                    BelbeDexUrlStatusMessageType.SPAM -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_alert_title_messaging_sent_spam
                    } else {
                        R.string.alert_dialog_link_threat_alert_title_messaging_spam
                    }

                    BelbeDexUrlStatusMessageType.PHISHING -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_alert_title_messaging_sent_phishing
                    } else {
                        R.string.alert_dialog_link_threat_alert_title_messaging_phishing
                    }

                    BelbeDexUrlStatusMessageType.FRAUD -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_alert_title_messaging_sent_fraud
                    } else {
                        R.string.alert_dialog_link_threat_alert_title_messaging_fraud
                    }
                }
            }

            // The OTHER resources are the only ones later passed through String.format with the
            // source app name, so they are expected to contain a format specifier.
            AppCategory.OTHER -> {
                when (statusMessageType) {
                    BelbeDexUrlStatusMessageType.MALWARE, BelbeDexUrlStatusMessageType.PUA -> R.string.alert_dialog_link_threat_alert_title_other_fallback_on_disinfection_failed
                    BelbeDexUrlStatusMessageType.UNTRUSTED -> R.string.alert_dialog_link_threat_alert_title_other_untrusted
                    BelbeDexUrlStatusMessageType.MINER -> R.string.alert_dialog_link_threat_alert_title_other_miner
                    BelbeDexUrlStatusMessageType.SPAM -> R.string.alert_dialog_link_threat_alert_title_other_spam
                    BelbeDexUrlStatusMessageType.PHISHING -> R.string.alert_dialog_link_threat_alert_title_other_phishing
                    BelbeDexUrlStatusMessageType.FRAUD -> R.string.alert_dialog_link_threat_alert_title_other_fraud
                }
            }
        }

        // sourceAppName is used only for OTHER; for every other category it is ignored.
        // String.format fills the resource's specifiers with sourceAppName. A resource with no
        // specifier shows unchanged, while one with a second argument specifier would throw
        // MissingFormatArgumentException.
        return if (appCategory == AppCategory.OTHER) {
            String.format(context.getString(titleStringResourceId), sourceAppName)
        } else {
            context.getString(titleStringResourceId)
        }
    }

    /**
     * Builds the ordered advice lines for the alert from the category and source alone, so every
     * threat type in one category gets the same advice. The counts are 2 for BROWSER, 4 for
     * SMS_APP and 3 for the others.
     */
    fun resolveAdviceList(
        context: Context,
        appCategory: AppCategory,
        source: Source
    ): List<String> {
        // Only the MESSAGING branch reads this flag; source has no effect for the other
        // categories.
        val isSocialMediaUiSent = source == Source.SOCIAL_MEDIA_UI_SENT
        // Every branch yields resource IDs; the trailing map turns them into strings with
        // context.getString while keeping the list order. Every category except BROWSER starts
        // with the common advice line.
        return when (appCategory) {
            AppCategory.BROWSER -> {
                listOf(
                    R.string.alert_dialog_link_threat_alert_advice_browser_1,
                    R.string.alert_dialog_link_threat_alert_advice_browser_2
                )
            }
            // Mail clients get the common line followed by two mail-specific lines.
            AppCategory.MAIL_CLIENT -> {
                listOf(
                    R.string.alert_dialog_link_threat_alert_advice_common,
                    R.string.alert_dialog_link_threat_alert_advice_mail_client_2,
                    R.string.alert_dialog_link_threat_alert_advice_mail_client_3
                )
            }
            AppCategory.SMS_APP -> {
                listOf(
                    R.string.alert_dialog_link_threat_alert_advice_common,
                    R.string.alert_dialog_link_threat_alert_advice_sms_app_2,
                    R.string.alert_dialog_link_threat_alert_advice_sms_app_3,
                    R.string.alert_dialog_link_threat_alert_advice_sms_app_4
                )
            }
            // SOCIAL_MEDIA reuses the second SMS advice line, so editing that string changes both
            // lists.
            AppCategory.SOCIAL_MEDIA -> {
                listOf(
                    R.string.alert_dialog_link_threat_alert_advice_common,
                    R.string.alert_dialog_link_threat_alert_advice_sms_app_2,
                    R.string.alert_dialog_link_threat_alert_advice_social_media_3
                )
            }
            AppCategory.MESSAGING -> {
                // A sent MESSAGING link gets exactly the SOCIAL_MEDIA list. An unsent one gets the
                // common line plus two messaging-specific lines.
                if (isSocialMediaUiSent) {
                    listOf(
                        R.string.alert_dialog_link_threat_alert_advice_common,
                        R.string.alert_dialog_link_threat_alert_advice_sms_app_2,
                        R.string.alert_dialog_link_threat_alert_advice_social_media_3
                    )
                } else {
                    listOf(
                        R.string.alert_dialog_link_threat_alert_advice_common,
                        R.string.alert_dialog_link_threat_alert_advice_messaging_2,
                        R.string.alert_dialog_link_threat_alert_advice_messaging_3
                    )
                }
            }
            // OTHER borrows the first browser advice line as its second entry, so changing that
            // resource also changes the OTHER advice.
            AppCategory.OTHER -> {
                listOf(
                    R.string.alert_dialog_link_threat_alert_advice_common,
                    R.string.alert_dialog_link_threat_alert_advice_browser_1,
                    R.string.alert_dialog_link_threat_alert_advice_other_3
                )
            }
        }.map { context.getString(it) }
    }

    /**
     * Picks the notification body text. The parameter order here (appCategory, source,
     * statusMessage) differs from resolveAlertTitle, so positional callers must not copy that
     * call. No app name is passed, so no text is formatted.
     */
    fun resolveNotificationContent(
        context: Context,
        appCategory: AppCategory,
        source: Source,
        statusMessage: List<String>?
    ): String {
        // Same reduction as for the title: a null, empty or all-unknown list, or any "malware"
        // entry, gives the MALWARE text.
        val statusMessageType = resolveBelbeDexAlertUrlStatusMessageType(statusMessage)
        val isSocialMediaUiSent = source == Source.SOCIAL_MEDIA_UI_SENT

        // As in the title, the when is exhaustive over both enums, so adding a category or threat
        // type forces a new entry here too.
        val titleStringResourceId = when (appCategory) {
            // Four categories share the browser notification texts. For example, an OTHER link
            // flagged "phishing" gets the same body as a BROWSER link flagged "phishing".
            AppCategory.BROWSER, AppCategory.MAIL_CLIENT, AppCategory.SOCIAL_MEDIA, AppCategory.OTHER -> {
                when (statusMessageType) {
                    BelbeDexUrlStatusMessageType.MALWARE, BelbeDexUrlStatusMessageType.PUA -> R.string.alert_dialog_link_threat_notification_content_browser_20_fallback_on_disinfection_failed
                    BelbeDexUrlStatusMessageType.UNTRUSTED -> R.string.alert_dialog_link_threat_notification_content_browser_20_untrusted
                    BelbeDexUrlStatusMessageType.MINER -> R.string.alert_dialog_link_threat_notification_content_browser_20_miner
                    BelbeDexUrlStatusMessageType.SPAM -> R.string.alert_dialog_link_threat_notification_content_browser_20_spam
                    BelbeDexUrlStatusMessageType.PHISHING -> R.string.alert_dialog_link_threat_notification_content_browser_20_phishing
                    BelbeDexUrlStatusMessageType.FRAUD -> R.string.alert_dialog_link_threat_notification_content_browser_20_fraud
                }
            }
            // Unlike the title, the SMS_APP notification depends on the source. A
            // SOCIAL_MEDIA_UI_SENT source switches to the social media variant of each SMS text.
            AppCategory.SMS_APP -> {
                when (statusMessageType) {
                    BelbeDexUrlStatusMessageType.MALWARE, BelbeDexUrlStatusMessageType.PUA -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_notification_content_sms_app_20_social_media_fallback_on_disinfection_failed
                    } else {
                        R.string.alert_dialog_link_threat_notification_content_sms_app_20_fallback_on_disinfection_failed
                    }

                    BelbeDexUrlStatusMessageType.UNTRUSTED -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_notification_content_sms_app_20_social_media_untrusted
                    } else {
                        R.string.alert_dialog_link_threat_notification_content_sms_app_20_untrusted
                    }

                    BelbeDexUrlStatusMessageType.MINER -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_notification_content_sms_app_20_social_media_miner
                    } else {
                        R.string.alert_dialog_link_threat_notification_content_sms_app_20_miner
                    }

                    BelbeDexUrlStatusMessageType.SPAM -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_notification_content_sms_app_20_social_media_spam
                    } else {
                        R.string.alert_dialog_link_threat_notification_content_sms_app_20_spam
                    }

                    BelbeDexUrlStatusMessageType.PHISHING -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_notification_content_sms_app_20_social_media_phishing
                    } else {
                        R.string.alert_dialog_link_threat_notification_content_sms_app_20_phishing
                    }

                    BelbeDexUrlStatusMessageType.FRAUD -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_notification_content_sms_app_20_social_media_fraud
                    } else {
                        R.string.alert_dialog_link_threat_notification_content_sms_app_20_fraud
                    }
                }
            }
            // For MESSAGING, a sent link takes the social media notification texts and any other
            // source takes the messaging texts. This mirrors the sent/default split in the title.
            AppCategory.MESSAGING -> {
                when (statusMessageType) {
                    BelbeDexUrlStatusMessageType.MALWARE, BelbeDexUrlStatusMessageType.PUA -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_notification_content_social_media_20_fallback_on_disinfection_failed
                    } else {
                        R.string.alert_dialog_link_threat_notification_content_messaging_20_fallback_on_disinfection_failed
                    }

                    BelbeDexUrlStatusMessageType.UNTRUSTED -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_notification_content_social_media_20_untrusted
                    } else {
                        R.string.alert_dialog_link_threat_notification_content_messaging_20_untrusted
                    }

                    BelbeDexUrlStatusMessageType.MINER -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_notification_content_social_media_20_miner
                    } else {
                        R.string.alert_dialog_link_threat_notification_content_messaging_20_miner
                    }

                    BelbeDexUrlStatusMessageType.SPAM -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_notification_content_social_media_20_spam
                    } else {
                        R.string.alert_dialog_link_threat_notification_content_messaging_20_spam
                    }

                    BelbeDexUrlStatusMessageType.PHISHING -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_notification_content_social_media_20_phishing
                    } else {
                        R.string.alert_dialog_link_threat_notification_content_messaging_20_phishing
                    }

                    BelbeDexUrlStatusMessageType.FRAUD -> if (isSocialMediaUiSent) {
                        R.string.alert_dialog_link_threat_notification_content_social_media_20_fraud
                    } else {
                        R.string.alert_dialog_link_threat_notification_content_messaging_20_fraud
                    }
                }
            }
        }

        // Read without format arguments, unlike the OTHER branch of the title.
        return context.getString(titleStringResourceId)
    }

    /**
     * Returns a drawable resource ID rather than a loaded drawable, so no Context is needed. The
     * icon depends only on the status, never on category or source, and a null or unrecognised
     * status gives the malware icon.
     */
    fun resolveThreatLinkIcon(statusMessage: List<String>?): Int {
        val statusMessageType = resolveBelbeDexAlertUrlStatusMessageType(statusMessage)

        return when (statusMessageType) {
            // PUA shares the malware icon, in line with the shared MALWARE/PUA texts above.
            BelbeDexUrlStatusMessageType.PUA, BelbeDexUrlStatusMessageType.MALWARE -> R.drawable.ic_link_threat_malware
            BelbeDexUrlStatusMessageType.FRAUD -> R.drawable.ic_link_threat_fraud
            BelbeDexUrlStatusMessageType.MINER -> R.drawable.ic_link_threat_miner
            BelbeDexUrlStatusMessageType.PHISHING -> R.drawable.ic_link_threat_phishing
            BelbeDexUrlStatusMessageType.SPAM -> R.drawable.ic_link_threat_spam
            BelbeDexUrlStatusMessageType.UNTRUSTED -> R.drawable.ic_link_threat_untrusted
        }
    }
}
