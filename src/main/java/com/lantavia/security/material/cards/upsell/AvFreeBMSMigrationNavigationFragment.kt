/*
 * Shows an upgrade offer as a full-screen overlay, with a looping animation, price details and a
 * yearly purchase button. The offer text and prices come from PromoCardViewModel. A "show"
 * analytics event fires when the view is built and a "closed" event when it is torn down, both
 * with the same source. Purchase results reach it through EventBus only between onStart and
 * onStop. Either the close button or a purchase event with value 0 leads to finishMigration.
 */
package com.lantavia.security.material.cards.upsell

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.dashboard2.StatusBarFragment
import app.promo.PromoCardViewModel
import app.ui.binding.FragmentIpmReferralBinding
import app.viewmodel2.PurchaseResponse
import com.airbnb.lottie.LottieDrawable
import com.lantavia.security.BDApplication
import com.lantavia.security.ec.AnalyticsTracker
import com.lantavia.security.material.MainActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.attrs.AppServices
import org.joda.time.DateTime
import app.attrs.AppSettings

class AvFreeBMSMigrationNavigationFragment : StatusBarFragment() {
    private lateinit var viewModel: PromoCardViewModel
    private var binding: FragmentIpmReferralBinding? = null
    private var source: String? = null

    // Brings MainActivity back in focus when the migration is not completed yet.
    private fun finishMigration() {
        // The not-completed branch removes this fragment and finishes the host activity. It marks
        // a trial as pending and starts a fresh MainActivity flagged with "extra_migration".
        if(!AppSettings.getInstance().isMigrationCompleted){
            activity?.supportFragmentManager?.beginTransaction()?.remove(this@AvFreeBMSMigrationNavigationFragment)?.commit()
            activity?.finish()
            AppServices.getUserSettings().setTrialPending(true)
            startActivity(Intent(requireContext(),  MainActivity::class.java).apply {
                putExtra("extra_migration", true)
            })
        }
        else {
            activity?.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, PromoCardViewModel.ViewModelFactory.companion.newFactory()).get(PromoCardViewModel::class.java)
        // Null when no "source" argument was passed; onViewCreated fills in a default.
        source = arguments?.getString("source", null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =  FragmentIpmReferralBinding.inflate(inflater,container,false)
        return  getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // By now source has the "after_login" default from onViewCreated, so "closed" and "show"
        // report the same value.
        AnalyticsTracker.getInstance().trackEvent(
            "closed",
            "av_free_bms_migration",
            source, null, "com.lantavia.bms.1y.promo50"
        )
        // Cleared so getBinding() is only valid between onCreateView and onDestroyView; using it
        // after this throws.
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so a purchase that finishes while the screen is stopped
        // is not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onGooglePurchaseFinished(event: PurchaseResponse){
        // Only this event value calls finishMigration; any other value is ignored.
        if(event.event == 0){
           finishMigration()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // tracking the time the offer was show the first time
        if (AppSettings.getInstance().offerShownTime == 0L) {
            // Once set to a non-zero value, later displays keep the first timestamp.
            AppSettings.getInstance().setOfferShownTime(DateTime.now().millis)
        }

        with(getBinding().illustration) {
            setAnimation("ipm_av_free_migration.json")
            playAnimation()
            repeatCount = LottieDrawable.INFINITE
        }

        getBinding().extraDesc.visibility = View.VISIBLE
        with(getBinding().ctas) {
            monthlyCta.visibility = View.GONE
            // The old price stays hidden when the view model returns null for it.
            offerOldPrice.visibility =
                if (viewModel.buildOldPrice(requireContext()) != null) View.VISIBLE else View.GONE
            offerDetails.visibility = View.VISIBLE
            offerDetails.text = viewModel.buildDisclosure(requireContext())

            // set yearly cta text
            yearlyCta.text = viewModel.getYearlyCta(requireContext())
            offerOldPrice.text = viewModel.buildOldPrice(requireContext())
        }

        source = source ?: "after_login"
        AnalyticsTracker.getInstance().trackEvent(
            "show",
            "av_free_bms_migration",
            source,
            null,
            "com.lantavia.bms.1y.promo50"
        )
        getBinding().closeButton.setOnClickListener(this::onContinueClick)
        getBinding().ctas.yearlyCta.setOnClickListener(this::onDetailsClick)
        // Replaces the scroll view's layout params: full width, and a height left to the
        // constraints.
        getBinding().scrollView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        )
    }

    override fun getScreenTitle(): String {
        return "AV_FREE_MIGRATION_OFFER_OVERLAY"
    }

    private fun getBinding() = binding!!

    private fun onContinueClick(view: View){
        finishMigration()
    }

    private fun onDetailsClick(view: View){
        // The purchase is started through the view model; the result comes back as a
        // PurchaseResponse event to onGooglePurchaseFinished.
        viewModel.onBuyClick(this)
    }
}
