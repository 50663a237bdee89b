package app.cards;

import app.attrs.AppServices;

import com.lantavia.applock.sdk.sphoto.PhotoManager;
import com.lantavia.security.AppConfig;
import com.lantavia.websecurity.WebSecurity;

import java.util.ArrayList;
import java.util.List;

/**
 * The autopilot's recommendations, one card per feature left to set up: web protection off,
 * no account watched by account privacy, intruder photos not on for app lock.
 */
public final class AutopilotCardList extends CardBase {

    public AutopilotCardList(Card.CardData cardData) {
        super(cardData);
    }

    @Override
    public List<String> getCardIds() {
        List<String> ids = new ArrayList<>();
        if (WebSecurity.isInitialized() && !WebSecurity.getInstance().getWebSecurityStatus()) {
            ids.add("CARD_AUTOPILOT_WP");
        }
        if (AppConfig.hasAccountPrivacy && AppServices.getSettings().getAccountsJson() == null) {
            ids.add("CARD_AUTOPILOT_AP_ADD_ACCOUNT");
        }
        PhotoManager photos = AppServices.getPhotoManager();
        if (photos != null && photos.hasFrontCamera() && !photos.isSourceEnabled(PhotoManager.PhotoSource.APPLOCK)) {
            ids.add("CARD_AUTOPILOT_SP_NOT_ACTIVATED");
        }
        return ids;
    }
}
