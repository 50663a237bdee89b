// Test-only: surefire runs this JUnit listener in each test JVM before the tests; it adds the
// FakeAndroidKeyStore provider, as a device's platform has its key store before the app starts.
package standin.keystore;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public final class InstallFakeAndroidKeyStore extends RunListener {
    public InstallFakeAndroidKeyStore() {
        FakeAndroidKeyStore.install();
    }

    @Override
    public void testRunStarted(Description description) {
        FakeAndroidKeyStore.install();
    }
}
