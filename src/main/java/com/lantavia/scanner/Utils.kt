/*
 * Derive a file's name or its length from its path.
 */
package com.lantavia.scanner

import java.io.File

internal fun getFileNameFromPath(filePath: String): String {
    val pos = filePath.lastIndexOf("/")
    // For "dir/a.txt" pos is 3, giving "a.txt"; a path without a slash returns empty.
    if(-1 != pos)
        return filePath.substring(pos + 1)

    return ""
}

internal fun getFileSizeForPath(pathName: String): Long{
    val file = File(pathName)
    return file.length()
}
