package upsell;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.cards3.CardFragment;
import app.upsell.BDAppUpsellRepository;
import app.upsell.UpsellCarouselFragment;

/**
 * The card of the maker's other apps (CARD_CONTAINER_UPSELL): it holds their upsell carousel while
 * there is an app to offer.
 */
public class ContainerUpsellCardFragment extends CardFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout carouselContainer = new FrameLayout(inflater.getContext());
        carouselContainer.setId(View.generateViewId());
        return carouselContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null && BDAppUpsellRepository.INSTANCE.shouldShowUpsell()) {
            UpsellCarouselFragment carousel = new UpsellCarouselFragment();
            carousel.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(view.getId(), carousel).commit();
        }
    }
}
