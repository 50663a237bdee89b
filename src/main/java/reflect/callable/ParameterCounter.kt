package reflect.callable

/**
 * How many arguments a callable takes: one per parameter type.
 */
internal object ParameterCounter {
    fun count(callable: MemberCallable<*>): Int = callable.parameterTypes.size
}
