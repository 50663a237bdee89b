package com.lantavia.evrovio.sdk.core

import java.io.File

/**
 * Photo details object.
 *
 * @property fileName Name of file that stores the photo.
 * @property fileObject File object of the photo.
 * @property timestamp Timestamp of the time when the photo was taken.
 * @property packageName Package name of the app that triggered the photo capture.
 * @property appName App name that triggered the photo capture.
 */
data class PhotoDetails(
    val fileName: String,
    val fileObject: File,
    val timestamp: Long,
    val packageName: String?,
    val appName: String?
)
