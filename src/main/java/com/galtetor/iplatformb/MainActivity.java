/*
 * Hosts the Flutter engine. configureFlutterEngine adds MainPlugin, IimPlugin and ImToolkitPlugin,
 * and puts a ShareSDKHandler on its own channel. Every intent that starts or re-enters the
 * activity is handed to the two IM plugins through their static instance fields, so they can tell
 * Dart which session to open. The handler is not a plugin, so onDestroy releases it by hand.
 */
package com.galtetor.iplatformb;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.galtetor.iflutter_plugin.MainPlugin;
import com.galtetor.iim.IimPlugin;
import com.galtetor.imessage_toolkit.ImToolkitPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class MainActivity extends FlutterActivity {
  private ShareSDKHandler shareSDKHandler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This runs after super.onCreate, during which configureFlutterEngine adds the plugins that
    // the intent is handed to.
    handOnIntent(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // This replaces the stored intent, so later getIntent calls see this tap rather than the one
    // that first started the activity.
    setIntent(intent);
    handOnIntent(intent);
  }

  @Override
  public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);
    flutterEngine.getPlugins().add(new MainPlugin());
    flutterEngine.getPlugins().add(new IimPlugin());
    flutterEngine.getPlugins().add(new ImToolkitPlugin());
    // The handler gets the activity rather than the engine, and the apps it opens are recorded on
    // this activity in ShareSDKHandlerTest.
    shareSDKHandler = new ShareSDKHandler(this);
    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), ShareSDKHandler.CHANNEL_NAME)
        .setMethodCallHandler(shareSDKHandler);
  }

  /** The IM plugins read the session to open from the intent that started the app. */
  private void handOnIntent(Intent intent) {
    IimPlugin.instance.setIntent(intent);
    ImToolkitPlugin.instance.setIntent(intent);
  }

  @Override
  protected void onDestroy() {
    // Without this call, AppStartTest finds WeWork's broadcast receiver, registered by
    // registerWxwork, still registered after destroy.
    shareSDKHandler.onDestroy();
    super.onDestroy();
  }
}
