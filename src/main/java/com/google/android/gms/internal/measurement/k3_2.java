package com.google.android.gms.internal.measurement;

final class k3_2 {

    private static final j3_2 a;
    private static final j3_2 b;

    static {
        j3_2 schema = null;
        try {
            schema = (j3_2)
                    Class.forName("com.google.protobuf.NewInstanceSchemaFull")
                            .getDeclaredConstructor()
                            .newInstance();
        } catch (Exception e) {
            // The full runtime is optional; the schema stays null without it.
        }
        a = schema;
        b = new j3_2();
    }

    static j3_2 a() {
        return a;
    }

    static j3_2 b() {
        return b;
    }
}
