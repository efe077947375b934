/*
 * Bridges the Dart channel "wxwork_plugin" to the WeWork SDK's IWWAPI. Attaching to an engine
 * creates the channel, makes this object its handler and builds the API from the application
 * context. onMethodCall sends "register" to registerApp and "auth" to handleAuth. Both use the
 * same wwapi, which exists only between attach and detach. Register answers at once. Auth answers
 * later, from the SDK's callback, or at once when the request cannot be sent.
 */
package com.galtetor.iflutter_plugin;

import androidx.annotation.NonNull;

import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWAuthMessage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/** WxworkPlugin - 企业微信插件 */
public class WxworkPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  private MethodChannel channel;
  /**
   * Built from the application context, not an activity, so the intents it starts are recorded on
   * the application; WxworkPluginTest reads them there.
   */
  private IWWAPI wwapi;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    channel = new MethodChannel(binding.getBinaryMessenger(), "wxwork_plugin");
    channel.setMethodCallHandler(this);
    wwapi = WWAPIFactory.createWWAPI(binding.getApplicationContext());
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    switch (call.method) {
      case "register":
        String schema = call.argument("schema");
        // A null or empty schema answers false and registerApp is never called. With null call
        // arguments, call.argument gives null, so AppStartTest's register with no arguments gets
        // false.
        if (schema == null || schema.isEmpty()) {
          result.success(false);
        } else {
          wwapi.registerApp(schema);
          // True only means registerApp returned; nothing from it is read.
          result.success(true);
        }
        break;
      case "auth":
        handleAuth(call, result);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  /** Answered as ShareSDKHandler's authToWxwork: code on errCode 0, an error on 2, "" otherwise. */
  private void handleAuth(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    WWAuthMessage.Req req = new WWAuthMessage.Req();
    req.sch = call.argument("schema");
    req.appId = call.argument("corpId");
    req.agentId = call.argument("agentId");
    // State is always empty, so a reply cannot be matched to a request through it.
    req.state = "";
    // The result is not answered here: the callback answers it when WeWork replies, so the Dart
    // call stays pending until then.
    boolean sent = wwapi.sendMessage(req, baseResp -> {
      WWAuthMessage.Resp resp = (WWAuthMessage.Resp) baseResp;
      // Only errCode 2 becomes a channel error with code "fail". Any other non-zero code, such as
      // 1, gives {"code": ""}, the same shape as a success but with no code.
      if (resp.errCode == 2) {
        result.error("fail", "用户授权失败", "");
      } else {
        Map<String, String> data = new HashMap<>();
        data.put("code", resp.errCode == 0 ? resp.code : "");
        result.success(data);
      }
    });
    // When the request cannot be sent, for example because WeWork is not installed, the answer is
    // still a success. It is a map with error true and a message, so Dart must check the "error"
    // key rather than catch an error.
    if (!sent) {
      Map<String, Object> error = new HashMap<>();
      error.put("error", true);
      error.put("message", "无法打开企业微信，请确认是否已安装最新版本企业微信！");
      result.success(error);
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    // The handler is cleared before the API is detached, so no call can reach wwapi after detach.
    channel.setMethodCallHandler(null);
    wwapi.detach();
  }
}
