/*
 * Fragment that shows a large upsell screen. It reads a transition name, a card id and a source
 * from its arguments. It inflates the base layout, binds a promo card view model and the card
 * actions to it, and adds a header layout chosen by card id into the header container. After the
 * first layout it runs one circular reveal from the view's centre. While started, it starts the
 * purchase coordinator with the source and subscribes the buy observer, then unsubscribes on stop,
 * so buy events reach it only between onStart and onStop.
 */
package app.upsell2;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.chilisecurity.security.R;

import app.attrs.AppServices;
import app.promo.cards.ContextStringProvider;
import app.promo.cards.PromoCardViewModel;
import app.ui.binding.UpsellBigFragmentBinding;
import billing.GoogleBillingRepository;
import billing.PurchaseCoordinator;
import billing.SubscriptionViewModel;
import billing.SubscriptionViewModelFactory;
import events.EventDispatcher;
import observer.EventObserver;

public class UpsellFragment extends Fragment {
    private CardActions cardActions = new CardActionsImpl();
    private String transitionName;
    private String cardId;
    private String source;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments transitionName is empty, cardId is CARD_NONE and source stays null; with
        // arguments a missing TRANS_NAME gives null and cardId defaults to CARD_NONE.
        transitionName = "";
        cardId = "CARD_NONE";
        if(bundle != null) {
            transitionName = bundle.getString("TRANS_NAME");
            cardId = bundle.getString("card_id", "CARD_NONE");
            source = bundle.getString("source", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UpsellBigFragmentBinding baseBinding = (UpsellBigFragmentBinding)
                DataBindingUtil.inflate(inflater, R.layout.upsell_big_fragment, container, false);

        // The subscription view model is scoped to this fragment through ViewModelProvider, so it
        // survives configuration changes. The promo card view model, by contrast, is created anew
        // on every view creation.
        SubscriptionViewModel viewModel = new ViewModelProvider(this, new SubscriptionViewModelFactory(GoogleBillingRepository.INSTANCE))
                .get(SubscriptionViewModel.class);
        PromoCardViewModel promoCardViewModel = new PromoCardViewModel(AppServices.getSubscriptions(), new ContextStringProvider(getContext()), AppServices.getPromoOffers(),
                cardId, source, viewModel);
        baseBinding.setPromoViewModel(promoCardViewModel);
        baseBinding.setUpsellViewModel(cardActions);

        View parent = baseBinding.getRoot();
        // The header layout comes from cardActions, so the three reseller renewal ids get their
        // own header and every other id gets the controller's.
        ViewDataBinding headerBinding = DataBindingUtil.inflate(inflater, cardActions.getLayoutForCard(cardId), container, false);
        // setVariable binds nothing and returns false if the header layout declares no variable
        // with that id.
        headerBinding.setVariable(8, cardActions);
        headerBinding.setVariable(7, promoCardViewModel);

        // The header was inflated without attaching, so this adds its root to the container
        // exactly once.
        FrameLayout flHeaderHost = parent.findViewById(R.id.headerContainer);
        flHeaderHost.addView(headerBinding.getRoot());

        return parent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View imgShared = view.findViewById(R.id.imgShared);
        // When the arguments lack TRANS_NAME, this receives null.
        imgShared.setTransitionName(transitionName);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing the listener first makes the reveal run only on the first layout pass.
                v.removeOnLayoutChangeListener(this);

                int endRadius;
                // Example for a 1080 by 1920 view at left 0 and top 0: the centre is 540,960, the
                // start radius is 960 and the end radius is about 1101. The reveal grows from a
                // circle already covering the shorter side out to the corners.
                int cx = right / 2;
                int cy = bottom / 2;
                float finalRadius = (float) Math.hypot(cx, cy);
                endRadius = Math.max(cx, cy);

                Animator revealAnimator = ViewAnimationUtils.createCircularReveal(
                        v,
                        cx,
                        cy,
                        endRadius,
                        finalRadius);
                revealAnimator.start();
            }
        });
    }

    // The upsell's buy (action 0 of its card actions, on the app's event dispatcher) starts the
    // purchase of the offer's product through Play Billing, under this upsell's source.
    private final EventObserver buy = action -> {
        // Without a coordinator instance, the buy event is ignored.
        if (PurchaseCoordinator.getInstance() != null) {
            // This is a different PromoCardViewModel class from the one bound to the layout. It is
            // obtained through its own factory and scoped to this fragment.
            new ViewModelProvider(this, app.promo.PromoCardViewModel.ViewModelFactory.companion.newFactory())
                    .get(app.promo.PromoCardViewModel.class).onBuyClick(this);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so returning to the fragment starts the coordinator again with
        // the same source.
        PurchaseCoordinator.start(requireContext(), source);
        EventDispatcher.getInstance().subscribe(0, buy);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribing with the same observer instance lets the dispatcher match and remove it.
        EventDispatcher.getInstance().unsubscribe(0, buy);
    }
}
