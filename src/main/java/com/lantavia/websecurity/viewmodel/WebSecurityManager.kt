package com.lantavia.websecurity.viewmodel

import android.content.Context
import com.bd.android.shared.accessibility.BdAccessibilityService
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.wrapFullError
import com.lantavia.websecurity.WebSecurity
import com.lantavia.websecurity.accessibility.BrowserDescription
import com.lantavia.websecurity.commands.WebSecurityError
import com.lantavia.websecurity.model.MandatoryPermission

/**
 * What the WEB_SECURITY commands do, on the WebSecurity instance that WebSecurityModule set up.
 */
object WebSecurityManager {
    private var context: Context? = null

    /**
     * Sets up WebSecurity (whitelist, scan tasks, browser monitor) with the SDK's context.
     */
    fun init(context: Context) {
        this.context = context.applicationContext
        WebSecurity.initialize(context.applicationContext, null, fentarel.FentaRelState.getInstance())
    }

    fun isModuleInitialized(): Boolean = context != null && WebSecurity.isInitialized()

    private fun isAccessibilityOn(): Boolean =
        context?.let { BdAccessibilityService.isAccessibilitySettingsOn(it) } == true

    /**
     * Without the accessibility service no browser can be watched, so start is refused.
     */
    fun start(): EvroVioResponse<Unit, WebSecurityError> {
        if (!isAccessibilityOn()) {
            return WebSecurityError.MissingAccessibilityPermission.wrapFullError()
        }
        val webSecurity = WebSecurity.getInstance()
        if (webSecurity.webSecurityStatus) {
            return WebSecurityError.AlreadyStarted.wrapFullError()
        }
        webSecurity.setWebSecurityStatus(true)
        return EvroVioResponse.Success(Unit)
    }

    fun stop(): EvroVioResponse<Unit, WebSecurityError> {
        val webSecurity = WebSecurity.getInstance()
        if (!webSecurity.webSecurityStatus) {
            return WebSecurityError.NotStarted.wrapFullError()
        }
        webSecurity.setWebSecurityStatus(false)
        return EvroVioResponse.Success(Unit)
    }

    fun getStatus(): EvroVioResponse<Boolean, WebSecurityError> =
        EvroVioResponse.Success(WebSecurity.getInstance().webSecurityStatus)

    fun getMissingPermissions(): EvroVioResponse<List<MandatoryPermission>, WebSecurityError> =
        EvroVioResponse.Success(if (isAccessibilityOn()) emptyList() else listOf(MandatoryPermission.ACCESSIBILITY))

    fun getSupportedBrowsers(): EvroVioResponse<List<BrowserDescription>, WebSecurityError> =
        EvroVioResponse.Success(WebSecurity.getInstance().supportedBrowsers)

    fun insertWhitelist(url: String): EvroVioResponse<Unit, WebSecurityError> {
        WebSecurity.getInstance().insertUrlInWhiteList(url)
        return EvroVioResponse.Success(Unit)
    }
}
