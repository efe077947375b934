/*
 * Exposes one Flutter method, init, on the bmp_plugin channel, which starts the Baidu map SDK
 * using the application context saved at attach time. It stores that context in
 * BmfMapApplication.mContext, accepts the privacy agreement, initializes the SDK and turns overlay
 * upgrade off. It replies true on success and false if any of these steps throws.
 */
package com.galtetor.iflutter_plugin;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.base.BmfMapApplication;
import com.baidu.mapapi.map.OverlayUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** BmpPlugin - 百度地图插件 */
public class BmpPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  private MethodChannel channel;
  private Context context;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    channel = new MethodChannel(binding.getBinaryMessenger(), "bmp_plugin");
    channel.setMethodCallHandler(this);
    context = binding.getApplicationContext();
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    switch (call.method) {
      case "init":
        // 百度地图 SDK 初始化
        BmfMapApplication.mContext = context;
        try {
          SDKInitializer.setAgreePrivacy(BmfMapApplication.mContext, true);
          SDKInitializer.initialize(BmfMapApplication.mContext);
          OverlayUtil.setOverlayUpgrade(false);
        } catch (Exception ex) {
          Log.e("FlutterApplication", "百度地图 SDK 初始化失败");
          result.success(false);
          // Leaving the switch here skips the true reply below, so each init call gets exactly one
          // reply.
          break;
        }
        result.success(true);
        break;
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }
}
