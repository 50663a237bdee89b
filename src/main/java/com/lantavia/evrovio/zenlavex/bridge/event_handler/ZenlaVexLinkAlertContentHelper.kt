/*
 * Turns a threat verdict for a link into the advice, title, body text and icon shown to the user.
 * Every public resolver except resolveAdviceList first reduces the raw status strings to one
 * ZenlaVexUrlStatusMessageType through resolveReferenceZenlaVexUrlStatusMessageType. It then picks
 * a string or drawable resource by that type and, for titles and content, also by the AppCategory
 * of the source app. MALWARE, PUA and HOMOGRAPH map to the same resource in every table, so those
 * three verdicts look identical. The object keeps no state: each result depends only on the
 * arguments and on the Context used to read strings.
 */
package com.lantavia.evrovio.zenlavex.bridge.event_handler

import android.content.Context
import com.lantavia.zenlavex.sdk.commands.AppCategory
import com.chilisecurity.security.R

object ZenlaVexLinkAlertContentHelper {
    /**
     * Builds an ordered list of advice lines for the source app category and resolves each
     * resource id to text with the given Context; the returned list keeps the order of the ids
     * below. For example, MAIL_CLIENT yields three strings: the common advice, then the mail
     * client advice, then its closing line.
     */
    fun resolveAdviceList(context: Context, appCategory: AppCategory): List<String> {
        // The when is an expression over every AppCategory entry, so a new category will not
        // compile until it gets its own list.
        return when (appCategory) {
            // BROWSER is the only category without the common advice, and it puts the
            // browser/other line before the browser-specific one.
            AppCategory.BROWSER -> {
                listOf(
                    R.string.advice_browser_other,
                    R.string.advice_browser,
                )
            }

            AppCategory.MAIL_CLIENT -> {
                listOf(
                    R.string.advice_common,
                    R.string.advice_mail_client,
                    R.string.advice_mail_client_last,
                )
            }

            AppCategory.SMS_APP -> {
                listOf(
                    R.string.advice_common,
                    R.string.advice_messaging_apps,
                    R.string.advice_sms_app,
                    R.string.advice_sms_app_last,
                )
            }

            // SOCIAL_MEDIA and MESSAGING return the same three resources, so changing one list
            // without the other makes their advice differ.
            AppCategory.SOCIAL_MEDIA -> {
                listOf(
                    R.string.advice_common,
                    R.string.advice_messaging_apps,
                    R.string.advice_social_messaging,
                )
            }

            AppCategory.MESSAGING -> {
                listOf(
                    R.string.advice_common,
                    R.string.advice_messaging_apps,
                    R.string.advice_social_messaging,
                )
            }

            // OTHER reuses the browser/other line it shares with BROWSER and places it between the
            // common line and its own line.
            AppCategory.OTHER -> {
                listOf(
                    R.string.advice_common,
                    R.string.advice_browser_other,
                    R.string.advice_other,
                )
            }
        }.map { stringId ->
            return@map context.getString(stringId)
        }
    }

