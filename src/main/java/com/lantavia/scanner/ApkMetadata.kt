/*
 * Per-path cache entry: size and event time seen, plus scan state.
 */
package com.lantavia.scanner

data class ApkMetadata(
         val filePath: String,
         var size: Long,
         var lastEventTimestamp: Long,
         var state: CacheElementState
         )
