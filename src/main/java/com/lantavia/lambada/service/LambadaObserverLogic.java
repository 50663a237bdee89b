package com.lantavia.lambada.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lantavia.lambada.velroro.NotEnoughTimePassedException;
import com.lantavia.lambada.scanner.falx.FalxClient;
import com.lantavia.lambada.gplay.cs.AppRepControl;
import com.lantavia.lambada.gplay.cs.GooglePlayControlWorker;
import com.lantavia.lambada.sensors.DeviceBootSensor;
import com.lantavia.lambada.shared.context.AppContext;

import app.device.WorkScheduler;

import app.clean.ControlStage;

import app.event.model.Event2;
import app.event.model.EventListener;
import app.event.model.EventProcessor;

import app.permission.PermissionListener;

import cloud.CloudEventSender;

import app.payload.EventPayload;

import reporting.ErrorReporter;

import app.evrovio.Logger;

import app.defaults.AccessibilityServiceMonitor;
import app.defaults.AccessibilitySensor;
import app.defaults.AppInstallSensor;
import app.defaults.BaseMonitor;
import app.defaults.BatteryOptimizationSensor;
import app.defaults.BatteryStateSensor;
import app.defaults.CameraSensor;
import app.defaults.ConnectivitySensor;
import app.defaults.DefaultBrowser;
import app.defaults.DefaultKeyboard;
import app.defaults.DefaultLauncher;
import app.defaults.DefaultPhone;
import app.defaults.DefaultSms;
import app.defaults.DeviceAdmin;
import app.defaults.DeviceLanguage;
import app.defaults.DeviceOwner;
import app.defaults.FalxScanMonitor;
import app.defaults.FileSystemMonitor;
import app.defaults.SettingsMonitor;
import app.defaults.LambadaInitMonitor;
import app.defaults.PackageSensor;
import app.defaults.AppPermissionSensor;
import app.defaults.PlayProtectSensor;
import app.defaults.ScreenToggleMonitor;
import app.defaults.SmsMonitor;
import app.defaults.TimeSensor;
import app.defaults.UserProfileSensor;
import app.defaults.UsbSensor;

import startup.AppInitializer;
import startup.SessionHelper;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;

import util.PermissionUtils;

/**
 * Process-wide singleton. It owns every monitor, sends their payloads to the cloud sender and
 * listeners, and drives periodic lifecycle updates.
 */
public class LambadaObserverLogic implements BaseMonitor.Listener {

	private static LambadaObserverLogic instance;

	private final ErrorReporter exceptionLogger = ErrorReporter.getInstance();
	private final Logger logger = Logger.getInstance();
	private final String tag = logger.getTag(this);
	private boolean started = false;
	/**
	 * A concurrent queue, because the timer thread, the sensor-start threads and the workers
	 * iterate it at the same time.
	 */
	private final ConcurrentLinkedQueue<BaseMonitor> sensors;
	private final SensorProvider sensorProvider;
	private final Set<EventListener> listeners = new CopyOnWriteArraySet<>();
	private final AppContext context;
	private EventProcessor eventDispatcher;
	private Timer timer = null;
	private WorkManager workScheduler;
	private final SessionHelper sessionHelper = new SessionHelper();
	private final IBinder binder = new ObserverBinder();

	private LambadaObserverLogic(AppContext ctx) {
		context = ctx;
		sensorProvider = SensorProvider.getInstance(ctx);
		sensors = createSensorQueue(ctx);
	}

	/**
	 * The first caller's context is kept and later ones are ignored. The null check applies only
	 * on that first creation.
	 */
	public static synchronized LambadaObserverLogic getInstance(AppContext context) {
		if (instance == null) {
			instance = new LambadaObserverLogic(Objects.requireNonNull(context));
		}

		return instance;
	}

