package dependencies

import com.lantavia.evrovio.model.dependencies.SdkDependencyType

/**
 * The SDK modules this build of the plugin carries, each with whether it is enabled. A module
 * whose bridge is not in the build answers through its fake bridge (no module, no calls).
 */
object DependenciesService {
    val sdkDependencies: Map<SdkDependencyType, Boolean> =
        SdkDependencyType.entries.filter { it != SdkDependencyType.NOT_SUPPORTED }.associateWith { true }
}
