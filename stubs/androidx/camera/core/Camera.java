// Stand-in for androidx.camera.core.Camera (CameraX is not served; the camera is a device the host lacks):
// the handle bindToLifecycle hands back.
package androidx.camera.core;

public interface Camera {
}
