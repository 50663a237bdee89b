// Stand-in for Flutter's io.flutter.embedding.engine.plugins.activity.ActivityControlSurface (Flutter is the
// host, not rebuilt): how the host activity attaches to the engine's plugins and hands them its results.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;
import androidx.lifecycle.Lifecycle;

public interface ActivityControlSurface {
    void attachToActivity(Activity activity, Lifecycle lifecycle);

    void detachFromActivity();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
