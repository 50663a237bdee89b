/*
 * Builds the Koin modules that wire the account privacy bridge, each registering one singleton,
 * mostly as an implementation behind its interface. Two singletons are also bound to a second
 * type, so one instance answers lookups for both. Constructor arguments come from get(), resolved
 * by type when the singleton is first requested, so whichever container loads these modules must
 * also hold those dependencies.
 */
package com.lantavia.evrovio.accountprivacy.bridge.di

import accountprivacy.AccountPrivacyApi
import androidx.annotation.Keep
import app.events3.EventHandler2
import com.lantavia.evrovio.accountprivacy.bridge.event_handler.AccountPrivacyEventHandlerImpl
import com.lantavia.evrovio.accountprivacy.bridge.datasource.services.feature_settings.AccountPrivacySettingsServiceImpl
import com.lantavia.evrovio.accountprivacy.bridge.model.error.AccountPrivacyErrorCodeResolverImpl
import com.lantavia.evrovio.accountprivacy.bridge.moshi.adapter.AccountPrivacyEventsToStringAdapterRegistry
import com.lantavia.evrovio.accountprivacy.bridge.provider.AccountPrivacySdkModuleProviderImpl
import com.lantavia.evrovio.accountprivacy.bridge.repository.commands.AccountPrivacyRepositoryImpl
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AccountPrivacySettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AccountPrivacyEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AccountPrivacyErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.provider.AccountPrivacySdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AccountPrivacyRepository
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

@Keep
object InternalKoinModules {

	/**
	 * The getter builds a new list of new Module instances on every read.
	 */
	@JvmStatic
	@get:Keep
	val koinModules: List<Module>
		get() = listOf(
			module {
				// The bind makes this same instance resolvable as OptionalMoshiAdapter too.
				single {
					AccountPrivacyEventsToStringAdapterRegistry()
				} bind OptionalMoshiAdapter::class
			},
			module {
				single<AccountPrivacySdkModuleProvider> {
					AccountPrivacySdkModuleProviderImpl()
				}
			},
			module {
				// Registers the AccountPrivacyApi reference as is, not a newly built instance.
				single {
					AccountPrivacyApi
				}
			},
			module {
				single<AccountPrivacyRepository> {
					// Each get() is resolved by parameter type, and a missing definition fails
					// only at first resolution.
					AccountPrivacyRepositoryImpl(get(), get(), get(), get())
				}
			},
			module {
				// Bound to EventHandler2 as well, so the same instance serves that lookup.
				single<AccountPrivacyEventHandler> {
					AccountPrivacyEventHandlerImpl(
						get(),
						get(),
						get(),
						get(),
						get()
					)
				} bind EventHandler2::class
			},
			module {
				single<AccountPrivacyErrorCodeResolver> {
					AccountPrivacyErrorCodeResolverImpl()
				}
			},
			module {
				single<AccountPrivacySettingsService> {
					AccountPrivacySettingsServiceImpl(get(), get())
				}
			}
		)
}
