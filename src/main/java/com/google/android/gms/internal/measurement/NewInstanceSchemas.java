package com.google.android.gms.internal.measurement;

final class NewInstanceSchemas {

    private static final NewInstanceSchema FULL_SCHEMA;
    private static final NewInstanceSchema LITE_SCHEMA;

    static {
        NewInstanceSchema schema = null;
        try {
            schema = (NewInstanceSchema)
                    Class.forName("com.google.protobuf.NewInstanceSchemaFull")
                            .getDeclaredConstructor()
                            .newInstance();
        } catch (Exception e) {
            // The full runtime is optional; the schema stays null without it.
        }
        FULL_SCHEMA = schema;
        LITE_SCHEMA = new NewInstanceSchema();
    }

    static NewInstanceSchema full() {
        return FULL_SCHEMA;
    }

    static NewInstanceSchema lite() {
        return LITE_SCHEMA;
    }
}
