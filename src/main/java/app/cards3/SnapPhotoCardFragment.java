/*
 * Shows the snap photo card and hosts a SnapPhotoFragment in a child container, handing it
 * cardHolder. Both snap photo ids share one layout. The applock variant hides the dismiss
 * controls, while the other wires the dismiss button to onClick, which logs an event and dismisses
 * the card. A pending focus request from the photo manager is honored once and then cleared.
 */
package app.cards3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.attrs.AppServices;
import app.dashboard2.SnapPhotoFragment;

import com.lantavia.applock.sdk.sphoto.PhotoManager;
import com.lantavia.security.ec.AnalyticsTracker;
import com.chilisecurity.security.R;

public class SnapPhotoCardFragment extends CardFragment implements View.OnClickListener{

    private final String cardShownKey = "card_shown";
    private final String snapPhotoCardKey = "snap_photo_card";
    /**
     * Set from cardId in onCreateView and never reset to false.
     */
    private boolean appLockMode = false;

    //region Interface

    private void hideDismissControls(View parent) {
        parent.findViewById(R.id.separator).setVisibility(View.GONE);
        parent.findViewById(R.id.btnDismissContainer).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cardId.equals("CARD_SNAP_PHOTO_APPLOCK")) {
            appLockMode = true;
        }

        int layoutId = resolveLayoutId();

        View cardView = inflater.inflate(layoutId, container, false);

        PhotoManager mgr = AppServices.getPhotoManager();

        // Adds the child only when the container is empty, so a recreated fragment with a restored
        // child does not stack a second one.
        if (getChildFragmentManager().findFragmentById(R.id.snap_photo_container) == null) {
            SnapPhotoFragment f = SnapPhotoFragment.newInstance(cardHolder);
            getChildFragmentManager().beginTransaction().add(R.id.snap_photo_container, f).commit();
        }

        if (appLockMode) {
            hideDismissControls(cardView);
        } else {
            View dismissButton = cardView.findViewById(R.id.btnDismiss);
            dismissButton.setOnClickListener(this);
        }

        if (mgr.shouldRequestFocus()) {
            cardView.requestFocus();
            // Clearing the request right after taking focus means later card views do not grab
            // focus again.
            mgr.clearFocusRequest();
        }

        return cardView;
    }

    /**
     * Does nothing when getFragmentManager() returns null.
     */
    public void removeSelf() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // commitAllowingStateLoss lets the removal proceed even after state has been saved, at
            // the cost of it possibly not surviving a restore.
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    //endregion

    //region Listener

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDismiss) {
            AnalyticsTracker.getInstance().trackEvent("snap_photo", "intruder_photo", "closed");
            onCardDismissed(true);
        }
    }

    //endregion

    //region Resources

    // -1 for card ids this fragment does not handle
    private int resolveLayoutId() {
        String id = this.cardId;
        switch (id) {
            case "CARD_SNAP_PHOTO_APPLOCK":
            case "CARD_SNAP_PHOTO":
                return R.layout.card_snapphoto;
        }

        return -1;
    }

    //endregion
}
