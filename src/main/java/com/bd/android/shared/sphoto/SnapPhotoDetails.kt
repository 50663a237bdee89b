package com.bd.android.shared.sphoto

import java.io.File

/**
 * @property fileName String
 * @property fileObject File
 * @property timestamp Long
 * @property packageName String?
 * @property appName String?
 */
data class SnapPhotoDetails(
    val fileName: String,
    val fileObject: File,
    val timestamp: Long,
    val packageName: String?,
    val appName: String?
)
