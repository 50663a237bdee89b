/*
 * Functional interface taking one value of type T, usable as a lambda.
 */
package app.lifecycle

fun interface ValueSink<T> {
  fun accept(value: T)
}
