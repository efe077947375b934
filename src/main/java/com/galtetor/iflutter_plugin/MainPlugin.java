/*
 * Registers a main_plugin channel that answers no methods and serves as the single entry point
 * that creates three sub-plugins and forwards lifecycle events to them. On engine attach it
 * creates WxworkPlugin, BmpPlugin and DouYinPlugin, and each opens its own channel on the same
 * messenger. On engine detach it detaches them in that same order. Activity events are forwarded
 * only to DouYinPlugin.
 */
package com.galtetor.iflutter_plugin;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** MainPlugin */
public class MainPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
  private MethodChannel channel;
  private WxworkPlugin wxworkPlugin;
  private BmpPlugin bmpPlugin;
  private DouYinPlugin douYinPlugin;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    channel = new MethodChannel(binding.getBinaryMessenger(), "main_plugin");
    channel.setMethodCallHandler(this);
    
    // 初始化转发插件
    wxworkPlugin = new WxworkPlugin();
    wxworkPlugin.onAttachedToEngine(binding);
    
    bmpPlugin = new BmpPlugin();
    bmpPlugin.onAttachedToEngine(binding);
    
    douYinPlugin = new DouYinPlugin();
    douYinPlugin.onAttachedToEngine(binding);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    
    // The null checks cover a detach that arrives without a prior attach.
    if (wxworkPlugin != null) {
      wxworkPlugin.onDetachedFromEngine(binding);
    }
    if (bmpPlugin != null) {
      bmpPlugin.onDetachedFromEngine(binding);
    }
    if (douYinPlugin != null) {
      douYinPlugin.onDetachedFromEngine(binding);
    }
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    // DouYinPlugin builds its OpenApi from this activity, so it has to see every attach and
    // detach.
    if (douYinPlugin != null) {
      douYinPlugin.onAttachedToActivity(binding);
    }
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    if (douYinPlugin != null) {
      douYinPlugin.onDetachedFromActivityForConfigChanges();
    }
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    if (douYinPlugin != null) {
      douYinPlugin.onReattachedToActivityForConfigChanges(binding);
    }
  }

  @Override
  public void onDetachedFromActivity() {
    if (douYinPlugin != null) {
      douYinPlugin.onDetachedFromActivity();
    }
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // 主插件不处理任何方法
  }
}
