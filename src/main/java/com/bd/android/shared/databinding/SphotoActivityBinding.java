/*
 * Wraps the inflated sphoto_activity layout, a LinearLayout root holding a camera PreviewView, so
 * callers get the preview without looking it up. Both inflate overloads end in bind, which finds
 * the preview by ID and throws a NullPointerException naming the resource if it is absent.
 */
package com.bd.android.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;

import com.bd.android.shared.R;

import androidx.viewbinding.ViewBindings;

public final class SphotoActivityBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PreviewView unlockFrame;

  private SphotoActivityBinding(@NonNull LinearLayout rootView,
      @NonNull PreviewView unlockFrame) {
    this.rootView = rootView;
    this.unlockFrame = unlockFrame;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SphotoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SphotoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind always gets the layout root itself; with attachToParent
    // true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.sphoto_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SphotoActivityBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of the labeled block leaves id holding the missing view's ID for the error
    // message.
    missingId: {
      id = R.id.unlock_frame;
      PreviewView unlockFrame = (PreviewView) ViewBindings.findChildViewById(rootView, id);
      if (unlockFrame == null) {
        break missingId;
      }

      return new SphotoActivityBinding((LinearLayout) rootView, unlockFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
