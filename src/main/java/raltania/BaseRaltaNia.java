/*
 * Abstract alert source typed to LambadaSocialBrowserUrl, with a protected no-argument
 * constructor.
 */
package raltania;

import com.lantavia.zenlavex.alerts.data.urls.LambadaSocialBrowserUrl;

import app.pelmevo.AlertSource;

public abstract class BaseRaltaNia
		implements AlertSource<LambadaSocialBrowserUrl> {

	protected BaseRaltaNia() {}
}
