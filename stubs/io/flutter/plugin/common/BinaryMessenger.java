// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (Flutter is the host, not rebuilt).
// Channels register here by name; DartExecutor plays the Dart end of them.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers (or, with null, removes) the native handler of a method channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Registers (or, with null, removes) the native stream handler of an event channel. */
    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    /** A call that native code makes on the Dart side of a channel. */
    void invokeOnDart(String channel, MethodCall call, MethodChannel.Result callback);
}