	/**
	 * Queue order is the order in which sensors get lifecycle updates. Extra sensors come last,
	 * and every sensor, extras included, reports to this object.
	 */
	private ConcurrentLinkedQueue<BaseMonitor> createSensorQueue(AppContext context) {
		final ConcurrentLinkedQueue<BaseMonitor> sensors = new ConcurrentLinkedQueue();

		sensors.add(SmsMonitor.getInstance());
		sensors.add(AccessibilitySensor.getInstance(context));
		sensors.add(AppInstallSensor.getInstance());
		sensors.add(ScreenToggleMonitor.getInstance());
		sensors.add(ConnectivitySensor.getInstance());
		sensors.add(UsbSensor.getInstance());
		sensors.add(SettingsMonitor.getInstance());
		sensors.add(PlayProtectSensor.getInstance());
		sensors.add(DeviceBootSensor.getInstance());
		sensors.add(FileSystemMonitor.getInstance());
		sensors.add(CameraSensor.getInstance());
		sensors.add(BatteryStateSensor.getInstance());
		sensors.add(PackageSensor.getInstance());
		sensors.add(AppPermissionSensor.getInstance());
		sensors.add(TimeSensor.getInstance());
		sensors.add(FalxScanMonitor.getInstance());
		sensors.add(DeviceLanguage.getInstance());
		sensors.add(AccessibilityServiceMonitor.getInstance());

		sensors.add(DefaultLauncher.getInstance());
		sensors.add(DefaultSms.getInstance());
		sensors.add(DefaultKeyboard.getInstance());
		sensors.add(DefaultPhone.getInstance());
		sensors.add(DefaultBrowser.getInstance());
		sensors.add(DeviceAdmin.getInstance());
		sensors.add(UserProfileSensor.getInstance());
		sensors.add(DeviceOwner.getInstance());
		sensors.add(BatteryOptimizationSensor.getInstance());

		// Null and an empty list both add nothing.
		List<BaseMonitor> extraSensors = sensorProvider.getExtraSensors(this);
		if (extraSensors != null && !extraSensors.isEmpty())
			sensors.addAll(extraSensors);

		for (BaseMonitor sensor : sensors)
			sensor.setListener(this);

		return sensors;
	}

	private boolean isStarted() {
		return started;
	}

	public void destroy() {
		logger.debug(tag, "onDestroy");
		cleanup();
	}

	private void cleanup() {
		logger.debug(tag, "cleanup");

		final FalxClient falxClient = FalxClient.getInstance();
		falxClient.unbind(context);

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// Only sensors that report isCreated are revoked and marked destroyed.
		for (BaseMonitor sensor : sensors) {
			if (sensor.isCreated()) {
				sensor.onRevoked(context);
				sensor.markDestroyed();
			}
		}
	}

	private void startSessionHelper() {
		sessionHelper.start();
	}

	void startSensors() {
		// Each call starts its own thread, so calls from ObserverLauncher.startThreads and
		// CheckControlStageWorker can overlap. A failing sensor is reported and the loop moves on
		// to the next one.
		new Thread() {
			@Override
			public void run() {
				for (BaseMonitor sensor : sensors) {
					try {
						sensor.updateLifecycle(context);
					} catch (Exception e) {
						exceptionLogger.report(e);
					}
				}
			}
		}.start();
	}

	public BaseMonitor[] getSensors() {
		// Returns a snapshot array. Later changes to the queue do not show in it.
		BaseMonitor[] results = new BaseMonitor[sensors.size()];
		return sensors.toArray(results);
	}

	public void setBehaviorEnabled(boolean enabled) {
		AccessibilitySensor accessibilitySensor = AccessibilitySensor.getInstance(context);
		accessibilitySensor.setEnabled(enabled);
	}

	public boolean isBehaviorEnabled() {
		AccessibilitySensor accessibilitySensor = AccessibilitySensor.getInstance(context);
		return accessibilitySensor.isEnabled3();
	}

