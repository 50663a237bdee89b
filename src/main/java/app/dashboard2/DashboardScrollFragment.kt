/*
 * Shows a scrollable list of dashboard cards taken from the card id list in CardViewModel,
 * observed only between onStart and onStop. On each list update the previous CardFragment children
 * are removed and one card fragment per id is added into a RelativeLayout inside the
 * NestedScrollView, each view chained below the one before it. Cards that are DashboardTrack and
 * not yet dismissed are handed to ScrollVisibilityTracker, which onActivityCreated must create
 * before onStart registers the observer.
 */
package app.dashboard2

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.cards2.CardViewModel
import app.cards3.CardFragment
import migrate.MigrateCardFragment
import androidx.lifecycle.Observer
import adapters.BaseScreenFragment
import com.bd.android.shared.BDUtils
import com.bd.android.shared.SharedUtils
import com.lantavia.security.material.DashboardTrack
import com.lantavia.security.material.cards.upsell.IpmCardFragment
import com.chilisecurity.security.R
import com.google.android.material.appbar.AppBarLayout

/**
 * Scrollable dashboard with N:N cards content
 */
class DashboardScrollFragment : BaseScreenFragment() {

    private lateinit var scrollView: NestedScrollView
    private lateinit var mDashboardVM: CardViewModel
    private lateinit var visibilityListener: ScrollVisibilityTracker

    /**
     * The same Observer instance is kept so that onStop can remove exactly what onStart
     * registered.
     */
    private val cardsObserver = Observer(::buildScrollableContent)

    private fun buildScrollableContent(list: List<String>) {

        val scrollContainer = findTypedView<NestedScrollView>(R.id.scrollContainer)

        // scroll container layout
        val container = if (scrollContainer.childCount == 0) {
            // The container is created only while the scroll view is empty; later rebuilds reuse
            // child 0 and cast it to RelativeLayout, so the scroll view must hold nothing else.
            RelativeLayout(requireContext()).apply {
                id = SharedUtils.newViewId()
                layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            }.also { scrollContainer.addView(it) }
        } else {
            scrollContainer.getChildAt(0) as RelativeLayout
        }

        // start tracking visibility of given cards list
        val toTrack = ArrayList<DashboardTrack>()

        val cardFragmentManager = childFragmentManager
        // Removing the old cards first keeps a rebuild from stacking duplicate cards in the reused
        // container.
        detachCardFragments()

        var index = 0
        // Holds the view id of the last placed card and stays NO_ID until one is placed.
        var bottomTarget = View.NO_ID
        for (cardId in list) {
            // Ids for which create returns null are skipped and do not advance index.
            val fragment = CardFragment.create(cardId, 1) ?: continue

            if (fragment is IpmCardFragment) {
                // consume the start specific undismissible promo flag
                val fragment : IpmCardFragment = fragment
                // The argument is removed after first use, so only the first IpmCardFragment of
                // the first build that sees it gets source "upsell_notif".
                if (arguments?.containsKey("START_UNDISMISS_PROMO") == true) {
                    fragment.arguments?.let { bundle ->
                        bundle.putString("source", "upsell_notif")
                    }
                    arguments?.remove("START_UNDISMISS_PROMO")
                }
            }

            activity?.let {
                // When the activity intent has the MigrateCardFragment key extra, the app bar
                // collapses with animation and the flag is set. The extra is then removed so that
                // later rebuilds don't repeat this.
                if (fragment is MigrateCardFragment) {
                    val intentKey = MigrateCardFragment
                    if (it.intent?.hasExtra(intentKey.key) == true) {
                        view?.findViewById<AppBarLayout>(R.id.main_appbar)?.setExpanded(false, true)
                        intentKey.setFlag(true)
                        activity?.intent?.removeExtra(intentKey.key)
                    }
                }
            }

            // card builder strategy:
            // - fill the view items in chain top to down, in list order

            cardFragmentManager
                .beginTransaction()
                .add(container.id, fragment, cardId)
                .commit()
                .also { cardFragmentManager.executePendingTransactions() }

            // target is the latest fragment to be set up
            val target = bottomTarget
            // The add was executed synchronously, so fragment.view exists here if the card created
            // one. A null view skips the card through continue before bottomTarget is reassigned,
            // so the next card chains to the last placed one.
            bottomTarget = fragment.view?.run {

                // screen tracking (non-global)
                if (fragment is DashboardTrack && !DashboardTrack.tracker.isDismissed(fragment)) {
                    // Cards that the tracker reports as dismissed are not watched.
                    toTrack += fragment
                }

                // BELOW rules refer to views by id, so a card view without one gets a generated
                // id.
                if (id == View.NO_ID) {
                    id = SharedUtils.newViewId()
                }
                // The cast relies on the container being a RelativeLayout, which gives added views
                // RelativeLayout.LayoutParams.
                layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
                    // top container or @target view

                    if (index == 0) {
                        // Passing 0 clears the opposite rule a reused view may still carry. For
                        // ids [a, b, c], a aligns to the parent top, b goes below a and c below b.
                        addRule(RelativeLayout.BELOW, 0)
                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    } else {
                        addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
                        addRule(RelativeLayout.BELOW, target)
                    }
                }
                requestLayout()
                // The view id becomes bottomTarget for the next card.
                id // @return newTarget
            } ?: continue
            // Only placed cards increment index, so the first placed card gets the top rule even
            // when earlier ids were skipped.
            index++

        }

        BDUtils.logInfo("DashboardScrollFragment", "buildScrollableContent")
        // This replaces whatever list the tracker held from the previous build.
        visibilityListener.startTracking(toTrack)
    }

    /**
     * Only CardFragment children are removed, each committed immediately, so the following adds
     * see an emptied manager.
     */
    private fun detachCardFragments() {
        val cardFragmentManager = childFragmentManager
        cardFragmentManager.fragments.forEach { fragment ->
            if (fragment is CardFragment) {
                // The card fragments' manager stops before this fragment's onStop runs.
                cardFragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commitNowAllowingStateLoss()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        scrollView = findTypedView<NestedScrollView>(R.id.scrollContainer)
        mDashboardVM = ViewModelProvider(this).get(CardViewModel::class.java)
        // view!! needs the fragment view to exist already; the tracker keeps this view and scroll
        // view for its listeners.
        visibilityListener = ScrollVisibilityTracker(view!!, scrollView)
    }

    override fun onStart() {
        super.onStart()

        BDUtils.logInfo("DashboardScrollFragment", "onStart")
        // Observing with viewLifecycleOwner on every start delivers the current list again, so
        // content is rebuilt after each stop.
        mDashboardVM.getCardIds().observe(viewLifecycleOwner, cardsObserver)
    }

    override fun onStop() {
        super.onStop()

        BDUtils.logInfo("DashboardScrollFragment", "onStop")
        // Cards are removed and the observer detached so no rebuild runs while stopped, and the
        // tracker drops its scroll and layout listeners.
        detachCardFragments()
        mDashboardVM.getCardIds().removeObserver(cardsObserver)
        visibilityListener.stopListening()
    }

    override fun getScreenTitle(): String = "dashboard_scrollable"

    /**
     * The view model is scoped to the parent fragment, so this fragment must be nested inside
     * another.
     */
    override fun createViewModel(): DeviceStateViewModel =
        ViewModelProvider(parentFragment!!).get(DeviceStateViewModel::class.java)

    companion object {

        @JvmStatic
        fun newInstance(): Fragment = DashboardScrollFragment()
    }
}
