/*
 * Displays one FAQ entry with the question as text and the answer as HTML, plus a contact button
 * and an optional community button. The string resource ids come from the "question_res_id" and
 * "answer_res_id" arguments. They fall back to static fields that remember the last shown ids
 * across instances. An answer first passes through buildAnswerText, which fills format resources
 * with their sub-strings. It then goes through SupportActionsKt.resolveTemplate, and HtmlCompat
 * renders the result with DrawableImageGetter supplying inline images.
 */
package app.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;

import app.dashboard2.ToolbarFragment;
import app.ui.binding.SupportFaqDetailsBinding;

import com.lantavia.security.AppConfig;
import com.lantavia.security.material.ScreensRepository;
import com.chilisecurity.security.R;

import kotlin.jvm.internal.Intrinsics;

public final class FaqDetailsFragment  extends ToolbarFragment {

    public static final Companion Companion = new Companion();
    /** The screen's tag in ScreensRepository. */
    public static final String TAG = Companion.getTag();

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private SupportFaqDetailsBinding binding;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getBinding().toolbarInclude.toolbarTitleTv.setText(getString(R.string.menu_support));
        ImageView backView = getBinding().toolbarInclude.toolbarIcon;
        backView.setImageResource(R.drawable.arrowback);
        // Back goes through ScreensRepository instead of the fragment manager.
        backView.setOnClickListener(view -> onBackClick(view));

        getBinding().cardSupportContact.supportBtnContact.setOnClickListener(b -> onContactClick(FaqDetailsFragment.this, b));
        // The community card is hidden and gets no listener unless AppConfig.hasSupportCommunity
        // is set.
        if (AppConfig.hasSupportCommunity) {
            getBinding().cardSupportContact.supportAskCommunityCard.setVisibility(View.VISIBLE);
            getBinding().cardSupportContact.supportBtnAskCommunity.setOnClickListener(b -> onAskCommunityClick(FaqDetailsFragment.this, b));
        } else {
            getBinding().cardSupportContact.supportAskCommunityCard.setVisibility(View.GONE);
        }

        // question
        int qResId = lastQuestionResId;
        Bundle args = getArguments();
        // A missing key keeps the previous id. If neither source has given an id, qResId stays 0
        // and the question text is left untouched.
        if (args != null) qResId = args.getInt("question_res_id", lastQuestionResId);
        if (qResId > 0) {
            getBinding().supportFaqQuestion.setText(SupportActionsKt.resolveTemplate(getActivity(), getString(qResId)));
            // Remembered statically, so a later instance created without arguments shows the same
            // question.
            lastQuestionResId = qResId;
        }

