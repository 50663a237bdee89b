package com.lantavia.security.material

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.dashboard2.StringBundlePair
import app.reports.EventLogFragment
import app.support.ContactFormFragment
import app.support.FaqDetailsFragment
import app.support.SupportFragment
import com.chilisecurity.security.R
import fentarel.ConsumableEvent

/**
 * MainActivity's screen side: shows, in the activity's fragment container, the fragment that the
 * code names for each tag ScreensRepository posts (the *_OVERLAY screens above it, in the full-screen
 * container, until back closes them). A tag with no fragment in this app shows nothing.
 * The fragments are made by class name through the activity's FragmentFactory, as the fragment
 * manager does when it restores them.
 */
class ScreenHost(private val activity: FragmentActivity) {

    /** Starts following the posted tags; with no saved state the dashboard is the first screen. */
    fun start(savedInstanceState: Bundle?) {
        val repository = ScreensRepository.instance
        repository.getBackStack().observe(activity) { event -> show(event) }
        if (savedInstanceState == null) {
            repository.navigateToTag("DASHBOARD")
        }
    }

    /** The last full screen shown (not an overlay); current again when the overlay above it closes. */
    private var screenEntry: StringBundlePair? = null

    /**
     * Back closes an overlay that is up, else goes to the screen the repository names as the
     * parent; false when it names none.
     */
    fun navigateBack(): Boolean {
        val manager = activity.supportFragmentManager
        if (manager.backStackEntryCount > 0) {
            manager.popBackStack()
            // The screen under the overlay is the current entry again; it is already shown.
            screenEntry?.let { ScreensRepository.instance.getBackStack().value = ConsumableEvent(it).apply { consume() } }
            return true
        }
        return ScreensRepository.instance.navigateBack()
    }

    private fun show(event: ConsumableEvent<StringBundlePair>?) {
        if (event == null || event.isConsumed) {
            return
        }
        val entry = event.consume()
        val tag = entry.first
        val className = FRAGMENTS[tag]
        if (className == null) {
            Log.i(TAG, "no screen for $tag")
            return
        }
        val manager = activity.supportFragmentManager
        val fragment: Fragment = try {
            manager.fragmentFactory.instantiate(activity.classLoader, className)
        } catch (e: Fragment.InstantiationException) {
            Log.w(TAG, "screen $className for $tag cannot be made", e)
            return
        }
        fragment.arguments = entry.bundle
        if (fragment is DialogFragment) {
            fragment.show(manager, tag)
            return
        }
        // The overlays, and the newsletter notice (a dialog), cover the current screen until back.
        if (tag.endsWith("_OVERLAY") || tag == "NEWSLETTER_OFF") {
            showOverlay(fragment, tag)
            return
        }
        if (manager.backStackEntryCount > 0) {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        screenEntry = entry
        manager.beginTransaction()
            .replace(R.id.fragment_container, fragment, tag)
            .commit()
    }

    /** An overlay covers the current screen until back closes it. */
    fun showOverlay(fragment: Fragment, tag: String? = fragment.javaClass.simpleName) {
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.fullscreen_container, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    companion object {
        private const val TAG = "ScreenHost"

        /** Tag -> the fragment the code names for it. */
        val FRAGMENTS: Map<String, String> = mapOf(
            "DASHBOARD" to "app.dashboard2.DashboardFragment",
            "ANTITHEFT" to "antitheft.AntiTheftFragment",
            "ACCOUNT_PRIVACY" to "app.accountprivacy.AccountPrivacyFragment",
            "APPLOCK" to "app.applock.AppLockFragment",
            "REPORTS" to "app.reports.ReportsFragment",
            "ACCOUNT_INFO" to "com.lantavia.security.material.AccountInfoFragment",
            "WEB_PROTECTION" to "fentarel.FentaRelFragment",
            "ABOUT" to "com.lantavia.security.AboutFragment",
            "DEPLOY_WHY" to "app.deploy.DeployWhyFragment",
            "DEPLOY_SHARE_SCREEN" to "app.deploy.DeployShareFragment",
            "DEPLOY_CONFIRMATION" to "app.deploy.DeployConfirmationFragment",
            "PWD_MANAGER_UPSELL_OVERLAY" to "upsell.PwdManagerUpsellFragment",
            "CENTRAL_UPSELL_OVERLAY" to "ui.upsell.CentralUpsellOverlayFragment",
            "NEWSLETTER_OFF" to "app.promo.NewsletterOffDialog",
            SupportFragment.TAG to "app.support.SupportFragment",
            FaqDetailsFragment.TAG to "app.support.FaqDetailsFragment",
            ContactFormFragment.TAG to "app.support.ContactFormFragment",
            EventLogFragment.TAG to "app.reports.EventLogFragment",
        )
    }
}
