/*
 * Describes a reflective member wrapper that is invoked with an argument array and exposes its
 * parameter and return types; callers can use the nested validator before call to reject arrays
 * whose length differs from ParameterCounter's count.
 */
package reflect.callable

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Member
import java.lang.reflect.Type

interface MemberCallable<out M : Member> {
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun call(args: Array<Any?>): Any?
    val member: M
    val parameterTypes: List<Type>
    val returnType: Type

    object ArgumentValidator {
        // Fails when the number of supplied arguments differs from the callable's parameter count
        @JvmStatic
        fun <M : Member> checkArgumentCount(callable: MemberCallable<M>, args: Array<Any?>) {
            // For example, a count of 2 with three arguments throws IllegalArgumentException, and
            // an empty array passes only when the count is 0.
            if (ParameterCounter.count(callable) != args.size) {
                throw IllegalArgumentException(
                    "Callable expects ${ParameterCounter.count(callable)} arguments, but ${args.size} were provided."
                )
            }
        }
    }
}
