/*
 * Static data-binding helpers that push values from resources, LiveData, observable fields and
 * listeners onto Android views, Lottie animations and the project's own input widgets. Each method
 * is independent and acts only on the view it receives. None keeps state between calls. Resource
 * ids are resolved against the target view's own context, so themed colors follow that view.
 * Several helpers turn a color resource into a color filter, using SRC_ATOP so the image's
 * transparency is preserved.
 */
package adapters;

import com.squareup.phrase.Phrase;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.LiveData;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.lantavia.security.FeatureUtils;
import com.lantavia.security.material.EditTextWithButton;
import com.chilisecurity.security.R;
import com.google.android.material.appbar.AppBarLayout;


/**
 * Not instantiable from outside; all behavior is in static methods, and INSTANCE is the only
 * object built.
 */
public final class BindingAdapters {
    public static final BindingAdapters INSTANCE = new BindingAdapters();

    private BindingAdapters() {
    }

    public static final void setValidityText(TextView textView,
                                             LiveData<Integer> validityData) {
        // A missing LiveData value counts as 0. The same number then picks the plural form and
        // fills its placeholder, so 3 gives the plural entry for 3 with 3 substituted.
        Integer validityValue = validityData.getValue();
        int validitySeconds = validityValue == null ? 0 : validityValue;
        String validityStr = textView.getContext().getResources()
                .getQuantityString(R.plurals.hours, validitySeconds, validitySeconds);
        // The plural text is inserted into the "x_hours" key of the template string through
        // Phrase, so the template must contain that key.
        Phrase msgBuilder =
                Phrase.from(textView.getContext().getString(R.string.deploy_share_validity))
                        .put("x_hours", validityStr);
        textView.setText(msgBuilder.format());
    }

    public static final void setBackgroundResourceKeepPadding(View view, int resId) {
        // The padding is captured first because setBackgroundResource can replace it with the new
        // drawable's own padding. Restoring it afterwards keeps the layout spacing. Left and right
        // are used here, not start and end.
        int start = view.getPaddingLeft();
        int end = view.getPaddingRight();
        int top = view.getPaddingTop();
        int bottom = view.getPaddingBottom();

        view.setBackgroundResource(resId);
        view.setPadding(start, top, end, bottom);
    }

    public static final void setWhyNotText(TextView textView, int reasonNo,
                                           String reasonText) {
        Context context = textView.getContext();
        SpannableStringBuilder ssBuilder =
                new SpannableStringBuilder(context.getString(R.string.deploy_why_no_format,
                        reasonNo));
        // Only the formatted reason number, characters 0 up to spanStart, gets the size, color and
        // bold-italic spans. EXCLUSIVE_EXCLUSIVE stops text appended later from inheriting them.
        int spanStart = ssBuilder.length();
        ssBuilder.setSpan(
                new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.deploy_why_reason_no_text_size)),
                0, spanStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.obsidian20)),
                0, spanStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssBuilder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, spanStart,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The reason text is parsed as HTML and appended after the styled prefix, so it keeps its
        // own markup and none of the prefix styling.
        ssBuilder.append(HtmlCompat
                .fromHtml(reasonText, 0));
        textView.setText(ssBuilder);
    }

    public static final void setFormattedPrice(TextView tv, String formatSrc,
                                               androidx.databinding.ObservableField<String> price,
                                               String defaultPrice,
                                               Boolean isPremium) {
        // A null or empty observable price falls back to defaultPrice, and that string becomes the
        // single argument of formatSrc. A null formatSrc sets null text rather than throwing.
        String priceString = TextUtils.isEmpty(price.get()) ? defaultPrice : price.get();
        String priceDisplay = formatSrc != null
                ? String.format(formatSrc, priceString)
                : null;
        tv.setText(priceDisplay);

        // A null Boolean counts as not premium.
        if (isPremium != null && isPremium) {
            FeatureUtils.applyPremiumStyle(tv, null);
        }
    }

    public static final void setImageTintColor(ImageView imageView,
                                               int color) {
        // Takes an already resolved color int. setImageTintResource below does the same with a
        // color resource id.
        imageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    public static final void setCompoundDrawablesTint(TextView tv,
                                                      int colorRes) {
        // The array holds the left, top, right and bottom slots. Empty slots are null and are
        // skipped, and each drawable present gets the same tint.
        Drawable[] compoundDrawables = tv.getCompoundDrawables();
        Drawable[] drawables = compoundDrawables;
        int len = drawables.length;

        for (int i = 0; i < len; ++i) {
            Drawable drawable = drawables[i];
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(tv.getContext(), colorRes),
                        PorterDuff.Mode.SRC_ATOP));
            }
        }

    }

    public static final void setImageTintResource(ImageView view,
                                                  int colorResId) {
        int color = ContextCompat.getColor(view.getContext(), colorResId);
        view.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static final void setLottieTint(LottieAnimationView view,
                                           int colorResId) {
        int color = ContextCompat.getColor(view.getContext(), colorResId);
        // The "**" key path matches every layer of the animation, so all animated content is
        // recolored. The view's own color filter is set as well.
        view.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER,
                new LottieValueCallback(new SimpleColorFilter(color)));
        view.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static final void setAppBarOffsetListener(AppBarLayout appBarLayout,
                                                     AppBarLayout.OnOffsetChangedListener listener) {
        appBarLayout.addOnOffsetChangedListener(listener);
    }

    public static final void addTextWatcher(EditTextWithButton editText,
                                            TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    public static final void setOnClick(View clickableView,
                                        View.OnClickListener listener) {
        clickableView.setOnClickListener(listener);
    }

    public static final void setStartDrawable(TextView tv,
                                              int drawableRes) {
        // Only the left slot gets the drawable; passing 0 for the others clears any top, right or
        // bottom drawable.
        tv.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public static final void setOnEditorAction(EditTextWithButton editText,
                                               TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public static final void setImageDrawableRes(ImageView imageView,
                                                 int drawableRes) {
        imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), drawableRes));
    }

    public static final void setImageRes(ImageView imageView, int drawableRes) {
        imageView.setImageResource(drawableRes);
    }

    public static final void setEditInputType(EditTextWithButton et, int inputType) {
        et.setInputType(inputType);
    }

    public static final void setRightDrawableTypeRes(EditTextWithButton editTextWithButton,
                                                     int typeRes) {
        // typeRes names an integer resource. Its resolved value, not the id, is what the widget
        // receives.
        editTextWithButton.setRightDrawableType(editTextWithButton.getContext().getResources().getInteger(typeRes));
    }

    public static final void setButtonTextColorRes(Button button,
                                                   int colorRes) {
        button.setTextColor(ContextCompat.getColor(button.getContext(), colorRes));
    }

    public static final void setTextColorRes(TextView view, int colorRes) {
        int color = ContextCompat.getColor(view.getContext(), colorRes);
        view.setTextColor(color);
    }

    public static final void setTextSizeRes(TextView textView,
                                            int dimenRes) {
        // getDimension already returns pixels, so the size is applied in PX units to avoid scaling
        // it a second time.
        float fontSize = textView.getResources().getDimension(dimenRes);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    public static final void setTypeface(TextView textView,
                                         Typeface typeface) {
        textView.setTypeface(typeface);
    }
}
