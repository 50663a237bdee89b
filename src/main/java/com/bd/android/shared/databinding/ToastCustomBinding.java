/*
 * Binds the toast_custom layout, a RelativeLayout root with an image and a text view, into typed
 * fields for a custom toast. inflate inflates detached, optionally adds the view to the parent,
 * then hands the root to bind. bind looks up each required child by ID and throws a
 * NullPointerException naming the first one that is absent.
 */
package com.bd.android.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bd.android.shared.R;

import androidx.viewbinding.ViewBindings;

public final class ToastCustomBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ToastImage;

  @NonNull
  public final TextView ToastText;

  @NonNull
  public final RelativeLayout toastLayoutRoot;

  private ToastCustomBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ToastImage,
      @NonNull TextView ToastText, @NonNull RelativeLayout toastLayoutRoot) {
    this.rootView = rootView;
    this.ToastImage = ToastImage;
    this.ToastText = ToastText;
    this.toastLayoutRoot = toastLayoutRoot;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.toast_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastCustomBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID before the null check, so breaking out leaves id on the missing
    // view; ToastImage is checked before ToastText, so if both are absent only ToastImage is
    // reported.
    missingId: {
      id = R.id.ToastImage;
      ImageView ToastImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ToastImage == null) {
        break missingId;
      }

      id = R.id.ToastText;
      TextView ToastText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (ToastText == null) {
        break missingId;
      }

      // The root is itself the toastLayoutRoot view, so no lookup is needed and both fields refer
      // to the same object.
      RelativeLayout toastLayoutRoot = (RelativeLayout) rootView;

      return new ToastCustomBinding((RelativeLayout) rootView, ToastImage, ToastText,
          toastLayoutRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
