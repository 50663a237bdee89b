/*
 * Keeps the bound service only through a weak reference, so holding this binder does not keep the
 * service alive.
 */
package com.bd.android.shared.services

import android.os.Binder
import java.lang.ref.WeakReference

class ServiceBinder<T> : Binder() {
    private var weakService: WeakReference<T>? = null

    val service: T?
        get() = weakService?.get()

    fun onBind(service: T?) {
        weakService = WeakReference(service)
    }
}
