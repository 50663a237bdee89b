/*
 * Base ViewModel that keeps the Application passed in at construction.
 */
package app.lifecycle

import android.app.Application
import androidx.lifecycle.ViewModel

open class AppViewModel(private val application: Application) : ViewModel()
