/*
 * Base class for dashboard card fragments. The static factory create maps a card id string to a
 * concrete subclass and stores the id and a holder number in the fragment arguments. onCreate
 * reads them back and fetches a CardViewModel shared across the hosting activity. Subclasses call
 * consumeReset to read, and optionally clear, the card-reset flag in the PIN lockout settings, and
 * onCardDismissed to report a dismissal either to the view model or to the parent fragment.
 */
package app.cards3;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dashboard.DashboardCardFragment;
import autopilotinfo.AutopilotInfoCardFragment;
import app.cards2.CardViewModel;
import com.lantavia.security.material.cards.upsell.IpmCardFragment;
import com.lantavia.security.material.cards.upsell.UpsellCard;
import com.lantavia.security.material.cards.upsell.UpsellCardFragment;
import app.dashboard.card.IssueCardFragment;
import migrate.MigrateCardFragment;
import app.promo.DashboardBannerFragment;
import app.promo.DashboardBigCardFragment;
import app.promo.MigrationFragment;
import app.rateus.RateUsFragment;
import app.attrs.AppServices;
import upsell.ContainerUpsellCardFragment;
import app.usagestats.UsageStatsFragment;

public abstract class CardFragment extends Fragment {
	/**
	 * Kept until readArguments replaces it; onCardDismissed treats this value as meaning no card
	 * is set.
	 */
	protected String cardId = "CARD_NONE";
	/**
	 * Selects the dismissal path in onCardDismissed: holder 1 goes to the view model, holder 3
	 * goes to the parent. It is 0 before arguments are read, but -1 when arguments exist without
	 * this key.
	 */
	protected int cardHolder;

	/**
	 * Null until onCreate runs, so onCardDismissed must not be called before then.
	 */
	private CardViewModel viewModel;


