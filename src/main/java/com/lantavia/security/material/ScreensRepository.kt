/*
 * Keeps one shared navigation state and routes screens by string tag. Every request replaces the
 * value of a single LiveData with a fresh ConsumableEvent that holds a tag and optional Bundle, so
 * observers see each request once. Forward calls build entries from a tag or a resource id.
 * navigateTo also stores the current tag under "where_to_go_back". Back calls read the current
 * entry and choose a parent: the stored tag if there is one, otherwise a fixed mapping, mostly to
 * "DASHBOARD". All calls write LiveData.value, so they must run on the main thread.
 */
package com.lantavia.security.material

import android.os.Bundle
import app.accountprivacy.AccountLeaksFragment
import app.dashboard2.StringBundlePair
import app.reports.EventLogFragment
import app.support.ContactFormFragment
import app.support.FaqDetailsFragment
import app.support.SupportFragment
import com.bd.android.shared.BDUtils
import com.lantavia.security.AboutFragment
import com.chilisecurity.security.R
import androidx.lifecycle.MutableLiveData
import promo.card.DefaultCardCallbacks
import fentarel.ConsumableEvent

class ScreensRepository private constructor() {
    /**
     * Holds only the latest entry, not a stack. Going back works out the parent from the current
     * entry instead of popping earlier ones.
     */
    private val backStack = MutableLiveData<ConsumableEvent<StringBundlePair>>()
    private val tracker = DefaultCardCallbacks()

    /**
     * The default argument is read on each call, so navigateFrom() acts on whatever entry is
     * current. A stored "where_to_go_back" wins over the fixed mapping, and its new entry gets an
     * empty bundle with no "source". Otherwise the parent gets a "source" naming the screen being
     * left. For example, the EventLogFragment.TAG entry with no stored tag becomes ("REPORTS",
     * {source: "event_log"}). A null entry or an unmapped tag returns false and leaves backStack
     * unchanged.
     */
    fun navigateFrom(from: StringBundlePair? = backStack.value?.peekContent()): Boolean {
        val currentTag = from?.first
        val foundPreviousTag = from?.second?.getString("where_to_go_back")

        // A new bundle each time, so arguments from the screen being left never reach the parent.
        val bundle =  Bundle()

        if(foundPreviousTag != null){
            backStack.value = createEntry(foundPreviousTag, bundle)
            BDUtils.logInfo("ScreensRepository", "foundPreviousTag to goBack=$foundPreviousTag form current=$currentTag")
        }
        else if(currentTag == "ABOUT"){
            bundle.putString("source", "about_fragment")
            backStack.value = createEntry("SETTINGS", bundle)
        }
        else if(currentTag == "OPEN_SOURCE"){
            bundle.putString("source", "open_source")
            backStack.value = createEntry("SETTINGS", bundle)
        }
        else if(currentTag == "ACCOUNT_PRIVACY_DETAILS"){
            bundle.putString("source", "account_details")
            backStack.value = createEntry("ACCOUNT_PRIVACY", bundle)
        }
        else if(currentTag == "SETTINGS") {
            bundle.putString("source", "settings")
            backStack.value = createEntry("DASHBOARD", bundle)
        }
        else if(currentTag == "ACCOUNT_INFO") {
            bundle.putString("source", "account_info")
            backStack.value = createEntry("DASHBOARD", bundle)
        }
        else if(currentTag == "ACCOUNT_PRIVACY") {
            bundle.putString("source", "account_privacy")
            backStack.value = createEntry("DASHBOARD", bundle)
        }
        else if(currentTag == "APPLOCK") {
            bundle.putString("source", "app_lock")
            backStack.value = createEntry("DASHBOARD", bundle)
        }
        else if(currentTag == "MALWARE") {
            bundle.putString("source", "malware_scanner")
            backStack.value = createEntry("DASHBOARD", bundle)
        }
        else if(currentTag == "REPORTS") {
            bundle.putString("source", "reports")
            backStack.value = createEntry("DASHBOARD", bundle)
        }
        else if(currentTag == EventLogFragment.TAG) {
            bundle.putString("source", "event_log")
            backStack.value = createEntry("REPORTS", bundle)
        }
        else if(currentTag == "WEB_PROTECTION") {
            bundle.putString("source", "web_protection")
            backStack.value = createEntry("DASHBOARD", bundle)
        }
        else if(currentTag == "SCAM_ALERT") {
            bundle.putString("source", "scam_alert")
            backStack.value = createEntry("DASHBOARD", bundle)
        }
        else if(currentTag == "VPN") {
            bundle.putString("source", "vpn")
            backStack.value = createEntry("DASHBOARD", bundle)
        }
        else if(currentTag == "ANTITHEFT") {
            bundle.putString("source", "anti_theft")
            backStack.value = createEntry("DASHBOARD", bundle)
        }
        else if(currentTag == SupportFragment.TAG) {
            bundle.putString("source", "support")
            backStack.value = createEntry("DASHBOARD", bundle)
        }
        else if(currentTag == FaqDetailsFragment.TAG) {
            bundle.putString("source", "faq_details")
            backStack.value = createEntry(SupportFragment.TAG, bundle)
        }
        else if(currentTag == ContactFormFragment.TAG){
            bundle.putString("source", "contact_support")
            backStack.value = createEntry(SupportFragment.TAG, bundle)
        }
        else {
            // Callers can use false to fall back to their own back handling.
            return false
        }
        return true
    }

