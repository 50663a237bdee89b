package jy

/**
 * Bundles the logger, scope and optional parameters used during a single resolution.
 */
class a_2(
    val logger: ky.c_2,
    val scope: py.a_2,
    val parameters: my.a_2? = null
)
