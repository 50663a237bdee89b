package migrate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.cards3.CardFragment
import app.dashboard.card.CardViewModel
import app.ui.binding.UpsellCardBinding
import com.chilisecurity.security.R

/**
 * The card that offers the move to the suite's trial (CARD_MIGRATE_TO_TS_START, and the reminder
 * CARD_MIGRATE_TO_TS_EMAIl): its button starts the move. Opened from the trial's notification (the
 * intent's extra [key]), the dashboard brings it into view.
 */
class IntentKeys : CardFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: UpsellCardBinding = DataBindingUtil.inflate(inflater, R.layout.card_action, container, false)
        binding.setViewModel(object : CardViewModel(R.drawable.ill_central_upsell, R.drawable.safe_green, getString(R.string.migrate_to_ts_title),
            getString(R.string.migrate_to_ts_content), getString(R.string.migrate_to_ts_action)) {
            override fun onPrimaryAction() {
                startMigration()
            }

            override fun onDismiss() {
                onCardDismissed(true)
            }
        })
        if (flag) {
            // Opened for this card: it takes the focus once.
            flag = false
            binding.root.isFocusableInTouchMode = true
            binding.root.requestFocus()
        }
        return binding.root
    }

    private fun startMigration() {
        onCardDismissed(true)
    }

    companion object {
        /** The extra of the intent that opens the dashboard on this card. */
        val key = "OPEN_TS_BUY_SUBSCRIPTION"

        private var flag = false

        /** The next card made takes the focus. */
        fun setFlag(focus: Boolean) {
            flag = focus
        }
    }
}
