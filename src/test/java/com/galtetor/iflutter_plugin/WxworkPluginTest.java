/*
 * A single Robolectric test runs "wxwork_plugin" from register to auth answer. Installing the
 * WeWork package lets the request be sent. The started intent is read from the application,
 * because the plugin's API was built from the application context. WeWork's reply is played as a
 * broadcast whose action is the registered schema, "wwplugin".
 */
package com.galtetor.iflutter_plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.galtetor.iplatformb.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: wxwork_plugin register and auth, with WeWork played through intents. */
@RunWith(RobolectricTestRunner.class)
public class WxworkPluginTest {

  @Test
  public void registerThenAuth() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
    PackageInfo info = new PackageInfo();
    info.packageName = "com.tencent.wework";
    shadowOf(activity.getPackageManager()).installPackage(info);

    assertEquals(true, dart.invokeMethod("wxwork_plugin", "register", Map.of("schema", "wwplugin")).result);
    DartExecutor.Reply auth = dart.invokeMethod("wxwork_plugin", "auth",
        Map.of("schema", "wwplugin", "corpId", "corp", "agentId", "1000"));
    // The request is recorded on the application, not on the activity as in ShareSDKHandlerTest.
    Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals("1000", request.getStringExtra("wwapi.agentId"));

    RuntimeEnvironment.getApplication()
        .sendBroadcast(new Intent("wwplugin").putExtra("errCode", 0).putExtra("code", "pc"));
    // Broadcasts are delivered on the main looper, so it is idled before the pending reply is
    // checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Map.of("code", "pc"), auth.result);
  }
}
