/*
 * Shows a confirmation dialog built from its argument Bundle: title, message, optional link,
 * illustration, button labels, theme and an optional Intent. onCreateDialog reads those arguments,
 * fills the layout views and wires the positive button, the negative button and the back press to
 * two delivery methods. The Listener is taken from the host context in onAttach and dropped in
 * onDetach, and both delivery methods do nothing while it is null. The "request" argument picks
 * the route: -1, which is also the default when the key is missing, goes to the target fragment,
 * and any other value goes to the Listener.
 */
package app.dialogs2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ConfirmDialogFragment extends DialogFragment {
    public static final Companion Companion = new Companion(null);

    /**
     * Set only when the host context implements Listener; while it is null, no result is delivered
     * on either route, including the target-fragment route.
     */
    private Listener listener;
    /**
     * The four view fields are assigned in onCreateDialog; reading them before that throws through
     * the uninitialized-property checks.
     */
    private Button negativeButton;
    private Button positiveButton;
    private TextView contentText;
    private ImageView illustrationView;

    /**
     * Emptied by clearViews when the fragment's view is destroyed.
     */
    public Map<Integer, View> views = new LinkedHashMap<>();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * onResult receives negative-button and back-press results; onResultWithData receives the
     * positive button's Intent.
     */
    public interface Listener {
        void onResult(Integer requestCode, int resultCode);
        void onResultWithData(Integer requestCode, Intent data);
    }

    // A request code of -1 sends the result to the target fragment instead of the listener.
    private void deliverResultWithData(Integer requestCode, Intent data) {
        if (this.listener != null) {
            if (requestCode != null && requestCode == -1) {
                getTargetFragment();
                Fragment targetFragment = getTargetFragment();
                if (targetFragment != null) {
                    // The target gets no Intent, so extraData is dropped on this
                    // route.
                    targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                }
                return;
            }
            Listener listener = this.listener;
            if (listener != null) {
                listener.onResultWithData(requestCode, data);
            }
        }
    }

    private static void onNegativeClick(final ConfirmDialogFragment fragment, final Bundle arguments, View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // A negative click reports result -1. A Bundle without a "request" key also yields -1, so
        // the target fragment gets RESULT_CANCELED. With no arguments at all the request is null
        // and the listener gets onResult(null, -1).
        fragment.deliverResult(arguments == null ? null : Integer.valueOf(arguments.getInt("request", -1)), -1);
        fragment.dismiss();
    }

    private static void onPositiveClick(final ConfirmDialogFragment fragment, final Bundle arguments, final Intent extraData, View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // A positive click passes the "extra_data" Intent. For example, request 5 gives
        // listener.onResultWithData(5, extraData), while request -1 sends RESULT_OK to the target
        // fragment instead.
        fragment.deliverResultWithData(arguments == null ? null : Integer.valueOf(arguments.getInt("request", -1)), extraData);
        fragment.dismiss();
    }

    // A request code of -1 sends the result to the target fragment instead of the listener.
    private void deliverResult(Integer requestCode, int result) {
        if (this.listener != null) {
            // A null request code skips the target check and reaches the listener.
            if (requestCode != null && requestCode == -1) {
                getTargetFragment();
                Fragment targetFragment = getTargetFragment();
                if (targetFragment != null) {
                    // The result argument is ignored on this route.
                    targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                }
                return;
            }
            Listener listener = this.listener;
            if (listener != null) {
                listener.onResult(requestCode, result);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // Only the host context is checked; in the code here, a parent fragment that implements
        // Listener is never picked up.
        if (context instanceof Listener) {
            this.listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener here stops results from reaching a detached host.
        this.listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments;
        Dialog dialog;
        Bundle arguments2 = getArguments();
        // With arguments, the dialog uses the "theme" argument; getInt returns 0 when that key is
        // missing.
        if (arguments2 != null) {
            arguments = arguments2;
            final Bundle args = arguments2;
            FragmentActivity fragmentActivity = requireActivity();
            Bundle arguments3 = getArguments();
            Integer theme = arguments3 == null ? null : Integer.valueOf(arguments3.getInt("theme"));
            Intrinsics.checkNotNull(theme);
            dialog = new Dialog(fragmentActivity, theme.intValue()) {
                public void onBackPressed() {
                    // A back press first lets Dialog handle the dismissal, then reports result 0
                    // through deliverResultTo.
                    super.onBackPressed();
                    ConfirmDialogFragment.deliverResultTo(ConfirmDialogFragment.this, args.getInt("request", -1), 0);
                }
            };
        } else {
            arguments = arguments2;
            final Bundle args2 = arguments2;
            // Without arguments, the default dialog constructor is used, and a back press reports
            // onResult(null, 0) to the listener.
            dialog = new Dialog(requireActivity()) {
                @Override
                public void onBackPressed() {
                    super.onBackPressed();
                    ConfirmDialogFragment.deliverResultTo(ConfirmDialogFragment.this, args2 == null ? null : Integer.valueOf(args2.getInt("request", -1)), 0);
                }
            };
        }
        Window window = dialog.getWindow();
        if (window != null) {
            // The window background comes from DrawableIds.
            window.setBackgroundDrawableResource(DrawableIds.drawableId);
        }
        // The no-title feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(DialogLayoutIds.layoutId);
        // An outside touch cancels the dialog without calling onBackPressed, so none of the
        // delivery paths in this class run for it.
        dialog.setCanceledOnTouchOutside(true);
        // With no arguments, every value read below is null; with a Bundle, getInt gives 0 for a
        // missing key, which hides the title or the negative button, or keeps the layout's
        // illustration.
        final Integer titleStr = arguments == null ? null : Integer.valueOf(arguments.getInt("title"));
        final Integer positiveButton = arguments == null ? null : Integer.valueOf(arguments.getInt("positive_button"));
        final Integer negativeButton = arguments == null ? null : Integer.valueOf(arguments.getInt("negative_button"));
        final Intent extraData = arguments == null ? null : (Intent) arguments.getParcelable("extra_data");
        TextView titleText = (TextView) dialog.findViewById(DialogViewIds.titleId);
        final Integer illustrationRes = arguments == null ? null : Integer.valueOf(arguments.getInt("illustration"));
        // Kept as Object because resolveMessage accepts either a String or an Integer resource id.
        final Object link = arguments == null ? null : arguments.get("link");
        View contentView = dialog.findViewById(DialogViewIds.contentId);
        Intrinsics.checkNotNullExpressionValue(contentView, "dialog.findViewById(R.id.content)");
        this.contentText = (TextView) contentView;
        // Title id 0 hides the title; a null id (no arguments) sets null text.
        if (titleStr != null && titleStr.intValue() == 0) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(titleStr == null ? null : getString(titleStr.intValue()));
        }
        View positiveButtonView = dialog.findViewById(DialogViewIds.positiveButtonId);
        Intrinsics.checkNotNullExpressionValue(positiveButtonView, "dialog.findViewById(R.id.ok_button)");
        this.positiveButton = (Button) positiveButtonView;
        View negativeButtonView = dialog.findViewById(DialogViewIds.negativeButtonId);
        Intrinsics.checkNotNullExpressionValue(negativeButtonView, "dialog.findViewById(R.id.cancel_button)");
        this.negativeButton = (Button) negativeButtonView;
        View illustrationImage = dialog.findViewById(DialogViewIds.illustrationId);
        Intrinsics.checkNotNullExpressionValue(illustrationImage, "dialog.findViewById(R.id.top_illustration)");
        this.illustrationView = (ImageView) illustrationImage;
        TextView textView = this.contentText;
        if (textView == null) {
            // contentText was assigned just above, so this throw is not reached here.
            Intrinsics.throwUninitializedPropertyAccessException("mContentTv");
            throw null;
        }
        String resolveMessage = null;
        if (arguments != null) {
            Object obj = arguments.get("msg");
            resolveMessage = null;
            if (obj != null) {
                resolveMessage = resolveMessage(obj);
            }
        }
        // The message is parsed as HTML, and the movement method set next makes its links
        // clickable.
        textView.setText(Html.fromHtml(resolveMessage));
        TextView textView2 = this.contentText;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContentTv");
            throw null;
        }
        textView2.setMovementMethod(LinkMovementMethod.getInstance());
        ImageView imageView = this.illustrationView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("illustrationImageView");
            throw null;
        }
        // An id of 0 or null keeps whatever image the layout defines.
        if (illustrationRes != null && illustrationRes.intValue() != 0) {
            ImageView imageView2 = this.illustrationView;
            if (imageView2 != null) {
                imageView2.setImageDrawable(ContextCompat.getDrawable(requireContext(), illustrationRes.intValue()));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("illustrationImageView");
                throw null;
            }
        }
        if (link != null) {
            // The link row is only shown when a "link" argument exists.
            dialog.findViewById(DialogViewIds.linkContainerId).setVisibility(View.VISIBLE);
            TextView linkText = (TextView) dialog.findViewById(DialogViewIds.linkTextId);
            linkText.setMovementMethod(LinkMovementMethod.getInstance());
            linkText.setText(Html.fromHtml(resolveMessage(link)));
        }
        Button button = this.positiveButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPositiveBtn");
            throw null;
        }
        // The label comes from the "positive_button" resource id; unlike the negative button, this
        // button is never hidden here.
        button.setText(positiveButton == null ? null : getString(positiveButton.intValue()));
        Button button2 = this.positiveButton;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPositiveBtn");
            throw null;
        }
        // The request code is read from the captured Bundle at click time, while extraData was
        // fixed when the dialog was built.
        button2.setOnClickListener(view -> ConfirmDialogFragment.onPositiveClick(this, arguments, extraData, view));
        // A negative id of 0 hides the button and leaves it without a click handler; a null id (no
        // arguments) shows the button with null text.
        if (negativeButton != null && negativeButton.intValue() == 0) {
            Button button3 = this.negativeButton;
            if (button3 != null) {
                button3.setVisibility(View.GONE);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mNegativeBtn");
                throw null;
            }
        } else {
            Button button4 = this.negativeButton;
            if (button4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mNegativeBtn");
                throw null;
            }
            button4.setText(negativeButton == null ? null : getString(negativeButton.intValue()));
            Button button5 = this.negativeButton;
            if (button5 != null) {
                button5.setOnClickListener(view2 -> ConfirmDialogFragment.onNegativeClick(this, arguments, view2));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mNegativeBtn");
                throw null;
            }
        }
        return dialog;
    }

    /**
     * Static entry point that the back-press handlers use to reach deliverResult.
     */
    public static final void deliverResultTo(ConfirmDialogFragment confirmDialogFragment, Integer request, int result) {
        confirmDialogFragment.deliverResult(request, result);
    }

    // Message arguments are either literal text or a string resource id.
    private final String resolveMessage(Object obj) {
        // Any other type, such as a Long, fails the Integer cast with a ClassCastException.
        return obj instanceof String ? (String) obj : getString(((Integer) obj).intValue());
    }

    public void clearViews() {
        this.views.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }
}
