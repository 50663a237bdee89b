/*
 * Shows device status bound to a DeviceStateViewModel and watches the card ids in a CardViewModel;
 * both come from the parent fragment's ViewModelProvider. Each list emission goes to
 * onDataChanged. When the list holds exactly one id and that id is a promo card, a CardFragment
 * for it is placed in the upsell container through the child fragment manager. Without a parent
 * fragment, onCreateView returns a null view and nothing is observed.
 */
package app.dashboard2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.DashboardScanBinding;

import app.cards3.CardFragment;

import com.chilisecurity.security.R;

import app.cards.Card;

import androidx.lifecycle.Observer;

import java.util.List;

import app.cards2.CardViewModel;

public final class DashboardStatusFragment extends Fragment {
	public static final DashboardStatusFragmentCompanion companion = new DashboardStatusFragmentCompanion();

	private DeviceStateViewModel viewModel;
	private CardViewModel dashboardViewModel;

	/**
	 * Created once as a field so the same observer instance is registered; each emission is
	 * forwarded to onDataChanged.
	 */
	private final Observer<List<String>> dataObserver = list -> onDataChanged(DashboardStatusFragment.this, list);

	/**
	 * Returns quietly when the view, the container or the created card is missing. replace() uses
	 * cardId as the tag, so a new promo takes the place of the previous one instead of stacking.
	 */
	private final void showUpsellCard(String cardId) {
		View view = getView();
		if (view != null) {
			FrameLayout upsellContainer = (FrameLayout) view.findViewById(R.id.dashboard_upsell_container);
			if (upsellContainer != null) {
				CardFragment card = CardFragment.create(cardId, 1);
				if (card == null) {
					return;
				}

				FragmentManager fragmentManager = this.getChildFragmentManager();
				if (fragmentManager != null) {
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					if (transaction != null) {
						FragmentTransaction replaceTransaction = transaction.replace(R.id.dashboard_upsell_container, card, cardId);
						if (replaceTransaction != null) {
							replaceTransaction.commit();
						}
					}
				}
			}
		}
	}

	public static final Fragment newInstance() {
		return companion.create();
	}

	/**
	 * Examples: a single promo id "P" shows P; ["P", "Q"] or a single non-promo id shows nothing;
	 * a null list is ignored.
	 */
	private static final void onDataChanged(DashboardStatusFragment fragment, List list) {
		if (list != null) {
			List promoList;
			boolean isSinglePromo;
			// The size is checked first, so first() never runs on an empty list, where it would
			// throw.
			if (list.size() == 1 && Card.CardIds.isPromoCard((String) kotlin.collections.CollectionsKt.first(list))) {
				isSinglePromo = true;
			} else {
				isSinglePromo = false;
			}

			if (isSinglePromo) {
				promoList = list;
			} else {
				promoList = null;
			}

			if (promoList != null) {
				String cardId = (String) kotlin.collections.CollectionsKt.first(promoList);
				if (cardId != null) {
					fragment.showUpsellCard(cardId);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DashboardScanBinding binder = (DashboardScanBinding)
				DataBindingUtil.inflate(inflater, R.layout.fragment_dashboard_status, container, false);
		Fragment parent = this.getParentFragment();
		View root = null;
		if (parent != null) {
			// Both models are scoped to the parent, so this fragment shares their instances with
			// the parent.
			this.viewModel = (new ViewModelProvider(parent)).get(DeviceStateViewModel.class);
			this.dashboardViewModel = (new ViewModelProvider(parent)).get(CardViewModel.class);
			binder.setViewModel(this.viewModel);
			// Observing with the view lifecycle owner ties the observation to the current view and
			// drops it when that view is destroyed.
			this.dashboardViewModel.getCardIds().observe(this.getViewLifecycleOwner(), this.dataObserver);
			root = binder.getRoot();
		}

		// Null when there is no parent fragment.
		return root;
	}

	public static final class DashboardStatusFragmentCompanion {
		private DashboardStatusFragmentCompanion() {}

		public final Fragment create() {
			return (Fragment)(new DashboardStatusFragment());
		}
	}
}
