/*
 * Turns subscription data into on/off switches for each protection module and keeps
 * FeatureSettings and the module singletons in step. updateFeatureState is the central path. It
 * picks a feature list, either variants derived from the available app ids or the features of the
 * app's own subscription, and pushes each flag to its module. Tiered products add a lite or full
 * variant depending on the subscription level, and full always replaces lite. dispose and
 * disableAllFeatures switch everything off, and the is*Enabled getters read back the stored
 * settings.
 */
package app.features;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import app.account2.AppParams;
import app.account2.SubscriptionInfo;
import app.account2.SubscriptionManager;
import app.antimalware.AntimalwareSdk;
import app.antitheft.AntitheftManager;
import app.applock2.AppLockManager;
import accountprivacy.AccountPrivacyManager;
import ncc.NccManager;
import soldeno.SoldeNoClient;
import sdk.logging.SdkLogger;

public final class FeatureManager {
    public static final FeatureManager instance = new FeatureManager();
    /**
     * Products whose variant depends on the subscription level rather than on the variant list
     * below.
     */
    private static final List<String> tieredFeatures = CollectionsKt.listOf("parentaladvisor", "vpn", "nccparental");
    /**
     * Maps a product id to the feature variants it grants: "bms" grants five fixed features, and
     * each tiered product one lite/full pair.
     */
    private static final Map<String, List<String>> variantsByFeature = MapsKt.mapOf(TuplesKt.to("bms", CollectionsKt.listOf("security", "acc_privacy", "scam_alert", "antitheft", "applock")), TuplesKt.to("parentaladvisor", CollectionsKt.listOf("ncc_full", "ncc_lite")), TuplesKt.to("nccparental", CollectionsKt.listOf("ncc_full", "ncc_lite")), TuplesKt.to("vpn", CollectionsKt.listOf("vpn_full", "vpn_lite")));

    private FeatureManager() {
    }

    private final void disposeAntitheft() {
        SdkLogger.instance.verboseSdk("Disposing Antitheft");
        AntitheftManager.instance.dispose();
    }

    private final boolean isTieredFeature(String feature) {
        return tieredFeatures.contains(feature);
    }

    private final boolean isPremium(String str) {
        AppParams appParams;
        SubscriptionInfo subscriptionInfo = SubscriptionManager.instance.getSubscriptionInfo(str);
        // Reads the level from the subscription's app params. A missing subscription or params
        // gives null, which matches nothing, so the result is false.
        return Intrinsics.areEqual((subscriptionInfo == null || (appParams = subscriptionInfo.getAppParams()) == null) ? null : appParams.getLevel(), "premium");
    }

    private final boolean isBasic(String str) {
        AppParams appParams;
        SubscriptionInfo subscriptionInfo = SubscriptionManager.instance.getSubscriptionInfo(str);
        // Same lookup as isPremium, matched against "basic".
        return Intrinsics.areEqual((subscriptionInfo == null || (appParams = subscriptionInfo.getAppParams()) == null) ? null : appParams.getLevel(), "basic");
    }

