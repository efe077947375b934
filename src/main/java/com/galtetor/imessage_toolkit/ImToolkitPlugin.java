/*
 * Flutter plugin on the "im_toolkit" method channel that answers Dart calls for push setup,
 * platform version and launch session data, and sends received messages back to Dart. The
 * constructor stores the new object in the static instance, which the notification activity uses
 * to forward messages. The channel and application context are only set in onAttachedToEngine, so
 * init and onReceiveMessage rely on that call having run first. getActivityData reads an intent
 * that the host passes in through setIntent.
 */
package com.galtetor.imessage_toolkit;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.heytap.msp.push.HeytapPushManager;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.support.common.ActivityMgr;
import com.netease.nimflutter.FLTConvertKt;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class ImToolkitPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

  /**
   * Points to the most recently constructed plugin and is not cleared on detach.
   */
  public static ImToolkitPlugin instance;

  private MethodChannel channel;

  private Application applicationContext;

  /**
   * Stays null until setIntent is called, and getActivityData then returns an empty map.
   */
  private Intent intent;

  public void setIntent(Intent intent) {
    this.intent = intent;
  }

  public ImToolkitPlugin() {
    instance = this;
  }

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "im_toolkit");
    channel.setMethodCallHandler(this);
    applicationContext = (Application) flutterPluginBinding.getApplicationContext();
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    // Only the handler is removed; the channel field keeps its value.
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    try {
      if (call.method.equals("init")) {
        initPushSdk();
        // Every push SDK failure inside initPushSdk is swallowed, so this reports true even when
        // no SDK starts.
        result.success(true);
      } else if (call.method.equals("getPlatformVersion")) {
        result.success("Android " + Build.VERSION.RELEASE);
      } else if (call.method.equals("getActivityData")) {
        HashMap<String, Object> data = new HashMap<>();
        if (intent != null) {
          if (intent.getData() != null) {
            String sessionId = intent.getData().getQueryParameter("sessionId");
            String sessionType = intent.getData().getQueryParameter("sessionType");
            if (sessionId != null) data.put("sessionId", sessionId);
            if (sessionType != null) data.put("sessionType", sessionType);
          }
          // Extras are read after the URI, so they replace its values. For example, a URI with
          // sessionId=a and an extra sessionId=b gives "b".
          if (intent.getExtras() != null) {
            if (intent.hasExtra("sessionType")) {
              // If the extra is not a String, getStringExtra gives null and the key is stored with
              // a null value.
              data.put("sessionType", intent.getStringExtra("sessionType"));
            }
            if (intent.hasExtra("sessionId")) {
              data.put("sessionId", intent.getStringExtra("sessionId"));
            }
          }
        }
        result.success(data);
      } else {
        result.notImplemented();
      }
    } catch (Exception e) {
      // Any exception in the branches above is reported as code "unknown", and its message is sent
      // as both the message and the details.
      result.error("unknown", e.getMessage(), e.getMessage());
    }

  }

  /**
   * Dropped until onAttachedToEngine has run, since channel is only assigned there.
   */
  public void onReceiveMessage(IMMessage message) {
    if (channel == null) return;
    channel.invokeMethod("onReceiveMessage", messageToMap(message));
  }

  /**
   * Only the session id and the session type, converted to its string form, reach Dart.
   */
  private Map<String, Object> messageToMap(IMMessage message) {
    Map<String, Object> map = new HashMap<>();
    map.put("sessionId", message.getSessionId());
    map.put("sessionType", FLTConvertKt.stringFromSessionTypeEnum(message.getSessionType()));
    return map;
  }

  /**
   * Each SDK is set up in its own try block, so one failure does not stop the others. Honor push
   * is only started when checkSupportHonorPush returns true.
   */
  private void initPushSdk() {
    try {
      ActivityMgr.INST.init(applicationContext);
    } catch (Exception ignored) {}
    try {
      if (HonorPushClient.getInstance().checkSupportHonorPush(applicationContext)) {
        HonorPushClient.getInstance().init(applicationContext, true);
      }
    } catch (Exception ignored) {}
    try {
      HeytapPushManager.init(applicationContext, true);
    } catch (Exception ignored) {}
  }

}