    /**
     * Picks the title resource from a table keyed by category and verdict and returns its text.
     * Example: listOf("spam") from a MAIL_CLIENT resolves to SPAM and returns the text of
     * alert_title_mail_client_spam with nothing inserted.
     */
    fun resolveAlertTitle(
        context: Context,
        statusMessage: List<String>?,
        appCategory: AppCategory,
        sourceAppName: String,
    ): String {
        var statusMessageStringId: Int

        // A null, empty or wholly unrecognised status list reaches the tables below as MALWARE.
        val zenlaVexUrlStatusMessageType =
            resolveReferenceZenlaVexUrlStatusMessageType(statusMessage)

        // Each inner when is an expression over every verdict, and the outer one must cover every
        // category for statusMessageStringId to be definitely assigned before the return. A new
        // entry in either enum therefore stops compilation until its rows are added.
        when (appCategory) {
            AppCategory.BROWSER -> {
                statusMessageStringId = when (zenlaVexUrlStatusMessageType) {
                    ZenlaVexUrlStatusMessageType.MALWARE -> R.string.alert_title_browser_malware
                    ZenlaVexUrlStatusMessageType.PUA -> R.string.alert_title_browser_malware
                    ZenlaVexUrlStatusMessageType.HOMOGRAPH -> R.string.alert_title_browser_malware
                    ZenlaVexUrlStatusMessageType.UNTRUSTED -> R.string.alert_title_browser_untrusted
                    ZenlaVexUrlStatusMessageType.MINER -> R.string.alert_title_browser_miner
                    ZenlaVexUrlStatusMessageType.SPAM -> R.string.alert_title_browser_spam
                    ZenlaVexUrlStatusMessageType.PHISHING -> R.string.alert_title_browser_phishing
                    ZenlaVexUrlStatusMessageType.FRAUD -> R.string.alert_title_browser_fraud
                }
            }

            AppCategory.MAIL_CLIENT -> {
                statusMessageStringId = when (zenlaVexUrlStatusMessageType) {
                    ZenlaVexUrlStatusMessageType.MALWARE -> R.string.alert_title_mail_client_malware
                    ZenlaVexUrlStatusMessageType.PUA -> R.string.alert_title_mail_client_malware
                    ZenlaVexUrlStatusMessageType.HOMOGRAPH -> R.string.alert_title_mail_client_malware
                    ZenlaVexUrlStatusMessageType.UNTRUSTED -> R.string.alert_title_mail_client_untrusted
                    ZenlaVexUrlStatusMessageType.MINER -> R.string.alert_title_mail_client_miner
                    ZenlaVexUrlStatusMessageType.SPAM -> R.string.alert_title_mail_client_spam
                    ZenlaVexUrlStatusMessageType.PHISHING -> R.string.alert_title_mail_client_phishing
                    ZenlaVexUrlStatusMessageType.FRAUD -> R.string.alert_title_mail_client_fraud
                }
            }

            AppCategory.SMS_APP -> {
                statusMessageStringId = when (zenlaVexUrlStatusMessageType) {
                    ZenlaVexUrlStatusMessageType.MALWARE -> R.string.alert_title_sms_app_malware
                    ZenlaVexUrlStatusMessageType.PUA -> R.string.alert_title_sms_app_malware
                    ZenlaVexUrlStatusMessageType.HOMOGRAPH -> R.string.alert_title_sms_app_malware
                    ZenlaVexUrlStatusMessageType.UNTRUSTED -> R.string.alert_title_sms_app_untrusted
                    ZenlaVexUrlStatusMessageType.MINER -> R.string.alert_title_sms_app_miner
                    ZenlaVexUrlStatusMessageType.SPAM -> R.string.alert_title_sms_app_spam
                    ZenlaVexUrlStatusMessageType.PHISHING -> R.string.alert_title_sms_app_phishing
                    ZenlaVexUrlStatusMessageType.FRAUD -> R.string.alert_title_sms_app_fraud
                }
            }

            AppCategory.SOCIAL_MEDIA -> {
                statusMessageStringId = when (zenlaVexUrlStatusMessageType) {
                    ZenlaVexUrlStatusMessageType.MALWARE -> R.string.alert_title_social_media_malware
                    ZenlaVexUrlStatusMessageType.PUA -> R.string.alert_title_social_media_malware
                    ZenlaVexUrlStatusMessageType.HOMOGRAPH -> R.string.alert_title_social_media_malware
                    ZenlaVexUrlStatusMessageType.UNTRUSTED -> R.string.alert_title_social_media_untrusted
                    ZenlaVexUrlStatusMessageType.MINER -> R.string.alert_title_social_media_miner
                    ZenlaVexUrlStatusMessageType.SPAM -> R.string.alert_title_social_media_spam
                    ZenlaVexUrlStatusMessageType.PHISHING -> R.string.alert_title_social_media_phishing
                    ZenlaVexUrlStatusMessageType.FRAUD -> R.string.alert_title_social_media_fraud
                }
            }

            AppCategory.MESSAGING -> {
                statusMessageStringId = when (zenlaVexUrlStatusMessageType) {
                    ZenlaVexUrlStatusMessageType.MALWARE -> R.string.alert_title_messaging_malware
                    ZenlaVexUrlStatusMessageType.PUA -> R.string.alert_title_messaging_malware
                    ZenlaVexUrlStatusMessageType.HOMOGRAPH -> R.string.alert_title_messaging_malware
                    ZenlaVexUrlStatusMessageType.UNTRUSTED -> R.string.alert_title_messaging_untrusted
                    ZenlaVexUrlStatusMessageType.MINER -> R.string.alert_title_messaging_miner
                    ZenlaVexUrlStatusMessageType.SPAM -> R.string.alert_title_messaging_spam
                    ZenlaVexUrlStatusMessageType.PHISHING -> R.string.alert_title_messaging_phishing
                    ZenlaVexUrlStatusMessageType.FRAUD -> R.string.alert_title_messaging_fraud
                }
            }

            AppCategory.OTHER -> {
                statusMessageStringId = when (zenlaVexUrlStatusMessageType) {
                    ZenlaVexUrlStatusMessageType.MALWARE -> R.string.alert_title_other_malware
                    ZenlaVexUrlStatusMessageType.PUA -> R.string.alert_title_other_malware
                    ZenlaVexUrlStatusMessageType.HOMOGRAPH -> R.string.alert_title_other_malware
                    ZenlaVexUrlStatusMessageType.UNTRUSTED -> R.string.alert_title_other_untrusted
                    ZenlaVexUrlStatusMessageType.MINER -> R.string.alert_title_other_miner
                    ZenlaVexUrlStatusMessageType.SPAM -> R.string.alert_title_other_spam
                    ZenlaVexUrlStatusMessageType.PHISHING -> R.string.alert_title_other_phishing
                    ZenlaVexUrlStatusMessageType.FRAUD -> R.string.alert_title_other_fraud
                }
            }
        }

        // Only OTHER titles go through String.format, with sourceAppName as the single argument;
        // for every other category, sourceAppName is ignored.
        return if (appCategory == AppCategory.OTHER) {
            String.format(context.getString(statusMessageStringId), sourceAppName)
        } else {
            context.getString(statusMessageStringId)
        }
    }

