/*
 * Holds the fixed SKU catalogue: subscription and VPN product lists, a map from app id to the SKUs
 * sold for it, and a lookup from SKU to billing period as an ISO-8601 duration.
 */
package billing;

import com.bd.android.shared.BDUtils;
import com.lantavia.security.AppConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SkuLists {
    /**
     * Read once when the class loads, so later changes to BDUtils.debug are not seen here.
     */
    public static final boolean debugEnabled = BDUtils.debug;
    /**
     * Arrays.asList gives a fixed-size list: adding or removing throws
     * UnsupportedOperationException. Other classes only test membership with contains.
     */
    public static final List<String> subscriptionSkus = Arrays.asList("com.lantavia.bms.1y.promo30",
            "com.lantavia.bms.1y.promo50", "com.lantavia.bms.1y.promo50.1plus1",
            "com.lantavia.subscription_1y",
            "com.lantavia.subscription_1m",
            "com.lantavia.subscription_1y_v2",
            "com.lantavia.subscription_1m_v2",
            "com.lantavia.subscription_1y_v3",
            "com.lantavia.subscription_1m_v3");

    public static final List<String> vpnSkus = Arrays.asList("com.lantavia.vpn.1y.v2",
            "com.lantavia.vpn.1y.v3",
            "com.lantavia.bms.vpn.1y.fullprice",
            "com.lantavia.vpn.1m");

    // The in-app products of the main (BMS) subscription: the subscription SKUs.
    public static final List<String> BMS_INAPP_PRODUCTS = subscriptionSkus;

    // app id => SKUs sold for that app
    static final Map<String, Set<String>> skuMap = new HashMap<String, Set<String>>() {
        {
            // Copied into sets, which ReceiptValidator searches by productId to find the owning
            // app id.
            put(AppConfig.fullConnectAppId, new HashSet<>(subscriptionSkus));
            put(AppConfig.fullVpnAppId, new HashSet<>(vpnSkus));
        }
    };

    /**
     * Each SKU is listed explicitly rather than parsed from its name; com.lantavia.vpn.1m gives
     * P1M. An unlisted SKU gives null, and a null sku throws NullPointerException in the string
     * switch.
     */
    public static String toPeriod(String sku) {
        switch (sku) {
            case "com.lantavia.bms.1y.promo30":
            case "com.lantavia.bms.1y.promo50":
            case "com.lantavia.bms.1y.promo50.1plus1":
            case "com.lantavia.subscription_1y":
            case "com.lantavia.subscription_1y_v2":
            case "com.lantavia.subscription_1y_v3":
            case "com.lantavia.vpn.1y.v2":
            case "com.lantavia.vpn.1y.v3":
            case "com.lantavia.bms.vpn.1y.fullprice":
                return "P1Y";

            case "com.lantavia.vpn.1m":
            case "com.lantavia.subscription_1m":
            case "com.lantavia.subscription_1m_v2":
            case "com.lantavia.subscription_1m_v3":
                return "P1M";

            default:
                return null;
        }
    }
}