        // answer
        int aResId = lastAnswerResId;
        args = getArguments();
        if (args != null) aResId = args.getInt("answer_res_id", lastAnswerResId);
        if (aResId > 0) {
            // Formatting happens before template resolution and HTML parsing, so the inserted
            // sub-strings can themselves hold template text and HTML markup.
            String answer = buildAnswerText(aResId);
            answer = SupportActionsKt.resolveTemplate(getActivity(), answer);
            getBinding().supportFaqAnswer.setText(HtmlCompat.fromHtml(answer,
                    HtmlCompat.FROM_HTML_MODE_LEGACY, new DrawableImageGetter(), null));
            lastAnswerResId = aResId;
        }
    }

    /**
     * Ids in the switch name format resources whose positional placeholders are filled with
     * separately stored sub-strings. For example, the trial format receives two strings and the
     * uninstall format receives eleven. The argument count in each case must match its format
     * string. Any other id is returned as its plain string.
     */
    private String buildAnswerText(int initialResId) {
        String answer;

        switch (initialResId) {
            case R.string.support_answer_change_account_format:
                answer = getString(initialResId,
                        getString(R.string.support_answer_change_account1),
                        getString(R.string.support_answer_change_account2),
                        getString(R.string.support_answer_change_account3),
                        getString(R.string.support_answer_change_account4),
                        getString(R.string.support_answer_change_account5),
                        getString(R.string.support_answer_change_account6)
                );
                break;
            case R.string.support_answer_change_pin_format:
                answer = getString(initialResId,
                        getString(R.string.support_answer_change_pin1),
                        getString(R.string.support_answer_change_pin2),
                        getString(R.string.support_answer_change_pin3),
                        getString(R.string.support_answer_change_pin4),
                        getString(R.string.support_answer_change_pin5),
                        getString(R.string.support_answer_change_pin6)
                );
                break;
            case R.string.support_answer_permanent_notif_format:
                answer = getString(initialResId,
                        getString(R.string.support_answer_permanent_notif1),
                        getString(R.string.support_answer_permanent_notif2),
                        getString(R.string.support_answer_permanent_notif3)
                );
                break;
            case R.string.support_answer_trial_format:
                answer = getString(initialResId,
                        getString(R.string.support_answer_trial1),
                        getString(R.string.support_answer_trial2)
                );
                break;
            case R.string.support_answer_uninstall_bms_format:
                answer = getString(initialResId,
                        getString(R.string.support_answer_uninstall_bms1),
                        getString(R.string.support_answer_uninstall_bms2),
                        getString(R.string.support_answer_uninstall_bms3),
                        getString(R.string.support_answer_uninstall_bms4),
                        getString(R.string.support_answer_uninstall_bms5),
                        getString(R.string.support_answer_uninstall_bms6),
                        getString(R.string.support_answer_uninstall_bms7),
                        getString(R.string.support_answer_uninstall_bms8),
                        getString(R.string.support_answer_uninstall_bms9),
                        getString(R.string.support_answer_uninstall_bms10),
                        getString(R.string.support_answer_uninstall_bms11)
                );
                break;
            case R.string.support_answer_wp_deactivating_format:
                answer = getString(initialResId,
                        getString(R.string.support_answer_wp_deactivating1),
                        getString(R.string.support_answer_wp_deactivating2),
                        getString(R.string.support_answer_wp_deactivating3),
                        getString(R.string.support_answer_wp_deactivating4),
                        getString(R.string.support_answer_wp_deactivating5),
                        getString(R.string.support_answer_wp_deactivating6),
                        getString(R.string.support_answer_wp_deactivating7),
                        getString(R.string.support_answer_wp_deactivating8),
                        getString(R.string.support_answer_wp_deactivating9),
                        getString(R.string.support_answer_wp_deactivating10)
                );
                break;
            default:
                answer = getString(initialResId);
        }
        return answer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment container adds the returned root.
        binding = SupportFaqDetailsBinding.inflate(inflater, container, false);
        return getBinding().getRoot();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so destroyed views are not retained; getBinding() then throws.
        binding = null;
    }

    /**
     * checkNotNull throws NullPointerException if the view is not created.
     */
    private SupportFaqDetailsBinding getBinding() {
        SupportFaqDetailsBinding r = binding;
        Intrinsics.checkNotNull(r);
        return r;
    }

    /**
     * Static, so shared by every instance in the process; both stay 0 until a positive id has been
     * shown.
     */
    private static int lastQuestionResId;
    private static int lastAnswerResId;

    private static void onBackClick(View view) {
        ScreensRepository.Companion.getInstance().navigateBack();
    }

    private static void onContactClick(FaqDetailsFragment fragment, View view) {
        // Passes the activity and the label "faq_details" to SupportActionsKt.
        SupportActionsKt.openContactUrl(fragment.getActivity(), "faq_details");
    }

    private static void onAskCommunityClick(FaqDetailsFragment fragment, View view) {
        SupportActionsKt.openCommunityUrl(fragment.getActivity(), "faq_details");
    }

    /**
     * Html calls getDrawable for each img tag with its src value, which is treated as a drawable
     * resource name.
     */
    private final class DrawableImageGetter implements Html.ImageGetter {
        // html img tag src
        @Override
        public Drawable getDrawable(String source) {
            if (source == null) return null;

            Drawable d = null;
            Resources res = getResources();
            Context context = getContext();
            // Looks in the app package first; a result of 0 means not found, so the lookup retries
            // in the framework "android" package.
            int id = res.getIdentifier(source, "drawable", context == null? null : context.getPackageName());
            if (id == 0) {
                id = getResources().getIdentifier(source, "drawable", "android");
            }
            if (id != 0) {
                res = getResources();
                context = getContext();
                d = ResourcesCompat.getDrawable(res, id, context == null? null : context.getTheme());
                if (d != null) {
                    // Without bounds a drawable has zero size and the image would not show, so its
                    // intrinsic size is used.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                }
            }
            return d;
        }
    }

    public static final class Companion {
        private Companion() { }

        public final String getTag() {
            return FaqDetailsFragment.class.getSimpleName();
        }
    }

    public static String getFragmentTag() {
        return Companion.getTag();
    }

    @Override
    public String getScreenTitle() {
        return Companion.getTag();
    }

}
