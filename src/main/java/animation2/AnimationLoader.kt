/*
 * Loads scan-status visuals into image views and text views, playing Lottie animations for the
 * five raw ids that getAnimationKey names and showing plain drawables for any other id. Both
 * loadImage and loadTextIcon store a fresh request token for the view before starting an
 * asynchronous composition load. The load callback runs only while that token is still the view's
 * latest, so a slow earlier load cannot overwrite a newer request. Loaded compositions go into a
 * small shared cache, which loadImage checks against the view's current composition to resume it
 * instead of reloading. A processing request first plays the transition animation once and then
 * switches to the looping processing animation.
 */
package animation2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.detection.ScanDrawableIds
import app.detection.ScanLayoutIds
import app.detection.ScanRawIds
import android.util.LruCache
import java.util.WeakHashMap
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieTask
import com.bd.android.shared.BDUtils
import com.bd.android.shared.SharedUtils
import com.lantavia.android.common.scanner.ui.RotatingBackgroundImageView

object AnimationLoader {

    /**
     * Holds at most three entries while five animation keys compete for them, so the least
     * recently used composition is evicted and a later request for it loads again.
     */
    private val compositionCache = LruCache<String, LottieComposition>(3)

    // The latest request made for each view; an async load applies only if it is still the latest.
    private val pendingLoads = WeakHashMap<ImageView, Any>()
    /**
     * Serves the same purpose for loadTextIcon; because the keys are weak, a discarded view leaves
     * the map without explicit removal.
     */
    private val pendingTextLoads = WeakHashMap<TextView, Any>()

    /**
     * Any id outside the five animated ones, including 0, maps to an empty string, and callers
     * test that with TextUtils.isEmpty to choose the non-animated path.
     */
    private fun getAnimationKey(resId: Int): String {
        return if (resId == ScanRawIds.cProcessing) "c_processing" else if (resId == ScanRawIds.cScanning) "c_scanning" else if (resId == ScanRawIds.scanning) "scanning" else if (resId == ScanRawIds.transition) "transition" else if (resId == ScanRawIds.processing) "processing" else ""
    }

    /**
     * Starts loading the processing composition at once but applies it only when the currently
     * playing animation ends, through AnimationEndListener.
     */
    private fun loadProcessingAnimation(view: LottieAnimationView) {
        val compositionTask = LottieCompositionFactory.fromRawRes(view.context, ScanRawIds.processing, null)
        view.addAnimatorListener(AnimationEndListener(view, compositionTask))
    }

    /**
     * A one-shot listener: when the animation it is attached to ends, it detaches itself, switches
     * to infinite repeat and applies the composition once the task has a result.
     */
    class AnimationEndListener(private val view: LottieAnimationView, private val compositionTask: LottieTask<LottieComposition>) : AnimatorListenerAdapter() {

        /**
         * Caching under the processing key lets a later loadImage(processing) find this
         * composition current and resume it rather than start over.
         */
        private fun onCompositionReady(imageView: LottieAnimationView, secondComposition: LottieComposition) {
            compositionCache.put(getAnimationKey(
                ScanRawIds.processing
            ), secondComposition)
            imageView.setComposition(secondComposition)
            imageView.playAnimation()
        }

        override fun onAnimationEnd(animation: Animator) {
            // Removed first so this handler runs only once, even though the view keeps replaying
            // afterwards.
            view.removeAnimatorListener(this)
            view.repeatCount = LottieDrawable.INFINITE
            compositionTask.addListener { composition -> onCompositionReady(view, composition)}
        }
    }

