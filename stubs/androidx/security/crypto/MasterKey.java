// Stand-in for androidx.security.crypto.MasterKey (androidx security-crypto is not served by the registry, and
// the Android keystore that holds its key is a device feature the host lacks): the key's alias and scheme only.
package androidx.security.crypto;

import android.content.Context;

public final class MasterKey {
    public static final String DEFAULT_MASTER_KEY_ALIAS = "_androidx_security_master_key_";

    public enum KeyScheme { AES256_GCM }

    private final String keyAlias;
    private final KeyScheme keyScheme;

    private MasterKey(String keyAlias, KeyScheme keyScheme) {
        this.keyAlias = keyAlias;
        this.keyScheme = keyScheme;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public static final class Builder {
        private final String keyAlias;
        private KeyScheme keyScheme;

        public Builder(Context context) {
            this.keyAlias = DEFAULT_MASTER_KEY_ALIAS;
        }

        public Builder setKeyScheme(KeyScheme keyScheme) {
            this.keyScheme = keyScheme;
            return this;
        }

        public MasterKey build() {
            if (keyScheme == null) throw new IllegalArgumentException("build() called before setKeyScheme");
            return new MasterKey(keyAlias, keyScheme);
        }
    }
}
