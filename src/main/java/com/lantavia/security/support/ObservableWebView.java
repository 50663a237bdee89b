package com.lantavia.security.support;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its vertical scroll offset to a single optional callback.
 */
public final class ObservableWebView extends WebView {

    // receives the vertical scroll position of this view
    private OnScrollChangedCallback onScrollChangedCallback;

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (onScrollChangedCallback != null) {
            // Called after super, so the view's own scroll handling has already run. Only the new
            // top offset is passed on; the horizontal and previous offsets are dropped.
            onScrollChangedCallback.onScrolled(t);
        }
    }

    /**
     * Returns the registered scroll callback
     */
    public final OnScrollChangedCallback getOnScrollChangedCallback() {
        return onScrollChangedCallback;
    }

    /**
     * Registers the scroll callback, or removes it when null
     * @param onScrollChangedCallback
     */
    public final void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    /**
     * Notified with the new vertical scroll position of the view
     */
    public interface OnScrollChangedCallback {
        void onScrolled(int top);
    }
}
