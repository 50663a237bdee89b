// Stand-in for androidx.camera.core.UseCase (CameraX is not served by the registry and the camera is a
// device the host lacks): the base of the use cases a ProcessCameraProvider binds; it knows its binding.
package androidx.camera.core;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;

public abstract class UseCase {
    ProcessCameraProvider boundProvider;
    LifecycleOwner boundOwner;

    /** Called by ProcessCameraProvider when it binds (owner set) or unbinds (null) this use case. */
    public void onBound(ProcessCameraProvider provider, LifecycleOwner owner) {
        boundProvider = provider;
        boundOwner = owner;
    }
}
