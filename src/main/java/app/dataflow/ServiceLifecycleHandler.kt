/*
 * Declares the lifecycle calls that EvrovioPlugin2 implements: attaching to and detaching from the
 * service, activity detach and results, and antimalware preference reset.
 */
package app.dataflow

import android.content.Context
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

interface ServiceLifecycleHandler {
    fun onAttachedToService(context: Context, flutterEngine: FlutterEngine)
    fun onDetachedFromService()
    fun onDetachedFromActivity()
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Bundle?)
    fun resetAllAntimalwareSharedPrefs()
}