    /**
     * Resolves the body text from the verdict and the source category; the two flags matter only
     * for SMS_APP, where they act as one condition. Example: listOf("phishing") with SMS_APP and
     * either flag true returns notification_content_sms_received_phishing; with both flags false
     * it returns notification_content_sms_phishing.
     */
    fun resolveNotificationContent(
        context: Context,
        appCategory: AppCategory,
        statusMessage: List<String>?,
        isNotificationCase: Boolean,
        isSmsReceivedCase: Boolean,
    ): String {
        val statusMessageStringId: Int
        val zenlaVexUrlStatusMessageType =
            resolveReferenceZenlaVexUrlStatusMessageType(statusMessage)

        // Unlike the titles, which have a table per category, these four categories share one
        // generic content table.
        when (appCategory) {
            AppCategory.BROWSER,
            AppCategory.MAIL_CLIENT,
            AppCategory.SOCIAL_MEDIA,
            AppCategory.OTHER,
            -> {
                statusMessageStringId = when (zenlaVexUrlStatusMessageType) {
                    ZenlaVexUrlStatusMessageType.MALWARE -> R.string.notification_content_malware
                    ZenlaVexUrlStatusMessageType.PUA -> R.string.notification_content_malware
                    ZenlaVexUrlStatusMessageType.HOMOGRAPH -> R.string.notification_content_malware
                    ZenlaVexUrlStatusMessageType.UNTRUSTED -> R.string.notification_content_untrusted
                    ZenlaVexUrlStatusMessageType.MINER -> R.string.notification_content_miner
                    ZenlaVexUrlStatusMessageType.SPAM -> R.string.notification_content_spam
                    ZenlaVexUrlStatusMessageType.PHISHING -> R.string.notification_content_phishing
                    ZenlaVexUrlStatusMessageType.FRAUD -> R.string.notification_content_fraud
                }
            }

            // SMS_APP is the only category whose content also depends on the flags, choosing a
            // received or a plain resource for each verdict.
            AppCategory.SMS_APP -> {
                statusMessageStringId = when (zenlaVexUrlStatusMessageType) {
                    ZenlaVexUrlStatusMessageType.MALWARE -> {
                        // Either flag selects the received variant, and the plain SMS text is used
                        // only when both are false; the same test repeats for every verdict below.
                        if (isSmsReceivedCase || isNotificationCase) {
                            R.string.notification_content_sms_received_malware
                        } else {
                            R.string.notification_content_sms_malware
                        }
                    }

                    ZenlaVexUrlStatusMessageType.PUA -> {
                        if (isSmsReceivedCase || isNotificationCase) {
                            R.string.notification_content_sms_received_malware
                        } else {
                            R.string.notification_content_sms_malware
                        }
                    }

                    ZenlaVexUrlStatusMessageType.HOMOGRAPH -> {
                        if (isSmsReceivedCase || isNotificationCase) {
                            R.string.notification_content_sms_received_malware
                        } else {
                            R.string.notification_content_sms_malware
                        }
                    }

                    ZenlaVexUrlStatusMessageType.UNTRUSTED -> {
                        if (isSmsReceivedCase || isNotificationCase) {
                            R.string.notification_content_sms_received_untrusted
                        } else {
                            R.string.notification_content_sms_untrusted
                        }
                    }

                    ZenlaVexUrlStatusMessageType.MINER -> {
                        if (isSmsReceivedCase || isNotificationCase) {
                            R.string.notification_content_sms_received_miner
                        } else {
                            R.string.notification_content_sms_miner
                        }
                    }

                    ZenlaVexUrlStatusMessageType.SPAM -> {
                        if (isSmsReceivedCase || isNotificationCase) {
                            R.string.notification_content_sms_received_spam
                        } else {
                            R.string.notification_content_sms_spam
                        }
                    }

                    ZenlaVexUrlStatusMessageType.PHISHING -> {
                        if (isSmsReceivedCase || isNotificationCase) {
                            R.string.notification_content_sms_received_phishing
                        } else {
                            R.string.notification_content_sms_phishing
                        }
                    }

                    ZenlaVexUrlStatusMessageType.FRAUD -> {
                        if (isSmsReceivedCase || isNotificationCase) {
                            R.string.notification_content_sms_received_fraud
                        } else {
                            R.string.notification_content_sms_fraud
                        }
                    }
                }
            }

            // MESSAGING keeps its own content resources, while SOCIAL_MEDIA uses the generic group
            // above.
            AppCategory.MESSAGING -> {
                statusMessageStringId = when (zenlaVexUrlStatusMessageType) {
                    ZenlaVexUrlStatusMessageType.MALWARE -> R.string.notification_content_messaging_malware
                    ZenlaVexUrlStatusMessageType.PUA -> R.string.notification_content_messaging_malware
                    ZenlaVexUrlStatusMessageType.HOMOGRAPH -> R.string.notification_content_messaging_malware
                    ZenlaVexUrlStatusMessageType.UNTRUSTED -> R.string.notification_content_messaging_untrusted
                    ZenlaVexUrlStatusMessageType.MINER -> R.string.notification_content_messaging_miner
                    ZenlaVexUrlStatusMessageType.SPAM -> R.string.notification_content_messaging_spam
                    ZenlaVexUrlStatusMessageType.PHISHING -> R.string.notification_content_messaging_phishing
                    ZenlaVexUrlStatusMessageType.FRAUD -> R.string.notification_content_messaging_fraud
                }
            }
        }

        // No format arguments are applied here, unlike the OTHER titles in resolveAlertTitle.
        return context.getString(statusMessageStringId)
    }

