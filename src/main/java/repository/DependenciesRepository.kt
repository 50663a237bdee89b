package repository

import com.lantavia.evrovio.model.dependencies.SdkDependencyType

/**
 * Which SDK modules the plugin carries and has enabled.
 */
interface DependenciesRepository {
    fun getDependencies(): Map<SdkDependencyType, Boolean>

    fun isSdkAvailable(sdkDependencyType: SdkDependencyType): Boolean

    fun isSdkEnabled(sdkDependencyType: SdkDependencyType): Boolean
}
