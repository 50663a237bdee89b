// Stand-in for androidx.security.crypto.EncryptedSharedPreferences (androidx security-crypto is not served by the
// registry, and its keys live in the Android keystore, a device feature the host lacks): the app's private
// preferences file of that name, kept without the keystore-backed encryption.
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;

public final class EncryptedSharedPreferences {
    public enum PrefKeyEncryptionScheme { AES256_SIV }

    public enum PrefValueEncryptionScheme { AES256_GCM }

    private EncryptedSharedPreferences() {
    }

    public static SharedPreferences create(
            Context context,
            String fileName,
            MasterKey masterKey,
            PrefKeyEncryptionScheme prefKeyEncryptionScheme,
            PrefValueEncryptionScheme prefValueEncryptionScheme) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
