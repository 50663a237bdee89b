/*
 * Decides which companion-app cards to offer (password manager, VPN and central app) and builds
 * them as UpsellItem lists. Eligibility combines AppConfig flags, subscription data from
 * AppServices and scans of installed packages through the PackageManager. refreshTrialStatus runs
 * a dry-run activation, stores two flags in the settings manager and posts an event that callers
 * observe through getResult. getListOfCards reads those flags after refreshing, and a 15-minute
 * throttle in lastCheckTime limits repeat dry runs until resetCheckTimer clears it.
 */
package app.upsell

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.lifecycle.LiveData
import com.bd.android.shared.BDUtils
import com.lantavia.security.AppConfig
import com.lantavia.security.BDApplication
import com.lantavia.security.FeatureUtils
import com.chilisecurity.security.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import time.Clock
import app.attrs.AppServices
import androidx.lifecycle.MutableLiveData
import fentarel.ConsumableEvent
import java.util.concurrent.TimeUnit

/**
 * Being an object, the scope, LiveData and timer below are shared by every caller in the process.
 */
object BDAppUpsellRepository {

    /**
     * Every card built below gets the longest of these texts as an extra field next to its own
     * content text.
     */
    private val cardContentResIds = arrayOf(
        R.string.upsell_bd_app_pwd_manager_content_state_one,
        R.string.upsell_bd_app_pwd_manager_content_state_two,
        R.string.upsell_bd_app_vpn_content,
        R.string.upsell_bd_app_central_content
    )

    /**
     * Bundle ids that isEndUserOfBdApp accepts when matching the subscription's bundle id.
     */
    private val bdPackageNames = listOf(
        "com.lantavia.avformac",
        "com.lantavia.cl.is",
        "com.lantavia.cl.av",
        "com.lantavia.ismd",
        "com.lantavia.cl.ts",
        "com.lantavia.tsmd",
        "com.lantavia.bms",
        "com.lantavia.iosprotection",
        "com.lantavia.iossecurity",
        "com.lantavia.vpn",
        "com.lantavia.box_tsmd",
        "com.lantavia.boxse_tsmd",
        "com.lantavia.soho",
        "com.lantavia.vpnsoho",
        "com.lantavia.dataprivacy",
        "com.lantavia.iosbms",
        "com.lantavia.fp",
        "com.lantavia.fp.av",
        "com.lantavia.fp.is",
        "com.lantavia.fp.parental"
    )

    /**
     * Coroutines launched here run on the IO dispatcher, and nothing in this object cancels them.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Every refresh posts an event holding true whatever the outcome, so observers learn only that
     * the settings flags changed and must read them from the settings manager.
     */
    private val resultLiveData: MutableLiveData<ConsumableEvent<Boolean>> = MutableLiveData()

    /**
     * Time of the last dry run in Clock.now() units; 0 means none yet, so the first refresh passes
     * the throttle.
     */
    private var lastCheckTime = 0L

    /**
     * Check if it's eligible to show either of the upsell cards
     */
    private fun isEligible(): Boolean {
        // Uses configuration and subscription only, not installed apps; shouldShowUpsell adds the
        // installed-package checks.
        return isPwdManagerEligible() || hasSecondaryPackage() || hasPrimaryPackage()
    }

    private fun longestCardContent(context: Context): String {
        var maxLengthIndex = 0
        var maxLength = 0
        // A strict greater-than keeps the earlier entry on ties, e.g. lengths 40, 55, 55, 30
        // select index 1.
        cardContentResIds.forEachIndexed { index, value ->
            if (context.getString(value).length > maxLength) {
                maxLengthIndex = index
                maxLength = context.getString(value).length
            }
        }

        return context.getString(cardContentResIds[maxLengthIndex])
    }

    private fun isPrimaryPackageInstalled(): Boolean {
        // Each of the three installed-package checks repeats this full query; an empty list
        // returns false, otherwise the package name must match exactly.
        val packages: List<ApplicationInfo> =
            BDApplication.instance.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

        if (packages.isEmpty()) {
            return false
        }

        return packages.any { app -> app.packageName == AppConfig.centralAppPackageName }
    }

    private fun isEndUserOfBdApp(): Boolean {
        // Both parts must hold: a bundle id outside bdPackageNames or any type other than end_user
        // returns false.
        return bdPackageNames.contains(AppServices.getSubscriptionManager().getBundleId(AppConfig.fullConnectAppId)) &&
                AppServices.getSubscriptionManager().getType(AppConfig.fullConnectAppId) == "end_user"
    }

    fun isPremiumSecurity(): Boolean {
        return AppServices.getSubscriptionManager().getBundleId(AppConfig.fullConnectAppId) == "com.lantavia.premiumsecurity"
    }


