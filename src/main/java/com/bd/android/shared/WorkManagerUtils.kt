/*
 * Both helpers hand out WorkManager handles, initializing WorkManager lazily if startup has not
 * already done so. As top-level @Synchronized functions they share one lock, so a
 * check-then-initialize in one cannot interleave with the other.
 */
package com.bd.android.shared

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.multiprocess.RemoteWorkManager

@Synchronized
fun getSafeRemoteWMInstance(context: Context): RemoteWorkManager {

   val applicationContext = context.applicationContext

   // Initializes only when WorkManager.isInitialized() is false; @Synchronized keeps two callers from both running
   // WorkManager.initialize.
   if(!WorkManager.isInitialized()) {
      val configuration = Configuration
            .Builder()
            .setDefaultProcessName(applicationContext.packageName)
            .build()

      WorkManager.initialize(context.applicationContext, configuration)
   }

   return RemoteWorkManager.getInstance(context)
}

@Synchronized
fun getSafeWMInstance(context: Context): WorkManager {
   if(!WorkManager.isInitialized()) {
      // Built without a default process name; whichever helper initializes first fixes the
      // configuration for the whole process.
      val configuration = Configuration.Builder().build()
      WorkManager.initialize(context.applicationContext, configuration)
   }
   return WorkManager.getInstance(context)
}
