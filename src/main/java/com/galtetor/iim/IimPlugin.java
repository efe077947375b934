/*
 * Bridges a Flutter method channel named "iim" to native code in both directions. Dart calls go to
 * onMethodCall, which returns the platform version or builds a session map from the Intent given
 * through setIntent. Native code pushes received messages to Dart through onReceiveMessage, which
 * it reaches via the static instance. The channel exists only after onAttachedToEngine, so
 * setIntent can run before it but onReceiveMessage needs it.
 */
package com.galtetor.iim;

import android.content.Intent;
import android.os.Build;

import com.netease.nimflutter.FLTConvertKt;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class IimPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Each constructor call sets this, so it points to the most recently created plugin and is
     * null before any is created.
     */
    public static IimPlugin instance;

    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;

    /**
     * Read only when Dart calls getActivityData; if it is null, the result is an empty map.
     */
    private Intent intent;

    public IimPlugin() {
        instance = this;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "iim");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            if (call.method.equals("getPlatformVersion")) {
                result.success("Android " + Build.VERSION.RELEASE);
            } else if (call.method.equals("getActivityData")) {
                Map data = new HashMap();
                if (intent != null) {
                    // Session info from the intent's URI query parameters
                    if (intent.getData() != null) {
                        String sessionId = intent.getData().getQueryParameter("sessionId");
                        String sessionType = intent.getData().getQueryParameter("sessionType");
                        if (sessionId != null) {
                            data.put("sessionId", sessionId);
                        }
                        if (sessionType != null) {
                            data.put("sessionType", sessionType);
                        }
                    }

                    // Extras take precedence over query parameters
                    if (intent.getExtras() != null) {
                        // This block runs after the query parameters, so a URI with ?sessionId=a
                        // plus an extra sessionId=b yields sessionId b.
                        if (intent.hasExtra("sessionType")) {
                            String sessionType = intent.getStringExtra("sessionType");
                            // hasExtra is also true for non-string values; getStringExtra then
                            // returns null, and the key maps to null.
                            data.put("sessionType", sessionType);
                        }
                        if (intent.hasExtra("sessionId")) {
                            String sessionId = intent.getStringExtra("sessionId");
                            data.put("sessionId", sessionId);
                        }
                    }
                }
                result.success(data);
            } else {
                result.notImplemented();
            }
        } catch (Exception e) {
            // Any exception becomes error code "unknown", with its message used as both the
            // message and the details.
            result.error("unknown", e.getMessage(), e.getMessage());
        }
    }

    public void onReceiveMessage(IMMessage message) {
        // Needs onAttachedToEngine to have run first, since channel is only assigned there.
        channel.invokeMethod("onReceiveMessage", messageToMap(message));
    }

    private Map<String, Object> messageToMap(IMMessage message) {
        Map<String, Object> map = new HashMap<>();
        map.put("sessionId", message.getSessionId());
        // Turns the session type enum into a string through
        // FLTConvertKt.stringFromSessionTypeEnum.
        map.put("sessionType", FLTConvertKt.stringFromSessionTypeEnum(message.getSessionType()));
        return map;
    }
}
