/*
 * Copies a collection's elements into arrays, the way Collection.toArray does. Each overload
 * allocates from the reported size, then fills the array from the iterator. It grows the array if
 * more elements arrive and trims it if fewer do, so the result matches what iteration yielded.
 */
package app.util

import java.util.Arrays

/**
 * Static helpers that copy the elements of a [Collection] into an array.
 */
object CollectionArrays {
    /**
     * This one zero-length instance is returned for every empty input.
     */
    private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

    @JvmStatic
    fun toArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        if (size == 0) {
            return EMPTY_ARRAY
        }
        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            return EMPTY_ARRAY
        }
        var r: Array<Any?> = arrayOfNulls<Any?>(size)
        var i = 0
        while (true) {
            r[i++] = iterator.next()
            if (i >= r.size) {
                if (!iterator.hasNext()) {
                    return r
                }
                // Grow by about 1.5x, capped just below Int.MAX_VALUE
                val new_length = (i * 3 + 1).ushr(1)
                // For example, a full array of 10 grows to (31 >>> 1) = 15. If i * 3 + 1
                // overflows, new_length is not above i, so the length becomes Int.MAX_VALUE - 2,
                // or OutOfMemoryError is thrown once i has reached that.
                r = Arrays.copyOf(r, if (new_length > i) new_length else if (i < Int.MAX_VALUE - 2) Int.MAX_VALUE - 2 else throw OutOfMemoryError())
            } else if (!iterator.hasNext()) {
                // Fewer elements than size were yielded: a reported size of 5 with 3 elements
                // gives a length-3 copy.
                return Arrays.copyOf(r, i)
            }
        }

    }

    /**
     * Fills the given array when it is large enough; otherwise it allocates a new one of the same
     * component type.
     */
    @JvmStatic
    fun toArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        var r = array
        val size = collection.size
        if (size == 0) {
            // With no elements, only slot 0 of a non-empty array is cleared.
            if (r.isNotEmpty()) r[0] = null
            return r
        }

        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            if (r.isNotEmpty()) r[0] = null
            return r
        }

        var i = 0
        var r1: Array<Any?> = r
        if (size > r.size) {
            // New array of the same component type as the given one
            r1 = java.lang.reflect.Array.newInstance(r.javaClass.componentType, size) as Array<Any?>
        }
        while (true) {
            r1[i++] = iterator.next()
            if (i >= r1.size) {
                if (!iterator.hasNext()) {
                    r = r1
                    break
                }
                // Grow by about 1.5x, capped just below Int.MAX_VALUE
                val new_length = (i * 3 + 1).ushr(1)
                r1 = Arrays.copyOf(
                    r1,
                    if (new_length > i) new_length else if (i < Int.MAX_VALUE - 2) Int.MAX_VALUE - 2 else throw OutOfMemoryError()
                )
            } else if (!iterator.hasNext()) {
                // The elements fit in the caller's array, so the slot after the last one is
                // nulled: for a length-5 array and 3 elements, r[3] = null.
                if (r1 === r) {
                    r[i] = null
                    break
                }
                // A newly allocated array that received fewer elements is trimmed to the count.
                r1 = Arrays.copyOf(r1, i)
                r = r1
                break
            }
        }
        return r
    }
}
