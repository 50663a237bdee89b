package com.lantavia.lambada.service;

import java.util.List;

import app.defaults.BaseMonitor;

import com.lantavia.lambada.shared.context.AppContext;

/**
 * Hook for extra sensors and post-start setup. This implementation adds no sensors and does
 * nothing in initialize.
 */
public class SensorProvider {

	private static SensorProvider instance;

	/**
	 * The context is not used. There is one instance per process.
	 */
	static synchronized SensorProvider getInstance(AppContext context) {
		if (instance == null)
			instance = new SensorProvider();

		return instance;
	}

	/**
	 * Returns additional sensors to run.
	 *
	 * @param listener the listener the sensors report to
	 * @return the extra sensors, or null if there are none
	 */
	public List<BaseMonitor> getExtraSensors(BaseMonitor.Listener listener) {
		// LambadaObserverLogic treats null the same as an empty list.
		return null;
	}

	/**
	 * Performs custom initialization after the service was started.
	 *
	 * @param context the app context
	 */
	public void initialize(AppContext context) {

	}

	private SensorProvider() {
	}
}