    /**
     * Maps a menu or feature resource id to its tag and passes the bundle through as given, which
     * may be null. An id with no match does nothing. Entries made here carry no
     * "where_to_go_back", so going back from them uses the fixed mapping in navigateFrom.
     */
    fun navigateToFeature(featureId: Int, bundle: Bundle? = null) {
        when (featureId) {
            R.id.feature_antitheft -> {
                backStack.value = createEntry("ANTITHEFT", bundle)
            }
            R.id.feature_accountprivacy -> {
                backStack.value = createEntry("ACCOUNT_PRIVACY", bundle)
            }
            R.id.feature_applock -> {
                backStack.value = createEntry("APPLOCK", bundle)
            }
            R.id.feature_reports -> {
                backStack.value = createEntry("REPORTS", bundle)
            }
            R.id.feature_settings -> {
                backStack.value = createEntry("SETTINGS", bundle)
            }
            R.id.account_info_container -> {
                backStack.value = createEntry("ACCOUNT_INFO", bundle)
            }
            R.id.navigation_dashboard -> {
                backStack.value = createEntry("DASHBOARD", bundle)
            }
            R.id.navigation_malware -> {
                backStack.value = createEntry("MALWARE", bundle)
            }
            R.id.navigation_websecurity -> {
                backStack.value = createEntry("WEB_PROTECTION", bundle)
            }
            R.id.navigation_scam_alert -> {
                backStack.value = createEntry("SCAM_ALERT", bundle)
            }
            R.id.feature_support -> {
                backStack.value = createEntry(SupportFragment.TAG, bundle)
            }
            AccountLeaksFragment.detailsId -> {
                backStack.value = createEntry("ACCOUNT_PRIVACY_DETAILS", bundle)
            }
            AboutFragment.aboutId -> {
                backStack.value = createEntry("ABOUT", bundle)
            }
            OpenSourceLicensesFragment.id -> {
                backStack.value = createEntry("OPEN_SOURCE", bundle)
            }
            R.id.feature_vpn -> {
                backStack.value = createEntry("VPN", bundle)
            }
        }
    }

    /**
     * Changes the caller's bundle in place. If nothing has been shown yet, the stored value is
     * null, and navigateFrom then uses the fixed mapping. For example, navigateTo("X", b) while on
     * "VPN" stores "VPN", and a later back from "X" returns to "VPN".
     */
    fun navigateTo(tagFragment: String, bundle: Bundle){
        val whereToGoBack = backStack.value?.peekContent()?.first
        bundle.putString("where_to_go_back", whereToGoBack)
        backStack.value = createEntry(tagFragment, bundle)
    }

    fun getBackStack(): MutableLiveData<ConsumableEvent<StringBundlePair>> = backStack

    fun navigateBack(): Boolean = navigateFrom()

    fun openFeature(featureId: Int) {
        navigateToFeature(featureId)
    }

    fun navigateToTag(tagFragment: String) {
        // The entry has null args, so going back from it can only use the fixed mapping.
        backStack.value = createEntry(tagFragment)
    }

    /**
     * Unlike navigateTo, this records no return tag.
     */
    fun pushTag(tagFragment: String, bundle: Bundle) {
        backStack.value = createEntry(tagFragment, bundle)
    }


    fun navigateBackIfPossible(): Boolean {
         // Returns false when nothing has been navigated to yet.
         return backStack.value?.let {
            navigateFrom(it.peekContent())
        } ?: false
    }

    private fun createEntry(route: String, args: Bundle? = null)
            = ConsumableEvent(StringBundlePair(route, args))

    companion object{
        private var _instance: ScreensRepository? = null
        @JvmStatic
        val instance: ScreensRepository
            get() {
                // Made lazily on first access and shared after that. There is no locking, so the
                // first access should come from one thread.
                if (_instance == null) {
                    _instance = ScreensRepository()
                }
                return _instance as ScreensRepository
            }
    }
}