	/** Called from a background thread **/
	private synchronized void initCore() {
		// Any exception is reported and skips the remaining steps, reset included.
		LambadaInitMonitor monitor = LambadaInitMonitor.getInstance();
		try {
			monitor.setListener(this);
			monitor.updateLifecycle(context);
			monitor.notifyInit();
			LambadaInitMonitor.reset();
		} catch (Exception e) {
			exceptionLogger.report(e);
		}
	}

	private void startTimer() {
		// Only one timer ever exists, so repeated start calls do not add more. The first tick
		// comes 10 s after start, then one every 10 s.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new ObserverTimerTask(context), 10000, 10000);
		}
	}

	/**
	 * Each call re-runs init, starts another sensor thread and re-enqueues the workers. Only the
	 * timer is created just once. FalxClient is bound before initCore, and initCore finishes
	 * before the sensors start.
	 */
	void start(boolean enabled) {
		logger.debug(tag, "start " + enabled);
		// Set first, so SendEventsWorker, CheckControlStageWorker and the timer task act even if a
		// later step throws.
		started = true;

		// Only true is passed through. false leaves the current behavior setting unchanged.
		if (enabled)
			setBehaviorEnabled(true);

		FalxClient falxClient = FalxClient.getInstance();
		falxClient.bind(context);

		initCore();
		startSensors();
		scheduleWorkers();
		startTimer();

		sensorProvider.initialize(context);
		startSessionHelper();
	}

	/**
	 * Each period is stored so the next call can pass the previous value to WorkScheduler.enqueue.
	 * The store is written only when the value changed.
	 */
	private void scheduleWorkers() {
		workScheduler = WorkManager.getInstance(context);
		SharedPreferences prefs = context.getPreferences("LAMBADA_OBSERVER_SERVICE");

		ControlStage controlStage = ControlStage.getInstance(context);

		// send events worker
		long eventSendInterval = controlStage.getEventSendingPeriod();
		// 0 when nothing is stored yet, so any nonzero period differs on the first run and gets
		// saved.
		long eventSendOldInterval = prefs.getLong("SEND_EVENTS_INTERVAL", 0);
		WorkScheduler.enqueue(workScheduler, SendEventsWorker.class, "Lambada.SendEventsWorker",
				eventSendInterval, eventSendInterval, eventSendOldInterval, true, false);
		if (eventSendInterval != eventSendOldInterval) {
			prefs.edit().putLong("SEND_EVENTS_INTERVAL", eventSendInterval).apply();
		}

		// control stage worker
		long csInitialInterval = 10000; // 10 seconds
		long csInterval = controlStage.getControlStagePeriod();
		long csOldInterval = prefs.getLong("CS_INTERVAL", 0);
		WorkScheduler.enqueue(workScheduler, CheckControlStageWorker.class, "Lambada.CheckControlStageWorker",
				csInitialInterval, csInterval, csOldInterval, true, false);
		if (csInterval != csOldInterval) {
			prefs.edit().putLong("CS_INTERVAL", csInterval).apply();
		}

		// app reputation report worker: every 12 hours (run early, it reschedules itself for the
		// time left, under the same name)
		if (AppRepControl.isEnabled()) {
			WorkScheduler.schedule(workScheduler, GooglePlayControlWorker.class, "LambadaGPlay.CheckControlStageWorker",
					0L, 43200000L, 43200000L);
		}
	}

	public static class SendEventsWorker extends Worker {

		private final ErrorReporter exceptionLogger = ErrorReporter.getInstance();
		private final Logger logger = Logger.getInstance();
		private final String tag = logger.getTag(this);
		private final AppContext context;

		/**
		 * AppInitializer.init must run before requireInstance, because WorkManager can construct
		 * this worker in a process where nothing else has initialized the app.
		 */
		public SendEventsWorker(Context context, WorkerParameters params) {
			super(context, params);
			AppInitializer.init(context);
			this.context = AppContext.requireInstance();
		}

		@Override
		public ListenableWorker.Result doWork() {
			try {
				LambadaObserverLogic logic = LambadaObserverLogic.getInstance(context);

				// Does nothing until start has run in this process. getInstance here may still
				// create the logic and all its sensors.
				if (logic.isStarted()) {
					CloudEventSender cloudEventSender = CloudEventSender.getInstance(context);
					cloudEventSender.sendEvents();
				}
			} catch (Exception e) {
				exceptionLogger.report(e);
			}

			// The same result is returned on success and on failure.
			return ListenableWorker.Result.success();
		}
	}

	public static class CheckControlStageWorker extends Worker {

		private final ErrorReporter exceptionLogger = ErrorReporter.getInstance();
		private final Logger logger = Logger.getInstance();
		private final String tag = logger.getTag(this);
		private final AppContext context;

		public CheckControlStageWorker(Context context, WorkerParameters params) {
			super(context, params);
			AppInitializer.init(context);
			this.context = AppContext.requireInstance();
		}

		@Override
		public ListenableWorker.Result doWork() {
			try {
				LambadaObserverLogic logic = LambadaObserverLogic.getInstance(context);

				if (logic.isStarted()) {
					CloudEventSender sender = CloudEventSender.getInstance(context);
					sender.sendNow();

					// After sending, every sensor gets another lifecycle pass on a new thread.
					logic.startSensors();
				}

			} catch (NotEnoughTimePassedException e) {
				// The control stage was checked too early. Re-enqueue with the time left and the
				// repeat interval carried by the exception.
				rescheduleAfterDelay(e);
			} catch (Exception e) {
				exceptionLogger.report(e);
			}

			return ListenableWorker.Result.success();
		}

		private void rescheduleAfterDelay(NotEnoughTimePassedException e) {
			WorkManager workScheduler = WorkManager.getInstance(context);
			WorkScheduler.enqueue(workScheduler, CheckControlStageWorker.class, "Lambada.CheckControlStageWorker",
					e.getHowMuchTimeLeft(), e.getRepeatInterval(), e.getRepeatInterval(), true, true);
		}
	}

	@Override
	public void onPayload(EventPayload payload, PermissionListener permissionListener) {
		// Every payload goes to the cloud sender first, then to each listener.
		CloudEventSender cloudEventSender = CloudEventSender.getInstance(context);
		cloudEventSender.sendEvent(payload);

		for (EventListener listener : listeners)
			listener.onEventPayload(payload);
	}

	@Override
	public synchronized void onEvent(Event2 event, PermissionListener permissionListener) {
		// The dispatcher is created on the first alert. Synchronization keeps it to a single
		// instance.
		if (eventDispatcher == null)
			eventDispatcher = new EventProcessor(context, ControlStage.getInstance(context));

		eventDispatcher.submit(event);

		for (EventListener listener : listeners)
			listener.onEvent(event);
	}

	private static class ObserverTimerTask extends TimerTask {

		private final ErrorReporter exceptionLogger = ErrorReporter.getInstance();
		private final Logger logger = Logger.getInstance();
		private final String tag = logger.getTag(this);
		private final AppContext context;

		ObserverTimerTask(AppContext ctx) {
			context = ctx;
		}

		@Override
		public void run() {
			try {
				if (LambadaObserverLogic.getInstance(context).isStarted()) {
					// Iterates a snapshot array. A failing sensor is reported, the rest still run,
					// and permissions refresh after all of them.
					for (BaseMonitor sensor : LambadaObserverLogic.getInstance(context).getSensors()) {
						try {
							sensor.updateLifecycle(context);
						} catch (Exception e) {
							exceptionLogger.report(e);
						}
					}

					PermissionUtils.refresh(context);
				}
			} catch (Exception e) {
				exceptionLogger.report(e);
			}
		}
	}

	public class ObserverBinder extends Binder {
	}
}
