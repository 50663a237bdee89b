/*
 * Loads a Lottie composition from an app asset by name and applies it to the given view once
 * loading finishes. Each helper registers a one-shot listener on the load task. One helper leaves
 * the animation at a fixed progress. The other sets a repeat count and starts playback. The
 * mask-based helper fills in a repeat count of -1 when the mask's 2 bit is set, then delegates to
 * the playing helper.
 */
package animation;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;

public final class LottieUtilsKt {
    public static final void setIllustrationProgress(LottieAnimationView lottieAnimationView, final String illName, final float progress) {
        final LottieTask<LottieComposition> task = LottieCompositionFactory.fromAsset(lottieAnimationView.getContext(), illName);
        task.addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition composition) {
                // The listener detaches itself on its first result, so it runs only once and the
                // task keeps no further reference to it or to the captured view.
                task.removeListener(this);
                // A null composition leaves the view exactly as it was, with no progress set.
                if (composition == null) {
                    return;
                }
                lottieAnimationView.setComposition(composition);
                lottieAnimationView.setProgress(progress);

            }
        });
    }

    public static void loadIllustrationDefault(LottieAnimationView lottieAnimationView, String illName, int repeatMode, int mask, Object marker) {
        // When the mask has the 2 bit set (for example mask 2 or 3), the repeatMode passed in is
        // discarded and -1 is used instead.
        if ((mask & 2) != 0) {
            repeatMode = -1;
        }
        loadIllustration(lottieAnimationView, illName, repeatMode);
    }

    public static final void loadIllustration(LottieAnimationView lottieAnimationView, String illName, final int repeatMode) {
        final LottieTask<LottieComposition> task = LottieCompositionFactory.fromAsset(lottieAnimationView.getContext(), illName);
        task.addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition composition) {
                task.removeListener(this);
                if (composition == null) {
                    return;
                }
                lottieAnimationView.setComposition(composition);
                // The value is applied as the repeat count before playback starts; -1 is Lottie's
                // infinite-repeat value.
                lottieAnimationView.setRepeatCount(repeatMode);
                lottieAnimationView.playAnimation();

            }
        });
    }
}
