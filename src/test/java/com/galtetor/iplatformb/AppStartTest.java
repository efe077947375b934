/*
 * Starting MainActivity is checked end to end. FlutterApplication becomes both the app's
 * Application and the Baidu map base context. Every named channel is handled. bmp_plugin's init
 * logs no error. Destroying the activity detaches the plugins and unregisters WeWork's receiver.
 * One probe per channel distinguishes a handled channel from a missing one by the kind of answer
 * it gives.
 */
package com.galtetor.iplatformb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;

import com.baidu.mapapi.base.BmfMapApplication;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Job 1 and 2: the app starts with every channel handled, and the Baidu map SDK initialises. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Test
  public void launchRegistersEveryChannel() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    // The same object has to serve as the activity's application and as the Baidu map base
    // context.
    assertSame(FlutterApplication.mApplication, controller.get().getApplication());
    assertSame(FlutterApplication.mApplication, BmfMapApplication.mContext);

    DartExecutor dart = controller.get().getFlutterEngine().getDartExecutor();
    // main_plugin and bmp_plugin leave methods they do not know unanswered; a missing handler
    // would answer notImplemented.
    assertFalse(dart.invokeMethod("main_plugin", "anything", null).answered);
    // Null arguments mean a null schema, which register refuses with false.
    assertEquals(false, dart.invokeMethod("wxwork_plugin", "register", null).result);
    assertEquals("1.0.0", dart.invokeMethod("douyin_plugin", "getSdkVersion", null).result);
    assertTrue(dart.invokeMethod("iim", "getPlatformVersion", null).result.toString().startsWith("Android "));
    assertTrue(dart.invokeMethod("im_toolkit", "getPlatformVersion", null).result.toString().startsWith("Android "));
    // Unlike the other channels, ShareSDK answers an unknown method with error "fail", not
    // notImplemented.
    assertEquals("fail", dart.invokeMethod("ShareSDK", "unknown", null).errorCode);

    DartExecutor.Reply init = dart.invokeMethod("bmp_plugin", "init", null);
    assertEquals(true, init.result);
    // SDKInitializer.initialize throws unless privacy consent was given first. The loop fails on
    // any error logged under the FlutterApplication tag.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlutterApplication")) {
      assertFalse(item.msg, item.type == Log.ERROR);
    }

    // Destroying the activity detaches the plugins and stops WeWork listening.
    dart.invokeMethod("ShareSDK", "registerWxwork", Map.of("schema", "wwstart"));
    controller.destroy();
    // After destroy, bmp_plugin answers notImplemented instead of true.
    assertTrue(dart.invokeMethod("bmp_plugin", "init", null).notImplemented);
    assertTrue(shadowOf(controller.get().getApplication()).getRegisteredReceivers().isEmpty());
  }
}
