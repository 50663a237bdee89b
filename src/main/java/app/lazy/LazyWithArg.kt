/*
 * Lazily builds one shared instance from the first argument given, using double-checked locking,
 * then drops the creator.
 */
package app.lazy

open class LazyWithArg<T, A>(creator: (A) -> T) {
    @Volatile
    private var instance: T? = null
    private var creator: ((A) -> T)? = creator

    fun getInstance(argument: A): T {
        return instance ?: synchronized(this) {
            instance ?: creator!!(argument).apply {
                instance = this
                creator = null
            }
        }
    }
}
