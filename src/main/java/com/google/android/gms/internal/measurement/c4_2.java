/*
 * Declares nine abstract operations over plain Object values for subclasses to implement; only i,
 * which takes a p4_2, declares IOException.
 */
package com.google.android.gms.internal.measurement;

import java.io.IOException;

abstract class c4_2 {

    abstract int b(Object message);

    abstract Object d(Object target, Object source);

    abstract Object c(Object obj);

    abstract Object e();

    abstract int a(Object messageInfo);

    abstract void f(Object target, int targetOffset, long source);

    abstract void i(Object message, p4_2 reader) throws IOException;
    
    abstract void g(Object object);
    
    abstract void h(Object target, Object source);
}