    @JvmStatic
    fun loadImage(imageView: ImageView, resId: Int) {
        if (imageView !is LottieAnimationView) {
            imageView.setImageResource(resId)
            return
        }

        val isForProcessing = resId == ScanRawIds.processing
        val key = getAnimationKey(resId)
        val lottieImageView = imageView as LottieAnimationView
        // A new identity token; callbacks compare it with === to learn whether this call is still
        // the view's latest request.
        val request = Any()
        pendingLoads[imageView] = request
        val currentComposition = lottieImageView.composition
        val cachedComposition = compositionCache.get(key)
        // Resumes in place when the view already shows the requested animation, or, for
        // processing, the transition that leads into it. For example, while the transition is
        // playing, a second loadImage(processing) finds the cached transition equal to the current
        // composition and simply resumes.
        if (currentComposition != null) {
            if (currentComposition == cachedComposition ||
                isForProcessing &&
                currentComposition == compositionCache.get(
                    getAnimationKey(
                        ScanRawIds.transition
                    )
                )
            ) {
                imageView.setVisibility(View.VISIBLE)
                lottieImageView.resumeAnimation()
                return
            }
        }

        // Stops the running animation and drops its listeners, including a pending
        // AnimationEndListener, so an older transition cannot swap in the processing loop later.
        if (resId != 0) {
            lottieImageView.cancelAnimation()
            lottieImageView.removeAllAnimatorListeners()
        }

        val isKeyAnimation = !TextUtils.isEmpty(key)

        if (isKeyAnimation) {
            // Processing starts with the transition animation; onCompositionLoaded then queues the
            // processing loop to follow it.
            val type = if (isForProcessing) ScanRawIds.transition else resId
            LottieCompositionFactory.fromRawRes(imageView.getContext(), type, null).addListener { loadedComposition -> if (pendingLoads[imageView] === request) onCompositionLoaded(type, imageView, isForProcessing, loadedComposition) }
            imageView.setVisibility(View.VISIBLE)
        } else if (resId == 0) {
            lottieImageView.setVisibility(View.INVISIBLE)
            BDUtils.logDebug("LottieAnimationLoader", "setting image invisible...")
        } else {
            imageView.setImageResource(resId)
            val params = arrayOfNulls<Class<*>>(0)
            val paramValues = arrayOfNulls<Any>(0)
            try {
                // clearComposition is not public, so it is called through reflection
                val clearComposition = LottieAnimationView::class.java.getDeclaredMethod("clearComposition", *params)
                clearComposition.setAccessible(true)
                clearComposition.invoke(imageView, *paramValues)
            } catch (e: Exception) {
                // Debug builds rethrow the failure; other builds report it and keep the plain
                // image already set.
                if(BDUtils.debug)
                    throw e;
                SharedUtils.getCrashReporter().report(e);
            }

            lottieImageView.setVisibility(View.VISIBLE)
            BDUtils.logDebug("LottieAnimationLoader", "setting plain image...")
        }
        // Animated keys get the ScanDrawableIds background; plain images and id 0 clear it.
        if (imageView is RotatingBackgroundImageView) {
            if (isKeyAnimation) {
                imageView.setBackgroundResource(ScanDrawableIds.resId)
            } else {
                imageView.setBackground(null)
            }
        }
    }

    /**
     * For processing, resId here is the transition id, so the transition is cached under its own
     * key, played once with repeatCount 0, and followed by the processing loop. Every other
     * animation loops forever.
     */
    private fun onCompositionLoaded(resId: Int, imageView: ImageView, isForProcessing: Boolean, composition: LottieComposition) {
        compositionCache.put(getAnimationKey(resId), composition)
        val lottieImageView = imageView as LottieAnimationView
        lottieImageView.setComposition(composition)
        if (isForProcessing) {
            lottieImageView.repeatCount = 0
            loadProcessingAnimation(lottieImageView)
        } else {
            lottieImageView.repeatCount = LottieDrawable.INFINITE
        }
        lottieImageView.playAnimation()
    }

    @JvmStatic
    fun loadTextIcon(textView: TextView, resId: Int) {
        val resources = textView.getResources()
        // The icon's square side in pixels, truncated to an int.
        val iDimension = resources.getDimension(ScanLayoutIds.resId).toInt()

        val key = getAnimationKey(resId)
        val request = Any()
        pendingTextLoads[textView] = request
        if (!TextUtils.isEmpty(key)) {
            // The key is passed as Lottie's own cache key. Padding is cleared because the drawable
            // fills the icon slot.
            LottieCompositionFactory.fromRawRes(textView.context, resId, key).addListener {
                composition ->
                if (pendingTextLoads[textView] === request) onTextCompositionLoaded(
                    iDimension,
                    textView,
                    composition
                )
            }
            textView.setPadding(0, 0, 0, 0)
        } else {
            val drawable: Drawable?
            if (resId == 0) {
                // With no icon, the left padding equals icon size plus drawable padding, so the
                // text starts where it would if an icon were shown.
                textView.setPadding(iDimension + textView.compoundDrawablePadding, 0, 0, 0)
                drawable = null
            } else {
                textView.setPadding(0, 0, 0, 0)
                drawable = ContextCompat.getDrawable(textView.context, resId)
                drawable?.setBounds(0, 0, iDimension, iDimension)
            }
            textView.setCompoundDrawables(drawable, null, null, null)
        }
    }

    /**
     * setCompoundDrawables uses the bounds set here rather than the drawable's intrinsic size, so
     * the animation renders at the same square size as a plain icon.
     */
    private fun onTextCompositionLoaded(iDimension: Int, textView: TextView, composition: LottieComposition) {
        val lottieDrawable = LottieDrawable()
        lottieDrawable.setRepeatCount(LottieDrawable.INFINITE)
        lottieDrawable.setComposition(composition)
        lottieDrawable.setBounds(0, 0, iDimension, iDimension)
        textView.setCompoundDrawables(lottieDrawable, null, null, null)
        lottieDrawable.start()
    }
}
