/*
 * Names the two kinds of change made to a cache.
 */
package com.lantavia.scanner

enum class CacheOperation {
  ADD_ELEMENT, UPDATE_ELEMENT_STATE
}
