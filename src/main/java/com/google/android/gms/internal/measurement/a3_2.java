/*
 * Builds and selects the schema objects used to handle a message class. The constructor combines
 * two f3_2 factories into one z2_2: it tries a descriptor-based factory looked up by reflection
 * and falls back to a y2_2 when that lookup fails. a(Class) asks the combined factory for the
 * class's e3_2 info. It then picks an h3_2 or i3_2 schema from the info's b() flag, from whether
 * the class extends p2_2, and from the info's syntax value.
 */
package com.google.android.gms.internal.measurement;

import java.lang.reflect.InvocationTargetException;

final class a3_2 implements q3_2 {
    private static final f3_2 b = new y2_2();
    private final f3_2 a;

    public a3_2()
            throws ClassNotFoundException,
                    IllegalAccessException,
                    NoSuchMethodException,
                    InvocationTargetException {
        // Slot 0 always holds m2_2.c(); slot 1 holds either the reflective factory or the fallback
        // b.
        f3_2[] factories = new f3_2[2];
        factories[0] = m2_2.c();
        f3_2 factory = null;
        try {
            Class descriptorClass =
                    Class.forName("com.google.protobuf.DescriptorMessageInfoFactory");
            java.lang.reflect.Method getInstanceMethod = descriptorClass.getDeclaredMethod("getInstance");
            factory = (f3_2) getInstanceMethod.invoke(null);
        } catch (Exception e) {
            factory = b;
        }
        factories[1] = factory;
        z2_2 messageInfoFactory = new z2_2(factories);
        r2_2.f(messageInfoFactory, "messageInfoFactory");
        this.a = messageInfoFactory;
    }

    /**
     * True only when c() on the info returns 1; that case selects the calls that pass a non-null
     * j2_2 argument.
     */
    private static boolean b(e3_2 messageInfo) {
        int syntax = messageInfo.c();
        return syntax == 1;
    }

    @Override
    public final p3_2 a(Class messageType) {
        e3_2 messageInfo;
        r3_2.g(messageType);
        messageInfo = a.a(messageType);
        // When b() is false, h3_2.F is used. p2_2 subclasses get NewInstanceSchemas.lite(),
        // w2_2.d(), r3_2.b() and d3_2.b(); other classes get the full set. For example, a p2_2
        // subclass whose info reports syntax 1 takes the first call, with j2_2.b() in the sixth
        // argument.
        if (!messageInfo.b()) {
            if (p2_2.class.isAssignableFrom(messageType)) {
                if (b(messageInfo)) {
                    return h3_2.F(
                            messageType,
                            messageInfo,
                            NewInstanceSchemas.lite(),
                            w2_2.d(),
                            r3_2.b(),
                            j2_2.b(),
                            d3_2.b());
                }
                return h3_2.F(
                        messageType,
                        messageInfo,
                        NewInstanceSchemas.lite(),
                        w2_2.d(),
                        r3_2.b(),
                        null,
                        d3_2.b());
            }
            if (b(messageInfo)) {
                return h3_2.F(
                        messageType,
                        messageInfo,
                        NewInstanceSchemas.full(),
                        w2_2.c(),
                        r3_2.b0(),
                        j2_2.a(),
                        d3_2.a());
            }

            // For non-p2_2 classes, the non-syntax-1 path uses r3_2.a() instead of r3_2.b0() and
            // passes null in place of j2_2.
            return h3_2.F(
                    messageType,
                    messageInfo,
                    NewInstanceSchemas.full(),
                    w2_2.c(),
                    r3_2.a(),
                    null,
                    d3_2.a());
        }
        // When b() is true, an i3_2 schema is built from messageInfo.a(). It uses r3_2.b() and
        // j2_2.b() for p2_2 subclasses, and r3_2.b0() and j2_2.a() otherwise.
        if (p2_2.class.isAssignableFrom(messageType)) {
            return i3_2.a(r3_2.b(), j2_2.b(), messageInfo.a());
        }
        return i3_2.a(r3_2.b0(), j2_2.a(), messageInfo.a());
    }
}