    /**
     * Looks for AppConfig.passwordManagerPackageName, which getListOfCards uses to drop the
     * password manager card once that app is present.
     */
    private fun isSecondaryPackageInstalled(): Boolean {
        val packages: List<ApplicationInfo> =
            BDApplication.instance.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

        if (packages.isEmpty()) {
            return false
        }

        return packages.any { app -> app.packageName == AppConfig.passwordManagerPackageName }
    }

    private fun isPwdManagerEligible(): Boolean {
        // early exit on not eligible projects
        if (AppConfig.partnerId != "com.sfr" &&
            (!AppConfig.hasPassManagerUpsell ||
                    AppConfig.passwordManagerPackageName.isNullOrEmpty() ||
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) ||
                    (!isEndUserOfBdApp() && !isPremiumSecurity()) ||
                    !AppServices.getSubscriptions().isPolicyAllowed() ||
                    AppServices.getSubscriptions().isRestricted())
        ) {
            return false
        }

        return true
    }

    /**
     * Looks for AppConfig.vpnPackageName; when that name is null or empty nothing matches, so this
     * returns false.
     */
    private fun isTertiaryPackageInstalled(): Boolean {
        val packages: List<ApplicationInfo> =
            BDApplication.instance.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

        if (packages.isEmpty()) {
            return false
        }

        return packages.any { app -> app.packageName == AppConfig.vpnPackageName }
    }

    /**
     * Checks if it's eligible to use the trial code
     * and set the outcome to LiveData [resultLiveData]
     */
    fun refreshTrialStatus() {
        // Skipping here leaves both the settings flags and lastCheckTime unchanged, so the next
        // call with network tries again.
        if (!BDUtils.isNetworkConnected(BDApplication.instance)) {
            return
        }

        // With a check at t=0 ms, calls before t=900000 ms return early; resetCheckTimer zeroes
        // the stamp to force a run.
        if ((Clock.now() - lastCheckTime) < TimeUnit.MINUTES.toMillis(15)) {
            return
        }

        // Stamped before the activation call, so a slow or failing call still counts against the
        // 15-minute window.
        lastCheckTime = Clock.now()

        // A dry run: whether the code is applied already (2000) or can be (4000, 4001).
        val result = AppServices.getSubscriptionManager().applyActivationCode(
            "00000000-0000-0000-0000-000000000000",
            AppConfig.fullConnectAppId,
            true
        )

        // Afterwards at most one of the two flags is true: 2000 marks an applied subscription,
        // 4000 and 4001 mark an available trial, and any other result clears both.
        when (result) {
            2000 -> {
                AppServices.getSettingsManager().setHasAppliedOrValidSubscription(true)
                AppServices.getSettingsManager().setCanBePwdManagerTrialApplied(false)
                resultLiveData.postValue(ConsumableEvent(true))
            }

            4000 -> {
                AppServices.getSettingsManager().setCanBePwdManagerTrialApplied(true)
                AppServices.getSettingsManager().setHasAppliedOrValidSubscription(false)
                resultLiveData.postValue(ConsumableEvent(true))
            }

            4001 -> {
                AppServices.getSettingsManager().setCanBePwdManagerTrialApplied(true)
                AppServices.getSettingsManager().setHasAppliedOrValidSubscription(false)
                resultLiveData.postValue(ConsumableEvent(true))
            }

            else -> {
                AppServices.getSettingsManager().setHasAppliedOrValidSubscription(false)
                AppServices.getSettingsManager().setCanBePwdManagerTrialApplied(false)
                resultLiveData.postValue(ConsumableEvent(true))
            }
        }
    }

    fun getListOfCards(context: Context): List<UpsellItem> {
        val longestValue = longestCardContent(context)
        val result = mutableListOf<UpsellItem>()

        val isPwdManagerEligible = isPwdManagerEligible()

        // The password manager card needs eligibility and the password manager app not yet
        // installed.
        if (isPwdManagerEligible && !isSecondaryPackageInstalled()) {
            // Outside premium security and the partner that skips the checks, the card depends on
            // the dry run, done on the IO scope.
            if (!isPremiumSecurity() && AppConfig.partnerId != "com.sfr") {
                scope.launch {
                    refreshTrialStatus()

                    // Reads the flags refreshTrialStatus sets; if that returned early on throttle
                    // or missing network, flags from an earlier run are used, and with both false
                    // no card is added.
                    if (AppServices.getSettingsManager().hasAppliedOrValidSubscription()) {
                        result.add(
                            UpsellItem(
                                R.color.amethist05,
                                R.string.upsell_bd_app_pwd_manager_title,
                                R.string.upsell_bd_app_pwd_manager_subtitle,
                                R.string.upsell_bd_app_pwd_manager_content_state_two,
                                longestValue,
                                R.string.card_deploy_cta_yes,
                                R.string.learn_more,
                                0,
                                R.drawable.ic_upsell_password_manager,
                                R.drawable.ill_password_mananger_upsell
                            )
                        )
                    } else if (AppServices.getSettingsManager().canBePwdManagerTrialApplied()) {
                        // The trial state shows the state-one text, learn_more on both buttons and
                        // View.GONE in the eighth argument, where the other cards pass 0, the
                        // value of View.VISIBLE.
                        result.add(
                            UpsellItem(
                                R.color.amethist05,
                                R.string.upsell_bd_app_pwd_manager_title,
                                R.string.upsell_bd_app_pwd_manager_subtitle,
                                R.string.upsell_bd_app_pwd_manager_content_state_one,
                                longestValue,
                                R.string.learn_more,
                                R.string.learn_more,
                                View.GONE,
                                R.drawable.ic_upsell_password_manager,
                                R.drawable.ill_password_mananger_upsell
                            )
                        )
                    }

                }
            } else {
                // Premium security or the exempt partner skips the dry run and gets the state-two
                // card directly.
                result.add(
                    UpsellItem(
                        R.color.amethist05,
                        R.string.upsell_bd_app_pwd_manager_title,
                        R.string.upsell_bd_app_pwd_manager_subtitle,
                        R.string.upsell_bd_app_pwd_manager_content_state_two,
                        longestValue,
                        R.string.card_deploy_cta_yes,
                        R.string.learn_more,
                        0,
                        R.drawable.ic_upsell_password_manager,
                        R.drawable.ill_password_mananger_upsell
                    )
                )
            }
        }

        // hasSecondaryPackage only checks that a VPN package name is configured;
        // isTertiaryPackageInstalled then checks that the VPN app is absent.
        if (FeatureUtils.isVpnAvailable() && hasSecondaryPackage() && !isTertiaryPackageInstalled()) {
            result.add(
                UpsellItem(
                    R.color.jade05,
                    R.string.upsell_bd_app_vpn_title,
                    R.string.upsell_bd_app_vpn_subtitle,
                    R.string.upsell_bd_app_vpn_content,
                    longestValue,
                    R.string.card_deploy_cta_yes,
                    R.string.learn_more,
                    0,
                    R.drawable.ic_upsell_vpn,
                    R.drawable.ill_vpn_app_upsell
                )
            )
        }

        // Same pattern for the central app: a configured package name that is not installed.
        if (hasPrimaryPackage() && !isPrimaryPackageInstalled()) {
            result.add(
                UpsellItem(
                    R.color.cobalt05,
                    R.string.upsell_bd_app_central_title,
                    R.string.upsell_bd_app_central_subtitle,
                    R.string.upsell_bd_app_central_content,
                    longestValue,
                    R.string.card_deploy_cta_yes,
                    R.string.learn_more,
                    0,
                    R.drawable.ic_upsell_central,
                    R.drawable.ill_central_upsell
                )
            )
        }

        return result
    }

    /**
     * With no VPN app installed, or no VPN package configured, the first alternative is already
     * true, so the result equals isEligible; e.g. a configured but absent central app alone makes
     * it true.
     */
    fun shouldShowUpsell(): Boolean {
        return isEligible() &&
                (
                        !isTertiaryPackageInstalled() || !isPrimaryPackageInstalled() ||
                                ((isPwdManagerEligible() || isPremiumSecurity()) && !isSecondaryPackageInstalled())
                        )
    }

    /**
     * Configuration only; whether the app is installed is checked by isPrimaryPackageInstalled.
     */
    private fun hasPrimaryPackage() = !AppConfig.centralAppPackageName.isNullOrEmpty()

    private fun hasSecondaryPackage() = !AppConfig.vpnPackageName.isNullOrEmpty()

    /**
     * The same activation call as the dry run but with the last argument false; it returns the raw
     * code and neither updates the settings flags nor posts to resultLiveData.
     */
    suspend fun applyPwdManagerTrialCode(): Int {
        return withContext(Dispatchers.IO) {
            return@withContext AppServices.getSubscriptionManager().applyActivationCode(
                "00000000-0000-0000-0000-000000000000",
                AppConfig.fullConnectAppId,
                false
            )
        }
    }

    /**
     * Lets the next refreshTrialStatus run at once, e.g. after applyPwdManagerTrialCode, instead
     * of waiting out the 15 minutes.
     */
    fun resetCheckTimer() {
        lastCheckTime = 0L
    }

    /**
     * Exposed as read-only LiveData so only refreshTrialStatus posts values.
     */
    fun getResult(): LiveData<ConsumableEvent<Boolean>> {
        return resultLiveData
    }
}