    /**
     * Returns a drawable resource id rather than text, so no Context is needed; the icon depends
     * only on the resolved verdict and not on the app category. Null or unrecognised input yields
     * ic_threat_malware.
     */
    fun resolveThreatLinkIcon(statusMessage: List<String>?): Int {
        val zenlaVexUrlStatusMessageType =
            resolveReferenceZenlaVexUrlStatusMessageType(statusMessage)

        return when (zenlaVexUrlStatusMessageType) {
            ZenlaVexUrlStatusMessageType.MALWARE -> R.drawable.ic_threat_malware
            ZenlaVexUrlStatusMessageType.PUA -> R.drawable.ic_threat_malware
            ZenlaVexUrlStatusMessageType.HOMOGRAPH -> R.drawable.ic_threat_malware
            ZenlaVexUrlStatusMessageType.UNTRUSTED -> R.drawable.ic_threat_untrusted
            ZenlaVexUrlStatusMessageType.MINER -> R.drawable.ic_threat_miner
            ZenlaVexUrlStatusMessageType.SPAM -> R.drawable.ic_threat_spam
            ZenlaVexUrlStatusMessageType.PHISHING -> R.drawable.ic_threat_phishing
            ZenlaVexUrlStatusMessageType.FRAUD -> R.drawable.ic_threat_fraud
        }
    }

    /**
     * Returns MALWARE when no known status message is given or MALWARE is among them,
     * otherwise the first known status message type.
     */
    private fun resolveReferenceZenlaVexUrlStatusMessageType(
        statusMessage: List<String>?,
    ): ZenlaVexUrlStatusMessageType {
        // Strings with no matching type are dropped by mapNotNull, and a null input stays null
        // rather than becoming an empty list.
        val zenlaVexUrlStatusMessageTypes: List<ZenlaVexUrlStatusMessageType>? =
            statusMessage?.mapNotNull { status ->
                ZenlaVexUrlStatusMessageType.findForTypeValue(status)
            }

        val referenceZenlaVexUrlStatusMessageType: ZenlaVexUrlStatusMessageType

        // The isNullOrEmpty contract smart-casts the list to non-null for the contains and first
        // calls. Examples: null, emptyList() or listOf("Spam") with a capital letter give MALWARE;
        // listOf("phishing", "malware") gives MALWARE even though phishing comes first.
        if (zenlaVexUrlStatusMessageTypes.isNullOrEmpty() ||
            zenlaVexUrlStatusMessageTypes.contains(ZenlaVexUrlStatusMessageType.MALWARE)
        ) {
            referenceZenlaVexUrlStatusMessageType = ZenlaVexUrlStatusMessageType.MALWARE
        } else {
            // Without malware, list order decides: listOf("spam", "phishing") gives SPAM, because
            // only the first known type counts.
            referenceZenlaVexUrlStatusMessageType = zenlaVexUrlStatusMessageTypes.first()
        }

        return referenceZenlaVexUrlStatusMessageType
    }
}
