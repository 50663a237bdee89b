package migrate

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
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
 * The card of the suite's trial, once the move to it started (CARD_MIGRATE_TO_TS_START, and the
 * reminder CARD_MIGRATE_TO_TS_EMAIl): its button opens the account's subscriptions page, where the
 * suite is bought. Opened from the trial's notification (the intent's extra [key]), the dashboard
 * brings it into view.
 */
class MigrateCardFragment : CardFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: UpsellCardBinding = DataBindingUtil.inflate(inflater, R.layout.card_action, container, false)
        binding.setViewModel(object : CardViewModel(R.drawable.ill_central_upsell, R.drawable.safe_green, getString(R.string.migrate_to_ts_title),
            getString(R.string.migrate_to_ts_content), getString(R.string.migrate_to_ts_action)) {
            override fun onPrimaryAction() {
                openSubscriptions()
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

    private fun openSubscriptions() {
        val subscriptions = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.central_url_subs)))
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            startActivity(subscriptions)
        } catch (noBrowser: ActivityNotFoundException) {
            // no app opens web pages: the card stays
        }
    }

    companion object {
        /** The extra of the intent that opens the dashboard on this card. */
        val key = intents.IntentKeys.OPEN_TS_BUY_SUBSCRIPTION.key()

        private var flag = false

        /** The next card made takes the focus. */
        fun setFlag(focus: Boolean) {
            flag = focus
        }
    }
}
