/*
 * Shows a contact web page inside a full-height bottom sheet. Tapped tel: links go to the phone
 * dialer, and a progress dialog stays up while the page loads. onCreateView inflates the binding.
 * onActivityCreated wires the toolbar, the back key, the scroll tracking and the WebView clients,
 * then loads the localized URL. Each onStart expands the sheet and re-registers its callback. The
 * WebView writes its scroll offset into scrollY, and the sheet callback reads it to decide whether
 * a drag may move the sheet.
 */
package app.support;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import animation2.ProgressDialogFragment;

import app.ui.binding.SupportContactFormBinding;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.SharedUtils;
import com.lantavia.security.support.ObservableWebView;
import com.chilisecurity.security.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.squareup.phrase.Phrase;

import kotlin.jvm.internal.Intrinsics;

public final class ContactFormFragment extends BottomSheetDialogFragment {

    public static final Companion Companion = new Companion();
    /** The screen's tag in ScreensRepository. */
    public static final String TAG = Companion.getTag();

    private SupportContactFormBinding binding;
    /**
     * Last vertical scroll offset reported by the WebView; 0 means the page is at its top, so only
     * then can a drag pull the sheet down.
     */
    private int scrollY;
    /** Callback currently registered on the sheet behavior, if any. */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback;

    /**
     * Runs after onCreateView, so getBinding() is non-null for the whole method.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        getBinding().toolbarInclude.toolbarTitleTv.setText(getString(R.string.support_contact_screen_title));
        ImageView backView = getBinding().toolbarInclude.toolbarIcon;
        backView.setImageResource(R.drawable.x);
        // The close icon dismisses the whole dialog rather than navigating inside the page.
        backView.setOnClickListener(view -> onCloseClick(ContactFormFragment.this, view));

        // Back first walks the WebView history; only when there is none does the dialog get the
        // key and close.
        getBinding().webView.setOnKeyListener((view, keyCode, event) -> handleBackKey(ContactFormFragment.this, view, keyCode, event));
        getBinding().webView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScrolled(int y) {
                scrollY = y;
            }
        });

        getBinding().webView.setWebViewClient(new WebViewClient() {

            // ACTION_DIAL opens the dialer with the number filled in but places no call. Nothing
            // happens if the fragment is detached or no app handles the intent, so startActivity
            // cannot throw ActivityNotFoundException.
            private void openDialer(Uri uri) {
                Intent i = new Intent(Intent.ACTION_DIAL, uri);
                Context context = ContactFormFragment.this.getContext();
                if (context == null) {
                    return;
                }
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    return;
                }

                if (i.resolveActivity(packageManager) != null) {
                    ContactFormFragment.this.startActivity(i);
                }
            }

            // String overload: returning true stops the WebView loading the URL itself. For
            // example, "tel:123" is parsed and sent to the dialer, while an https URL returns
            // false and loads in the page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                if (url != null && url.startsWith("tel:")) {
                    result = true;
                    Uri uri = Uri.parse(url);
                    openDialer(uri);
                }
                return result;
            }

            // Request overload: a "tel" scheme goes to the dialer and returns true, and any other
            // scheme returns false so the WebView loads it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                boolean result = true;
                if (view != null && request != null) {
                    if (Intrinsics.areEqual("tel", request.getUrl().getScheme())) {
                        openDialer(request.getUrl());
                    } else {
                        result = false;
                    }
                }
                return result;
            }
        });

        getBinding().webView.setWebChromeClient(new WebChromeClient() {

            // Progress runs from 0 to 100. The isProgressShowing checks keep repeated updates such
            // as 10, 40 and 70 from stacking dialogs and make 100 dismiss at most once.
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    if (ProgressDialogFragment.isProgressShowing()) {
                        ProgressDialogFragment.dismiss(getFragmentManager(), getActivity());
                    }

                } else {
                    if (!ProgressDialogFragment.isProgressShowing())
                        ProgressDialogFragment.show(getFragmentManager(), getActivity());
                }
            }
        });

        getBinding().webView.getSettings().setJavaScriptEnabled(true);

        // Phrase fills the {lang} key of the contact_url resource with the locale string. Phrase
        // rejects a put() for a key the pattern lacks, so the resource must contain that key.
        String urlContact = Phrase.from(getString(R.string.contact_url))
                .put("lang", BDUtils.getLocaleOrDefault(false))
                .format().toString();
        getBinding().webView.loadUrl(urlContact);
        SharedUtils.makeToast(getContext(), getString(R.string.support_contact_toast_message), true, false);

        // stretch the bottom sheet container to full height and make it transparent
        ViewParent parent = requireView().getParent();
        // The parent is the sheet container. If the view is not inside a ViewGroup, the stretch
        // and transparency are skipped.
        ViewGroup container = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (container == null) {
            return;
        }
        container.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setBackgroundColor(Color.TRANSPARENT);
    }


    /**
     * Consumes only the ACTION_DOWN of the back key, and only when the WebView can go back. Every
     * other event returns false so normal handling runs.
     */
    private static boolean handleBackKey(ContactFormFragment fragment, View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (fragment.getBinding().webView.canGoBack()) {
                        fragment.getBinding().webView.goBack();
                        return true;
                    }
                    break;
            }
        }
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog itself attaches the returned root.
        binding = SupportContactFormBinding.inflate(inflater, container, false);
        return getBinding().getRoot();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the destroyed views are not held; getBinding() throws until onCreateView runs
        // again.
        binding = null;
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStart can run several times for one fragment, so setupBottomSheet must tolerate
        // repeated calls.
        setupBottomSheet();
    }

    private void setupBottomSheet() {
        Dialog dialog = getDialog();
        if (dialog instanceof BottomSheetDialog) {
            BottomSheetDialog baseDialog = (BottomSheetDialog) dialog;
            BottomSheetBehavior behavior = baseDialog.getBehavior();

            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // Removing the previous callback keeps repeated onStart calls from stacking duplicate
            // callbacks on the same behavior.
            if (sheetCallback != null)
                behavior.removeBottomSheetCallback(sheetCallback);
            sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // While the page is scrolled (scrollY > 0), a drag snaps back to expanded so
                    // the gesture stays with the page. Reaching the hidden state calls dismiss().
                    if (newState == BottomSheetBehavior.STATE_DRAGGING && scrollY > 0)
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    else if (newState == BottomSheetBehavior.STATE_HIDDEN)
                        ContactFormFragment.this.dismiss();
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }
            };
            behavior.addBottomSheetCallback(sheetCallback);
        }
    }

    /**
     * checkNotNull throws NullPointerException when called outside the onCreateView to
     * onDestroyView window.
     */
    private SupportContactFormBinding getBinding() {
        SupportContactFormBinding r = binding;
        Intrinsics.checkNotNull(r);
        return r;
    }

    private static void onCloseClick(ContactFormFragment fragment, View view) {
        fragment.dismiss();
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getTag() {
            return ContactFormFragment.class.getSimpleName();
        }
    }

}
