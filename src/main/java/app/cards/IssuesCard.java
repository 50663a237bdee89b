package app.cards;

import app.attrs.AppServices;
import app.attrs.DeviceStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The issue cards of the device's status: CARD_ISSUES_MS while the malware scanner reports open
 * issues, CARD_ISSUES_WP while web protection is not fully on (a protection state above 0).
 */
public final class IssuesCard extends CardBase {

    public IssuesCard(Card.CardData cardData) {
        super(cardData);
    }

    @Override
    public List<String> getCardIds() {
        List<String> ids = new ArrayList<>();
        DeviceStatus status = AppServices.getDeviceStatus();
        if (isAbove0(status.getIssuesStatus().getValue())) {
            ids.add("CARD_ISSUES_MS");
        }
        if (isAbove0(status.getProtectionStatus().getValue())) {
            ids.add("CARD_ISSUES_WP");
        }
        return ids;
    }

    private static boolean isAbove0(Integer value) {
        return value != null && value > 0;
    }
}
