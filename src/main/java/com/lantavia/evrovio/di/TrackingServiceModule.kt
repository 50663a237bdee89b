/*
 * Registers AnalyticsTracker and KeepAliveTrackingHelper as lazily built Koin singletons, each
 * resolving its constructor argument by type.
 */
package com.lantavia.evrovio.di

import app.keepalive.KeepAliveTrackingHelper
import org.koin.dsl.module
import tracking.AnalyticsTracker

internal val trackingServiceModule =
    module {
        single { AnalyticsTracker(karmaAnalytics = get()) }
        single { KeepAliveTrackingHelper(trackingService = get()) }
    }
