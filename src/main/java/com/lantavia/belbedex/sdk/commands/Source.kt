/*
 * Enumerates message directions for social-media UI, plus NONE.
 */
package com.lantavia.belbedex.sdk.commands

enum class Source() {
    SOCIAL_MEDIA_UI_RECEIVED, SOCIAL_MEDIA_UI_SENT, SOCIAL_MEDIA_UI_UNKNOWN, NONE
}
