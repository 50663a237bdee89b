package repository

import com.lantavia.evrovio.model.dependencies.SdkDependencyType
import dependencies.DependenciesService

class DependenciesRepositoryImpl(private val dependenciesService: DependenciesService) : DependenciesRepository {
    override fun getDependencies(): Map<SdkDependencyType, Boolean> = dependenciesService.sdkDependencies

    override fun isSdkAvailable(sdkDependencyType: SdkDependencyType): Boolean =
        dependenciesService.sdkDependencies.containsKey(sdkDependencyType)

    override fun isSdkEnabled(sdkDependencyType: SdkDependencyType): Boolean =
        dependenciesService.sdkDependencies[sdkDependencyType] == true
}
