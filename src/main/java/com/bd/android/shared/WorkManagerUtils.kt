package com.bd.android.shared

import android.content.Context
import androidx.work.Configuration
import work.d0_2
import app.work.stop.j_2

@Synchronized
fun getSafeRemoteWMInstance(context: Context): j_2 {

   val applicationContext = context.applicationContext

   // Initializes only when d0_2.j() is false; @Synchronized keeps two callers from both running
   // d0_2.i.
   if(!d0_2.j()) {
      val configuration = Configuration
            .Builder()
            .setDefaultProcessName(applicationContext.packageName)
            .build()

      d0_2.i(context.applicationContext, configuration)
   }

   return j_2.f(context)
}

@Synchronized
fun getSafeWMInstance(context: Context): d0_2 {
   if(!d0_2.j()) {
      // Unlike getSafeRemoteWMInstance, no default process name is set here.
      val configuration = Configuration.Builder().build()
      d0_2.i(context.applicationContext, configuration)
   }
   return d0_2.g(context)
}
