// Stand-in for the Flutter engine's DartExecutor: there is no Dart VM here, so the caller plays
// the Dart side. It calls a method on a named channel and reads the reply, and it reads the calls
// that the Android side invoked on a channel.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
  private final Map<String, List<MethodCall>> received = new HashMap<>();

  public BinaryMessenger getBinaryMessenger() {
    return this;
  }

  @Override
  public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  @Override
  public void send(String channel, MethodCall call) {
    received.computeIfAbsent(channel, name -> new ArrayList<>()).add(call);
  }

  /**
   * Dart side: calls a method; a channel with no handler answers as not implemented. A map
   * arrives as a HashMap, as Flutter's standard codec decodes it.
   */
  public Reply invokeMethod(String channel, String method, Object arguments) {
    if (arguments instanceof Map) {
      arguments = new HashMap<>((Map<?, ?>) arguments);
    }
    Reply reply = new Reply();
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      reply.notImplemented();
    } else {
      handler.onMethodCall(new MethodCall(method, arguments), reply);
    }
    return reply;
  }

  /** Dart side: the calls that the Android side invoked on a channel, oldest first. */
  public List<MethodCall> receivedCalls(String channel) {
    return received.getOrDefault(channel, new ArrayList<>());
  }

  /** What the Dart side got back from one call; pending until the Android side answers once. */
  public static final class Reply implements MethodChannel.Result {
    public boolean answered;
    public boolean notImplemented;
    public Object result;
    public String errorCode;
    public String errorMessage;

    @Override
    public void success(Object result) {
      answer();
      this.result = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
      answer();
      this.errorCode = errorCode;
      this.errorMessage = errorMessage;
    }

    @Override
    public void notImplemented() {
      answer();
      notImplemented = true;
    }

    private void answer() {
      if (answered) {
        throw new IllegalStateException("Reply already submitted");
      }
      answered = true;
    }
  }
}
