// Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor (Flutter is the host, not rebuilt).
// It is the engine's BinaryMessenger: channels register their native handlers here by name. No Dart code
// runs; the "Dart side" methods below are the one entry through which a caller (a test or an example)
// plays Dart: call a method on a channel and get the reply, listen to an event channel, and see what
// native code invoked on Dart.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new ConcurrentHashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();
    private final Map<String, List<MethodCall>> callsToDart = new ConcurrentHashMap<>();
    private volatile boolean executingDart;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public boolean isExecutingDart() {
        return executingDart;
    }

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        executingDart = true;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) methodHandlers.remove(channel);
        else methodHandlers.put(channel, handler);
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) streamHandlers.remove(channel);
        else streamHandlers.put(channel, handler);
    }

    /** Recorded for the Dart side; with no Dart code to answer, a callback gets notImplemented. */
    @Override
    public void invokeOnDart(String channel, MethodCall call, MethodChannel.Result callback) {
        callsToDart.computeIfAbsent(channel, c -> Collections.synchronizedList(new ArrayList<>())).add(call);
        if (callback != null) callback.notImplemented();
    }

    // ---- the Dart side, played by a caller ----

    /** Dart calls method on channel; the reply holds what native code answered (notImplemented when no handler). */
    public Reply callFromDart(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) reply.notImplemented();
        else handler.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** Dart listens on an event channel; the stream collects what native code sends. Null when nothing listens there. */
    public EventStream listenFromDart(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) return null;
        EventStream stream = new EventStream(handler, arguments);
        handler.onListen(arguments, stream);
        return stream;
    }

    /** The calls native code made on the Dart side of a channel, oldest first. */
    public List<MethodCall> callsToDart(String channel) {
        List<MethodCall> calls = callsToDart.get(channel);
        return calls == null ? Collections.emptyList() : new ArrayList<>(calls);
    }

    public boolean hasMethodHandler(String channel) {
        return methodHandlers.containsKey(channel);
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }
    }

    /** What native code answered to a call from Dart. */
    public static final class Reply implements MethodChannel.Result {
        private volatile boolean answered;
        private volatile boolean notImplemented;
        private volatile Object value;
        private volatile String errorCode;
        private volatile String errorMessage;
        private volatile Object errorDetails;

        @Override
        public synchronized void success(Object result) {
            check();
            value = result;
        }

        @Override
        public synchronized void error(String code, String message, Object details) {
            check();
            errorCode = code;
            errorMessage = message;
            errorDetails = details;
        }

        @Override
        public synchronized void notImplemented() {
            check();
            notImplemented = true;
        }

        private void check() {
            if (answered) throw new IllegalStateException("Reply already submitted");
            answered = true;
        }

        public boolean isAnswered() { return answered; }
        public boolean isNotImplemented() { return notImplemented; }
        public boolean isError() { return errorCode != null; }
        public Object getValue() { return value; }
        public String getErrorCode() { return errorCode; }
        public String getErrorMessage() { return errorMessage; }
        public Object getErrorDetails() { return errorDetails; }

        @Override
        public String toString() {
            if (!answered) return "Reply(pending)";
            if (notImplemented) return "Reply(notImplemented)";
            if (errorCode != null) return "Reply(error " + errorCode + ": " + errorMessage + ")";
            return "Reply(" + value + ")";
        }
    }

    /** What native code sent on an event channel that Dart listens to. */
    public static final class EventStream implements EventChannel.EventSink {
        private final EventChannel.StreamHandler handler;
        private final Object arguments;
        private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
        private final List<String> errors = Collections.synchronizedList(new ArrayList<>());
        private volatile boolean ended;

        EventStream(EventChannel.StreamHandler handler, Object arguments) {
            this.handler = handler;
            this.arguments = arguments;
        }

        @Override
        public void success(Object event) { events.add(event); }

        @Override
        public void error(String code, String message, Object details) { errors.add(code + ": " + message); }

        @Override
        public void endOfStream() { ended = true; }

        public List<Object> getEvents() { return new ArrayList<>(events); }
        public List<String> getErrors() { return new ArrayList<>(errors); }
        public boolean isEnded() { return ended; }

        /** Dart stops listening. */
        public void cancel() { handler.onCancel(arguments); }
    }
}
