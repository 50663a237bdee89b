/*
 * addInitializer collects ViewModelInitializer entries, and build turns them into one factory that
 * creates each registered ViewModel class with its lambda. The array is copied at build time, so
 * initializers added later are not in an earlier factory.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactory
import androidx.lifecycle.viewmodel.ViewModelInitializer
import kotlin.reflect.KClass

class InitializerRegistry {

    private val initializers = mutableListOf<ViewModelInitializer<*>>()

    fun build(): ViewModelProvider.Factory = InitializerViewModelFactory(*initializers.toTypedArray())

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        initializers.add(ViewModelInitializer(clazz.java, initializer))
    }

}
