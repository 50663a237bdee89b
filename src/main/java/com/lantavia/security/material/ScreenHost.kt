package com.lantavia.security.material

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.dashboard2.StringBundlePair
import app.reports.EventLogFragment
import app.support.ContactFormFragment
import app.support.FaqDetailsFragment
import app.support.SupportFragment
import com.chilisecurity.security.R
import fentarel.ConsumableEvent

/**
 * MainActivity's screen side: shows, in the activity's fragment container, the fragment that the
 * code names for each tag ScreensRepository posts. A tag with no fragment in this app shows nothing.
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

    /** Back goes to the screen the repository names as the parent; false when it names none. */
    fun navigateBack(): Boolean = ScreensRepository.instance.navigateBack()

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
        val container = if (tag.endsWith("_OVERLAY")) R.id.fullscreen_container else R.id.fragment_container
        manager.beginTransaction()
            .replace(container, fragment, tag)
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
