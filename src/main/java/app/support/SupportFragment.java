/*
 * Shows the support screen: a toolbar titled with the support menu string and a divided list whose
 * adapter reports FAQ, contact and community taps back to this fragment. FAQ taps push the FAQ
 * details screen through ScreensRepository with the item's question and answer resource ids.
 * Contact and community taps delegate to SupportActionsKt with "support" as the source. The view
 * binding is created in onCreateView, used in onActivityCreated and cleared in onDestroyView, so
 * it is valid only between those calls.
 */
package app.support;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.material.ScreensRepository;
import com.chilisecurity.security.R;

import java.util.Objects;

import app.dashboard2.ToolbarFragment;
import app.ui.binding.SupportFragmentBinding;

/**
 * Support module fragment
 */
public final class SupportFragment extends ToolbarFragment {

    /**
     * Holds the tag lookup; the tag is the class's simple name, "SupportFragment".
     */
    public static final Companion Companion = new Companion();
    /** The screen's tag in ScreensRepository. */
    public static final String TAG = Companion.getTag();

    /**
     * Non-null only from onCreateView until onDestroyView; read it through getBinding.
     */
    @Nullable
    private SupportFragmentBinding binding;

    @Override
    public String getScreenTitle() {
        // The title is the same string as the tag, so this returns "SupportFragment" rather than a
        // localized string.
        return Companion.getTag();
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getBinding().toolbarInclude.toolbarTitleTv.setText(getString(R.string.menu_support));
        getBinding().toolbarInclude.toolbarIcon.setVisibility(View.GONE);

        SupportAdapter adapter = new SupportAdapter(new SupportItemListener() {
            @Override
            public void onFaqItemClick(@NonNull SupportAdapter.QuestionItem faqItem) {
                Bundle bundle = new Bundle();
                bundle.putInt("question_res_id", faqItem.getQuestionResId());
                bundle.putInt("answer_res_id", faqItem.getAnswerResId());

                // The bundle travels with the pushed tag and carries the two resource ids of the
                // tapped item.
                ScreensRepository.Companion.getInstance().pushTag(FaqDetailsFragment.Companion.getTag(), bundle);
                AnalyticsTracker.getInstance().trackEvent("support", "faq_details", "support");
            }

            @Override
            public void onContactClick() {
                // getActivity() can be null when the fragment is detached; the helper then does
                // nothing.
                Context context = getActivity();

                SupportActionsKt.openContactUrl(context, "support");
            }

            @Override
            public void onAskCommunityClick() {
                Context context = getActivity();

                SupportActionsKt.openCommunityUrl(context, "support");
            }
        });

        // The divider keeps its default drawable when there is no activity or the separator
        // drawable cannot be loaded.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        Context context = getActivity();
        if (context != null) {
            Drawable separator = ContextCompat.getDrawable(context, R.drawable.solid_separator);
            if (separator != null) {
                dividerItemDecoration.setDrawable(separator);
            }
        }


        getBinding().supportRecyclerview.setAdapter(adapter);
        getBinding().supportRecyclerview.addItemDecoration(dividerItemDecoration);

        // Logged only on first creation, not when the fragment is rebuilt from saved state, so
        // recreation does not count a second view. The source is null when no arguments were
        // passed.
        if (savedInstanceState == null) {
            AnalyticsTracker.getInstance().trackEvent("support", "view", getArguments() != null ? getArguments().getString("source") : null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup viewGroup, @Nullable final Bundle savedInstanceState) {
        binding = SupportFragmentBinding.inflate(inflater, viewGroup, false);
        LinearLayout root = getBinding().getRoot();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets the old view hierarchy be released; any later getBinding call
        // throws until onCreateView runs again.
        binding = null;
    }

    private SupportFragmentBinding getBinding() {
        SupportFragmentBinding nonNull = binding;
        // Fails fast with a NullPointerException when called outside the view's lifetime.
        Objects.requireNonNull(nonNull);
        return nonNull;
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getTag() {
            return SupportFragment.class.getSimpleName();
        }
    }

    public static String getFragmentTag() {
        return Companion.getTag();
    }
}
