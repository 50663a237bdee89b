/*
 * Shows a horizontal carousel of upsell cards that snaps one page at a time, filled from
 * BDAppUpsellRepository. Each card's click callback picks an action by comparing the card's string
 * resource IDs: it opens a Play Store listing, navigates to a screen tag, or shows an overlay. A
 * repository result observer reloads the cards, updates the layout manager's page fraction and
 * pushes the new list into the same adapter. The view binding exists only between onCreateView and
 * onDestroyView.
 */
package app.upsell

import com.squareup.phrase.Phrase

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.PagerSnapHelper
import app.cards3.CardFragment
import app.ui.binding.AppUpsellContainerBinding
import com.lantavia.security.AppConfig
import com.lantavia.security.material.DashboardTrack
import com.lantavia.security.material.MainActivity
import com.lantavia.security.material.ScreensRepository
import com.lantavia.security.ui.PeekingLinearLayoutManager
import com.chilisecurity.security.R
import db.OverlayFactory

class UpsellCarouselFragment : CardFragment(), DashboardTrack {

    private var binding: AppUpsellContainerBinding? = null
    /**
     * Throws if the view has been destroyed, so use it only while the view exists.
     */
    private val requireBinding get() = binding!!
    override val name = "upsell_carousel"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AppUpsellContainerBinding.inflate(inflater, container, false)
        // This is a var because the result observer replaces the list, and the old size is needed
        // to decide whether to re-attach the adapter.
        var listOfCards = BDAppUpsellRepository.getListOfCards(requireContext())
        val adapter = UpsellAdapter(
            listOfCards,
            { item: UpsellItem, isPlayStoreRedirect: Boolean ->
                if (isPlayStoreRedirect) {
                    // Store clicks are matched on content text. The first password manager state
                    // goes to the upsell overlay instead of the store. Cards that match no branch
                    // do nothing.
                    when (item.cardContent) {
                        R.string.upsell_bd_app_vpn_content -> PlayStoreLauncher.openPlayStore(requireContext(), AppConfig.vpnPackageName, "upsell_carousel")
                        R.string.upsell_bd_app_pwd_manager_content_state_two -> PlayStoreLauncher.openPlayStore(requireContext(), AppConfig.passwordManagerPackageName, "upsell_carousel")
                        R.string.upsell_bd_app_central_content -> PlayStoreLauncher.openPlayStore(requireContext(), AppConfig.centralAppPackageName, "upsell_carousel")
                        R.string.upsell_bd_app_pwd_manager_content_state_one -> ScreensRepository.instance
                            .navigateToTag("PWD_MANAGER_UPSELL_OVERLAY")
                    }
                } else {
                    // Other clicks are matched on title. Only the VPN card shows the dashboard
                    // overlay.
                    when (item.cardTitle) {
                        R.string.upsell_bd_app_vpn_title -> showDashboardOverlay()
                        R.string.upsell_bd_app_pwd_manager_title -> ScreensRepository.instance
                            .navigateToTag("PWD_MANAGER_UPSELL_OVERLAY")
                        R.string.upsell_bd_app_central_title -> ScreensRepository.instance
                            .navigateToTag("CENTRAL_UPSELL_OVERLAY")
                    }

                }
            }
        )
        requireBinding.recyclerView.apply {
            layoutManager = PeekingLinearLayoutManager(
                requireContext(),
                RecyclerView.HORIZONTAL, false, computePageWidth(listOfCards.size)
            )
            // The snap helper makes a fling stop on a single card.
            PagerSnapHelper().attachToRecyclerView(this)
            val spaceDecoration = DividerItemDecoration(requireContext(), RecyclerView.HORIZONTAL)
            // If the separator drawable can't be resolved, the decoration keeps its default
            // divider.
            ContextCompat.getDrawable(requireContext(), R.drawable.transparent_separator)?.let {
                spaceDecoration.setDrawable(it)
            }
            addItemDecoration(spaceDecoration)
            this.adapter = adapter
        }

        BDAppUpsellRepository.getResult().observe(viewLifecycleOwner) { event ->
            if (!event.isConsumed) {
                // Only the observer whose consume() call succeeds reloads the cards, so a
                // redelivered event doesn't refresh them again.
                if (event.consume()) {
                    val oldSize = listOfCards.size
                    listOfCards = BDAppUpsellRepository.getListOfCards(requireContext())
                    (requireBinding.recyclerView.layoutManager as PeekingLinearLayoutManager).setPeekFraction(computePageWidth(listOfCards.size))
                    (requireBinding.recyclerView.adapter as UpsellAdapter).updateItems(listOfCards)
                    // The page fraction switches between 0.98 and 0.9 only when the card count
                    // crosses one. For example, 1→3 or 2→1 re-attaches the adapter so every card
                    // is rebound, while 3→2 does not.
                    if ((oldSize == 1 && listOfCards.size > oldSize) || (oldSize > 1 && listOfCards.size == 1)) {
                        requireBinding.recyclerView.adapter = adapter
                    }
                }
            }
        }

        return requireBinding.root
    }

    /**
     * A single card gets 0.98; two or more get 0.9.
     */
    private fun computePageWidth(size: Int): Float = if (size == 1) 0.98F else 0.9F

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here keeps the destroyed view from being held, which is why later
        // callbacks must use binding?.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Phrase replaces the {company_name} key in the title pattern.
        requireBinding.title.text =
            Phrase.from(getString(R.string.upsell_more_apps_title))
                .put(
                    "company_name", getString(R.string.company_name)
                )
                .format()
                .toString()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        scheduleAdapterRefresh()
    }

    // Re-attaches the current adapter shortly after a configuration change
    private fun scheduleAdapterRefresh() {
        Handler(Looper.getMainLooper()).postDelayed({
            // The delayed task can run after onDestroyView, so it reads the nullable binding and
            // skips when it is gone.
            binding?.recyclerView?.let {
                // Setting the same adapter again makes RecyclerView drop and rebind all its item
                // views.
                it.adapter = it.adapter
            }
        }, 500)
    }

    private fun showDashboardOverlay() {
        val activity = requireActivity()
        // Outside MainActivity the VPN card click does nothing.
        if (activity is MainActivity) {

                activity.showOverlay(OverlayFactory.getInstance().createOverlay(
                    getChildFragmentManager(),
                    "dashboard_vpn_card_carousel_overlay"
                )
            )
        }
    }

}
