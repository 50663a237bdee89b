// Stand-in for androidx.camera.lifecycle.ProcessCameraProvider (CameraX is not served by the registry, and
// the camera is a device the host lacks): one provider per process; a lens is present when the device
// reports the matching camera feature (PackageManager). Binding ties use cases to a lifecycle owner.
package androidx.camera.lifecycle;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
    private static ProcessCameraProvider instance;

    private final Context appContext;
    private final List<UseCase> bound = new ArrayList<>();
    private CameraSelector boundSelector;

    private ProcessCameraProvider(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new ProcessCameraProvider(appContext);
        }
        return Futures.immediateFuture(instance);
    }

    public boolean hasCamera(CameraSelector cameraSelector) throws CameraInfoUnavailableException {
        PackageManager pm = appContext.getPackageManager();
        if (cameraSelector.getLensFacing() == CameraSelector.LENS_FACING_FRONT) {
            return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        }
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector cameraSelector, UseCase... useCases) {
        boolean present;
        try {
            present = hasCamera(cameraSelector);
        } catch (CameraInfoUnavailableException e) {
            present = false;
        }
        if (!present) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        boundSelector = cameraSelector;
        for (UseCase useCase : useCases) {
            if (useCase != null) {
                useCase.onBound(this, owner);
                bound.add(useCase);
            }
        }
        return new Camera() {
        };
    }

    /** Whether use cases are bound to a camera the device has. */
    public boolean hasBoundCamera() {
        return boundSelector != null;
    }

    public void unbindAll() {
        for (UseCase useCase : bound) {
            useCase.onBound(null, null);
        }
        bound.clear();
        boundSelector = null;
    }
}
