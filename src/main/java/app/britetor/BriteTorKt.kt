/*
 * Gives any ComponentCallbacks access to Koin, preferring its own KoinComponent instance and
 * otherwise falling back to the global context.
 */
package app.britetor

import android.content.ComponentCallbacks
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

fun ComponentCallbacks.getKoin(): Koin =
    (this as? KoinComponent)?.getKoin() ?: GlobalContext.get()
