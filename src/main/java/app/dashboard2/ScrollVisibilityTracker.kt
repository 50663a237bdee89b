/*
 * Marks dashboard cards as seen once their view is visible enough inside its parent, as judged by
 * AppIcons.isViewVisibleEnough with a threshold of 100. startTracking replaces the watched list
 * and registers for scroll and global layout events once. Each event reruns checkVisibility, which
 * drops cards that are hidden or have no view, reports visible ones to DashboardTrack.tracker and
 * removes them, and unregisters when none are left. The attached flag pairs registration with
 * removal.
 */
package app.dashboard2

import android.view.View
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import app.cards3.CardFragment
import app.icons.AppIcons
import com.bd.android.shared.BDUtils
import com.lantavia.security.material.DashboardTrack

internal class ScrollVisibilityTracker(
    private val view: View,
    private val scrollView: NestedScrollView
) : ViewTreeObserver.OnGlobalLayoutListener, NestedScrollView.OnScrollChangeListener {

    /**
     * Cards that have not yet been reported visible.
     */
    private val trackedCards: ArrayList<DashboardTrack> = ArrayList()

    /**
     * True while both listeners are registered; it guards against double registration and removal.
     */
    private var attached = false

    private fun checkVisibility() {
        if (trackedCards.size == 0) {
            return
        }

        BDUtils.logInfo("DashboardScrollFragment", "checkVisibilityAndStopListeningIfNeeded size=${trackedCards.size}")
        // drop cards that are hidden or have no view
        trackedCards.removeAll { card ->
            !(card is CardFragment && !card.isHidden && card.view != null)
        }
        val cardsWithStateChange = mutableListOf<DashboardTrack>()

        // The removeAll filter above ensures that each remaining card is a CardFragment with a
        // view.
        trackedCards.forEach { card ->
            val cardView = (card as CardFragment).view!!
            val visibleEnough = cardView.isCardVisible()
            // mark card as visible
            if (visibleEnough) {
                DashboardTrack.tracker.markVisible(card)
                cardsWithStateChange += card
            }
        }
        // remove from watcher list if card in-view
        trackedCards.removeAll(cardsWithStateChange)
        // stop listening once no cards are left to track
        if (trackedCards.size == 0) {
            // This is the normal end of tracking; a later startTracking registers again.
            stopListening()
        }
    }

    /**
     * A view whose parent is not a View counts as not visible.
     */
    private fun View.isCardVisible() = ((parent as? View)?.let { parentView -> AppIcons.isViewVisibleEnough(parentView, this, 100) }
        ?: run { false })

    // scroll changed event
    override fun onScrollChange(
        v: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        BDUtils.logInfo("DashboardScrollFragment", "onScrollChange y=$scrollY")
        checkVisibility()
    }

    fun startTracking(newTracked: ArrayList<DashboardTrack>) {

        BDUtils.logInfo("DashboardScrollFragment", "startTrackingIfNeeded prevToTrack=${trackedCards.size} newTracked=${newTracked.size}")

        val prevCount = trackedCards.size

        trackedCards.clear()
        trackedCards.addAll(newTracked)

        if (trackedCards.size == 0) {
            // An empty new list unregisters only when cards were being tracked before.
            if (prevCount > 0) {
                stopListening()
            }
            return
        }

        // Listeners are added once per attach cycle, while each call still runs an immediate
        // check.
        if (!attached) {
            attached = true
            scrollView.setOnScrollChangeListener(this)
            // layout changed event
            view.viewTreeObserver?.addOnGlobalLayoutListener(this)
        }

        // fire check
        checkVisibility()
    }

    fun stopListening() {
        BDUtils.logInfo("DashboardScrollFragment", "stopListening registered=$attached")
        if (!attached) {
            return
        }

        attached = false

        // ViewTreeObserver throws when it is used after it is no longer alive, so removal is done
        // only while it is alive.
        if (view.viewTreeObserver?.isAlive == true) {
            view.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        }

        // The cast picks the NestedScrollView listener overload for the null argument.
        scrollView.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
    }

    // layout changed event
    override fun onGlobalLayout() {
        BDUtils.logInfo("DashboardScrollFragment", "onGlobalLayout")
        checkVisibility()
    }

}