    private final void addTierVariant(String str, Set<String> set) {
        // Both parental products fall through to the shared ncc logic after the switch, "vpn" is
        // handled inline, and any other id changes nothing.
        switch (str.hashCode()) {
            case -1920896053:
                if (str.equals("parentaladvisor")) {
                    break;
                } else {
                    return;
                }
            case 116980:
                if (str.equals("vpn")) {
                    // Full wins over lite. A basic tier adds "vpn_lite" only if "vpn_full" is
                    // absent, and a premium tier swaps lite for full, so basic then premium, or
                    // premium then basic, both end as {vpn_full}.
                    if (isBasic(str)) {
                        if (set.contains("vpn_full")) {
                            return;
                        }
                        set.add("vpn_lite");
                        return;
                    } else if (isPremium(str)) {
                        if (set.contains("vpn_lite")) {
                            set.remove("vpn_lite");
                        }
                        set.add("vpn_full");
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 254676387:
                if (str.equals("nccparental")) {
                    break;
                } else {
                    return;
                }
            default:
                return;
        }
        // Same rule for the ncc pair: with "nccparental" at basic and "parentaladvisor" at
        // premium, the set ends as {ncc_full}. A level that is neither basic nor premium adds
        // nothing.
        if (isBasic(str)) {
            if (set.contains("ncc_full")) {
                return;
            }
            set.add("ncc_lite");
        } else if (isPremium(str)) {
            if (set.contains("ncc_lite")) {
                set.remove("ncc_lite");
            }
            set.add("ncc_full");
        }
    }

    public final void setSecurityEnabled(boolean enabled) {
        AntimalwareSdk.instance.setEnabled(enabled);
    }

    private final void setAccountPrivacyEnabled(boolean enabled) {
        AccountPrivacyManager.instance.setEnabledState(enabled);
    }

    private final void setAppLockEnabled(boolean enabled) {
        AppLockManager.instance.setEnabled(enabled);
    }

    public final void setNccEnabled(boolean enabled) {
        // The stored setting, which isNccEnabled reads back, and the SoldeNo client are set
        // together.
        FeatureSettings.INSTANCE.setSoldenoEnabled(enabled);
        SoldeNoClient.instance.setEnabledState(enabled);
    }

    public final void setZenlaVexEnabled(boolean enabled) {
        FeatureSettings.INSTANCE.setZenlaVexEnabled(enabled);
        NccManager.instance.setEnabled(enabled);
    }

    private final void setAntitheftEnabled(boolean enabled) {
        AntitheftManager.instance.setEnabled(enabled);
    }

    public final void dispose() {
        // Stored settings are cleared first, the disable calls then write false back for each
        // module, and Antitheft is disposed last.
        FeatureSettings.INSTANCE.clearAll();
        disableAllFeatures();
        disposeAntitheft();
    }

    public final void disableAllFeatures() {
        setSecurityEnabled(false);
        setNccEnabled(false);
        // FentaRel has no module call here; only its stored flag is turned off.
        FeatureSettings.INSTANCE.setFentaRelEnabled(false);
        setAccountPrivacyEnabled(false);
        setZenlaVexEnabled(false);
        setAntitheftEnabled(false);
        setAppLockEnabled(false);
    }

    public final Set<String> getEnabledFeatures() {
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        for (String feature : FeatureSettings.INSTANCE.getAvailableFeatures()) {
            Map<String, List<String>> map = variantsByFeature;
            // With partner "p1", the id "p1_vpn" loses three leading characters and becomes "vpn";
            // with no partner id, the id is used whole.
            String partnerId = EvrovioSdk.INSTANCE.getPartnerId();
            // Available feature ids are prefixed with the partner id and one separator character
            List<String> list = map.get(feature.subSequence(partnerId != null ? partnerId.length() + 1 : 0, feature.length()));
            // Ids with no entry in the map contribute nothing.
            if (list == null) {
                list = CollectionsKt.emptyList();
            }
            for (String variant : list) {
                // For a tiered product, the variant list only sets how many times addTierVariant
                // runs. The level decides which single variant is added, and repeat calls leave
                // the set as it was after the first.
                if (isTieredFeature(feature)) {
                    addTierVariant(feature, linkedHashSet);
                } else {
                    linkedHashSet.add(variant);
                }
            }
        }
        SdkLogger.instance.verboseSdk("Features list: " + linkedHashSet);
        // The LinkedHashSet keeps insertion order and drops duplicates, so "ncc_full" granted by
        // two products appears once.
        return linkedHashSet;
    }

    public final void activateApp(String appId) {
        FeatureSettings.INSTANCE.setFeatureAvailable(appId, true);
    }

    public final void deactivateApp(String appId) {
        FeatureSettings.INSTANCE.setFeatureAvailable(appId, false);
    }

    public final void deactivateUnknownApps() {
        for (String str : FeatureSettings.INSTANCE.getAvailableFeatures()) {
            // An available id without subscription info is marked unavailable, so the following
            // getEnabledFeatures call skips it.
            if (SubscriptionManager.instance.getSubscriptionInfo(str) == null) {
                deactivateApp(str);
            }
        }
    }

    /**
     * Non-EVROVIO apps derive features from their pruned available features. Others use the
     * subscription features of their own app id. A missing app id or feature list turns every
     * feature off.
     */
    public final void updateFeatureState() {
        List<String> features;
        if (EvrovioSdk.INSTANCE.isNonEvrovioApp()) {
            deactivateUnknownApps();
            features = CollectionsKt.toList(getEnabledFeatures());
        } else {
            String appId = EvrovioSdk.INSTANCE.getAppId();
            if (appId != null) {
                List<String> features2 = SubscriptionManager.instance.getFeatures(appId);
                if (features2 == null) {
                    features2 = CollectionsKt.emptyList();
                }
                features = features2;
            } else {
                features = CollectionsKt.emptyList();
            }
        }
        SdkLogger.instance.verboseSdk("Updating features state with features:" + features);
        // Every flag is written on each call, so a feature missing from the list is switched off
        // rather than left as it was.
        setSecurityEnabled(features.contains("security"));
        // FentaRel follows security or either ncc variant, so a list holding only "ncc_lite" turns
        // it on while security stays off.
        FeatureSettings.INSTANCE.setFentaRelEnabled(features.contains("security") || features.contains("ncc_full") || features.contains("ncc_lite"));
        setAccountPrivacyEnabled(features.contains("acc_privacy"));
        setAppLockEnabled(features.contains("applock"));
        setZenlaVexEnabled(features.contains("scam_alert"));
        setAntitheftEnabled(features.contains("antitheft"));
        // Either ncc variant enables the SoldeNo client.
        setNccEnabled(features.contains("ncc_full") || features.contains("ncc_lite"));
    }

    public final boolean isSecurityEnabled() {
        // The getters read stored settings rather than asking the module singletons.
        return FeatureSettings.INSTANCE.isAntimalwareEnabled();
    }

    public final boolean isNccEnabled() {
        return FeatureSettings.INSTANCE.isSoldenoEnabled();
    }

    public final boolean isPrivacyEnabled() {
        return FeatureSettings.INSTANCE.isPrivacyModuleEnabled();
    }
}
