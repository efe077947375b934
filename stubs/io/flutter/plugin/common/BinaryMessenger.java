// Stand-in for the Flutter engine's BinaryMessenger (the engine is a host program, not rebuilt
// here). Method calls pass as objects, with no codec between the two sides.
package io.flutter.plugin.common;

public interface BinaryMessenger {
  /** Android side: the handler of calls that Dart makes on a channel; null removes it. */
  void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

  /** Android side: a call on a channel for the Dart side. */
  void send(String channel, MethodCall call);
}
