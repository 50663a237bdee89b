package app.upsell;

import com.chilisecurity.security.R;

import events.EventDispatcher;

/**
 * The upsell card's answers: an action on the upsell (0 buy, 2 dismiss, 3 later) is handed to the
 * card's controller, which subscribes to them on the app's event dispatcher.
 */
public final class UpsellController {
    private static final UpsellController INSTANCE = new UpsellController();

    private UpsellController() {
    }

    public static UpsellController getInstance() {
        return INSTANCE;
    }

    /** The header of the Security upsell. */
    public int getHeaderLayout() {
        return R.layout.upsell_card_header_pcmag_bms_waves_avtest;
    }

    public void handleAction(int action) {
        EventDispatcher.getInstance().dispatch(action);
    }
}