	/**
	 * Returns null for any id not listed in the switch, for example "CARD_NONE", so callers must
	 * check the result. Ids are matched exactly, case included, and a null id throws
	 * NullPointerException in the string switch.
	 */
	public static CardFragment create(String cardId, int cardHolder) {
		CardFragment frag = null;

		switch (cardId) {
			case "CARD_ISSUES_MS":
			case "CARD_ISSUES_WP":
				frag = new IssueCardFragment();
				break;

			case "CARD_SNAP_PHOTO_APPLOCK":
			case "CARD_SNAP_PHOTO":
				frag = new SnapPhotoCardFragment();
				break;

			case "PARTNER_TRIAL":
			case "PARTNER_EXPIRED":
				frag = new PartnerCardFragment();
				break;

			case "CARD_SUBS_QUOTA_EXCEEDED":
			case "CARD_SUBS_SOHO_USER_EXPIRED":
			case "CARD_SUBS_XSP_QUOTA_EXCEEDED":
			case "CARD_SUBS_XSP_USER_EXPIRED":
				frag = new SubscriptionCardFragment();
				break;

			case "CARD_ZENVOTO_OFFER":
			case "CARD_SUBS_PROMO_TRIAL_1":
			case "CARD_SUBS_PROMO_TRIAL_2":
			case "CARD_SUBS_PROMO_TRIAL_3":
			case "CARD_SUBS_PROMO_TRIAL_4":
			case "CARD_SUBS_PROMO_TRIAL_5":
			case "CARD_SUBS_PROMO_TRIAL_6":
			case "CARD_AV_FREE_BMS_MIGRATION_OFFER":
			case "CARD_SUBS_PROMO_RENEW_1":
			case "CARD_SUBS_PROMO_RENEW_2":
			case "CARD_SUBS_PROMO_RENEW_3":
			case "CARD_SUBS_PROMO_RENEW_4":
			case "CARD_SUBS_PROMO_RENEW_5":
			case "CARD_SUBS_PROMO_RENEW_6":
			case "CARD_SUBS_PROMO_RENEW_7":
			case "CARD_SUBS_PROMO_RENEW_8":
			case "CARD_SUBS_PROMO_RENEW_9":
				// The offer in force is asked when the fragment is created. A later change in its
				// answer does not swap an existing fragment.
				if (UpsellCard.INSTANCE.isAvFreeMigration())
					frag = new MigrationFragment();
				else
					frag = new DashboardBannerFragment();
				break;

			case "CARD_ZENVOTO_OFFER_EXPIRED_ZOMBIE":
				frag = new DashboardBigCardFragment();
				break;

			case "CARD_SUBS_PROMO_TRIAL_7":
			case "CARD_SUBS_PROMO_TRIAL_8":
			case "CARD_SUBS_PROMO_TRIAL_9":
			case "CARD_SUBS_PROMO_TRIAL_EXPIRED_ZOMBIE":
			case "CARD_SUBS_PROMO_RENEW_10":
			case "CARD_SUBS_PROMO_RENEW_11":
			case "CARD_SUBS_PROMO_RENEW_12":
			case "CARD_SUBS_PROMO_RENEW_EXPIRED_ZOMBIE":
				frag = new IpmCardFragment();
				break;

			case "CARD_MIGRATE_TO_TS_EMAIl":
			case "CARD_MIGRATE_TO_TS_START":
				frag = new MigrateCardFragment();
				break;

			case "CARD_SUBS_PROMO_RENEW_RESELLER_1":
			case "CARD_SUBS_PROMO_RENEW_RESELLER_2":
			case "CARD_SUBS_PROMO_RENEW_RESELLER_3":
				frag = new UpsellCardFragment();
				break;
			case "CARD_CONTAINER_UPSELL":
				frag = new ContainerUpsellCardFragment();
				break;

			case "CARD_AUTOPILOT_SA_NOT_ENABLED":
			case "CARD_AUTOPILOT_SP_NOT_ACTIVATED":
			case "CARD_AUTOPILOT_AP_VALIDATE":
			case "CARD_AUTOPILOT_CHAT_PROTECTION_NOT_ENABLED":
			case "CARD_AUTOPILOT_AL_NEW_APP":
			case "CARD_AUTOPILOT_WP":
			case "CARD_AUTOPILOT_AP_LEAKED":
			case "CARD_AUTOPILOT_AL_TRUSTED_WIFI":
			case "CARD_AUTOPILOT_AT_NOT_CONFIGURED":
			case "CARD_AUTOPILOT_AP_ADD_ACCOUNT":
			case "CARD_AUTOPILOT_AL_NOT_LOCKED_APP":
				frag = new DashboardCardFragment();
				break;

			case "CARD_AUTOPILOT_INFO":
				frag = new AutopilotInfoCardFragment();
				break;

			case "CARD_RATE_US":
				frag = new RateUsFragment();
				break;

			case "CARD_DEPLOY":
				frag = new DeployCardFragment();
				break;

			case "CARD_USAGE_STATS":
				frag = new UsageStatsFragment();
				break;

			case "CARD_SHARE":
			case "CARD_REFERRAL":
				// Fully qualified because that class shares this class's simple name.
				frag = new app.dashboard.card2.CardFragment();
				break;
		}

		// Arguments are attached only to a created fragment; readArguments depends on the
		// "card_id" and "card_holder" keys written here.
		if (frag != null) {
			Bundle args = new Bundle();
			args.putString("card_id", cardId);
			args.putInt("card_holder", cardHolder);
			frag.setArguments(args);
		}

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readArguments();
		// Scoped to the activity, so every card fragment in the same activity gets the same
		// CardViewModel instance.
		viewModel = new ViewModelProvider(getActivity()).get(CardViewModel.class);
	}

	protected void readArguments() {
		Bundle args = getArguments();
		if (args != null) {
			// Missing keys fall back to "CARD_NONE" and -1; with no bundle at all, the field
			// defaults stay in place.
			cardId = args.getString("card_id", "CARD_NONE");
			cardHolder = args.getInt("card_holder", -1);
		}
	}

	/**
	 * The flag is read before it may be cleared, so the caller always gets its value at entry. For
	 * example, flag true with isReset true returns true and leaves the flag false; with isReset
	 * false the flag is only read.
	 */
	protected boolean consumeReset(boolean isReset) {
		// Consume reset event
		boolean isResetEvent = AppServices.getPinLockoutSettings().isCardReset();
		if (isReset)
			AppServices.getPinLockoutSettings().setCardReset(false);
		return isResetEvent;
	}

	protected void onCardDismissed(boolean cardDismiss) {
		if (cardHolder == 1) {
			// Uses getCardId(), which a subclass may override, while the rate-us check further
			// down reads the field directly.
			String cardId = getCardId();
			if (cardDismiss && !cardId.equals("CARD_NONE")) {
				viewModel.dismissCard(cardId);
			}
		}

		// Only the rate-us card in holder 3 triggers the call below, and only while it has a
		// parent fragment.
		if (getParentFragment() != null && cardId.equals("CARD_RATE_US") && cardHolder == 3) {
			// Notifies the parent through its onActivityResult with a fixed request code, result
			// code 0 and no data intent.
			getParentFragment().onActivityResult(42134, 0, null);
		}
	}

	public String getCardId() {
		return cardId;
	}
}
