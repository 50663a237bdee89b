package com.bd.android.shared.sphoto;

import android.widget.FrameLayout;

/**
 * A screen that can hold the snap photo preview: it names its SPhotoManager screen, gives the frame
 * the preview goes in, and hears whether the photo was taken.
 */
public interface ISPhotoContainer {
    SPhotoManager.Screen getScreen();

    FrameLayout getPreviewFrame();

    void onPhotoSuccess();

    void onPhotoCancel();
}
