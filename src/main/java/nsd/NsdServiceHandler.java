package nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A wrapper for the {@link NsdManager.RegistrationListener} interface - basically handles the
 * listener callbacks
 */
public final class NsdServiceHandler implements ServiceRegistrar, NsdManager.RegistrationListener {
    /**
     * Only this instance exists, and it is built with a null marker.
     */
    public static final Companion companion = new Companion(null);

    final private NsdManager nsdManager;

    final private Function1<? super Boolean, Unit> registrationCallback;
    final private Function2<? super String, ? super String, Unit> logger;
    /**
     * Changed only by the two registration outcomes below: a successful registration and an
     * unregistration.
     */
    private boolean registered = false;

    /** Create a NsdServiceHandler
     *
     * @param nsdManager A NsdManager instance
     * @param registrationCallback A function called with the current registration state whenever a service is
     *                             registered, unregistered or a registration attempt fails
     * @param logger A callback used to send service logs
     */
    public NsdServiceHandler(
            final NsdManager nsdManager,
            final Function1<? super Boolean, Unit> registrationCallback,
            final Function2<? super String, ? super String, Unit> logger
    ) {
        this.nsdManager = nsdManager;
        this.registrationCallback = registrationCallback;
        this.logger = logger;
    }

    @Override
    public void register(final NsdServiceInfo serviceInfo) {
        // registerService throws IllegalArgumentException when it rejects its arguments, for
        // example a listener already in use. No failure callback follows, so the state is reported
        // here.
        try {
            nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, this);
        } catch (IllegalArgumentException exception) {
            registrationCallback.invoke(registered);
        }
    }

    @Override
    public void onRegistrationFailed(NsdServiceInfo info, int errCode) {
        log("onRegistrationFailed() info = " + info + " errCode = " + errCode);
        // Reports the unchanged state rather than false, so a failed attempt made while already
        // registered still reports true.
        registrationCallback.invoke(registered);
    }
    @Override
    public void onServiceRegistered(NsdServiceInfo info) {
        log(Intrinsics.stringPlus("onServiceRegistered() info = ", info));
        registered = true;
        registrationCallback.invoke(true);
    }
    @Override
    public void onServiceUnregistered(NsdServiceInfo info) {
        log(Intrinsics.stringPlus("onServiceUnregistered() info = ", info));
        registered = false;
        registrationCallback.invoke(false);
    }
    @Override
    public void onUnregistrationFailed(NsdServiceInfo info, int errCode) {
        // A failed unregistration leaves the state as it was and does not notify the callback.
        log("onUnregistrationFailed() info = " + info + " errCode = " + errCode);
    }

    private void log(final String message) {
        // Every log line is tagged with this class name as the first argument.
        logger.invoke("NsdServiceHandler", message);
    }

    @Override
    public boolean isRegistered() {
        return registered;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
