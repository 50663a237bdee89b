/*
 * Bundles a Koin logger and scope with an optional parameters holder, which defaults to null.
 */
package jy

class InstanceContext(
    val logger: org.koin.core.logger.Logger,
    val scope: org.koin.core.scope.Scope,
    val parameters: org.koin.core.parameter.ParametersHolder? = null
)
