/*
 * Lists the fully qualified activity class names that AdActivityDetector treats as ad screens.
 */
package app.adactivity;

import java.util.ArrayList;
import java.util.List;

public interface AdActivityRegistry {
    /**
     * An interface field is implicitly public static final, so this initializer block builds the
     * list once, and isAdActivity matches names exactly and case-sensitively through contains.
     */
    List<String> adActivityNames = new ArrayList<String>() {
        {
            add("com.applovin.adview.AppLovinInterstitialActivity");
            add("com.google.android.gms.ads.AdActivity");
            add("com.chartboost.sdk.CBImpressionActivity");
            add("com.vungle.publisher.VideoFullScreenAdActivity");
            add("com.vungle.publisher.MraidFullScreenAdActivity");
            add("com.vungle.publisher.FlexViewAdActivity");
            add("com.adcolony.sdk.AdColonyInterstitialActivity");
            add("com.adcolony.sdk.AdColonyAdViewActivity");
            add("com.inmobi.rendering.InMobiAdActivity");
        }
    };
}
