package com.lantavia.websecurity.model

import app.events2.EventDispatcher
import com.lantavia.websecurity.IEventHandler
import com.lantavia.websecurity.ResultInfo
import com.lantavia.websecurity.WebSecurityStatus.URL_STATUS
import com.lantavia.websecurity.commands.WEB_SECURITY
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import threat.report.ThreatBuilder
import threat.report.ThreatReporter

/**
 * Tells the app about each scanned URL (EVT_ON_URL_DETECTED) and reports dangerous ones to the
 * account's Security Center.
 */
class EventHandler : IEventHandler {

    override fun notifyEvent(result: ResultInfo) {
        EventDispatcher.dispatch(WEB_SECURITY.EVT_ON_URL_DETECTED(result))
    }

    override fun sendToSecurityCenter(result: ResultInfo) {
        val url = result.sUrl ?: return
        val threat = ThreatBuilder("url", url, threatName(result.resultUrl), "web").getThreat()
        CoroutineScope(Dispatchers.IO).launch {
            ThreatReporter.reportThreats(listOf(threat))
        }
    }

    private fun threatName(statuses: List<Int>?): String = when {
        statuses == null -> "untrusted"
        URL_STATUS.URL_MALWARE in statuses -> "malware"
        URL_STATUS.URL_PHISHING in statuses -> "phishing"
        URL_STATUS.URL_FRAUD in statuses -> "fraud"
        URL_STATUS.URL_MINER in statuses -> "miner"
        URL_STATUS.URL_PUA in statuses -> "pua"
        else -> "untrusted"
    }
}
