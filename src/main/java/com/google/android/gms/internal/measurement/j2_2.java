/*
 * Supplies two h2_2 schemas: b() always returns the i2_2 built at class load, while a() returns
 * one loaded reflectively by class name and throws IllegalStateException when that load failed.
 */
package com.google.android.gms.internal.measurement;

final class j2_2 {

    private static final h2_2 a = new i2_2();

    private static final h2_2 b;

    static {
        h2_2 schema = null;
        try {
            schema = (h2_2)
                    Class.forName("com.google.protobuf.ExtensionSchemaFull")
                            .getDeclaredConstructor()
                            .newInstance();
        } catch (Exception e) {
            // The full runtime is optional; the schema stays null without it.
        }
        b = schema;
    }

    static h2_2 a() {

        h2_2 schema = b;

        // Any exception during the static load leaves b null and ends up here.
        if (schema == null) {
            throw new IllegalStateException("Protobuf runtime is not correctly loaded.");
        }

        return schema;
    }

    static h2_2 b() {

        return a;
    }
}
