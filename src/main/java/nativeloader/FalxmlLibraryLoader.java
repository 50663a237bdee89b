/*
 * Loads the native library named falxml through System.loadLibrary.
 */
package nativeloader;

public class FalxmlLibraryLoader implements LibraryLoader {

    @Override
    public void load() {
        System.loadLibrary("falxml");
    }
}
