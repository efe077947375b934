/*
 * Robolectric tests of the "douyin_plugin" channel, run against a real MainActivity and its
 * engine. Adding a package info for the Douyin package makes the app count as installed. The
 * intent the plugin starts is popped back with getNextStartedActivity. Douyin's answer is played
 * by building DouYinEntryActivity with reply extras. invokeMethod returns a Reply that records
 * result, errorCode, notImplemented and whether it was answered at all, so pending auth calls can
 * be checked before and after the reply.
 */
package com.galtetor.iflutter_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.galtetor.douyinapi.DouYinEntryActivity;
import com.galtetor.iplatformb.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 7: douyin_plugin, with the Douyin app played through intents. */
@RunWith(RobolectricTestRunner.class)
public class DouYinPluginTest {
  /**
   * A fresh activity and engine are built before each test, so installed packages and registered
   * keys never carry over between tests.
   */
  private MainActivity activity;
  private DartExecutor dart;

  @Before
  public void launch() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    dart = activity.getFlutterEngine().getDartExecutor();
  }

  private static void installDouyin(MainActivity activity) {
    PackageInfo info = new PackageInfo();
    // This is the package the plugin checks and targets; startedDouyin asserts every request goes
    // to it.
    info.packageName = "com.ss.android.ugc.aweme";
    shadowOf(activity.getPackageManager()).installPackage(info);
  }

  /** The Douyin app's reply, as it starts DouYinEntryActivity. */
  private static DouYinEntryActivity reply(int type, int errorCode, String authCode) {
    // Type 2 is the authorization type, so these extras read back as an authorization response. An
    // errorCode of 0 is success.
    Intent intent = new Intent().putExtra("douyin.type", type).putExtra("douyin.errorCode", errorCode)
        .putExtra("douyin.authCode", authCode);
    return Robolectric.buildActivity(DouYinEntryActivity.class, intent).setup().get();
  }

  private Intent startedDouyin() {
    // Each call pops one started intent, so calls must follow the order of the requests made.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.ss.android.ugc.aweme", intent.getPackage());
    return intent;
  }

  private Map<?, ?> shareResult(String method, Map<String, Object> args) {
    // Share methods answer at once with a map, which holds errCode on failure and isSucceed on
    // success.
    return (Map<?, ?>) dart.invokeMethod("douyin_plugin", method, args).result;
  }

  @Test
  public void registerAndAppChecks() {
    // An empty clientKey is refused with false, as an empty schema is on wxwork_plugin.
    assertEquals(false, dart.invokeMethod("douyin_plugin", "register", Map.of("clientKey", "")).result);
    assertEquals(true, dart.invokeMethod("douyin_plugin", "register", Map.of("clientKey", "ck1")).result);
    // No Douyin package is installed yet; the same call answers true after installDouyin.
    assertEquals(false, dart.invokeMethod("douyin_plugin", "isAppInstalled", null).result);
    installDouyin(activity);
    assertEquals(true, dart.invokeMethod("douyin_plugin", "isAppInstalled", null).result);
    assertTrue(dart.invokeMethod("douyin_plugin", "nothing", null).notImplemented);
  }

  @Test
  public void authIsAnsweredWhenDouyinReplies() {
    installDouyin(activity);
    dart.invokeMethod("douyin_plugin", "register", Map.of("clientKey", "ck1"));
    DartExecutor.Reply auth = dart.invokeMethod("douyin_plugin", "auth",
        Map.of("permissions", new ArrayList<>(Arrays.asList("user_info", "mobile")), "state", "s1"));
    Intent request = startedDouyin();
    assertEquals("ck1", request.getStringExtra("douyin.clientKey"));
    assertEquals("user_info,mobile", request.getStringExtra("douyin.scope"));
    assertEquals("s1", request.getStringExtra("douyin.state"));
    // Auth answers only when Douyin replies, so the call is still pending after the request
    // starts.
    assertFalse(auth.answered);

    // Success with code "code-1" gives {"code": "code-1"}. The entry activity then finishes and
    // starts MainActivity, bringing the user back to the app.
    DouYinEntryActivity entry = reply(2, 0, "code-1");
    assertEquals(Map.of("code", "code-1"), auth.result);
    assertTrue(entry.isFinishing());
    assertEquals(MainActivity.class.getName(),
        shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

    // With no arguments the scope falls back to "user_info". A reply with errorCode -2 and no
    // authCode answers {"code": ""}, not a channel error.
    DartExecutor.Reply failed = dart.invokeMethod("douyin_plugin", "auth", null);
    assertEquals("user_info", startedDouyin().getStringExtra("douyin.scope"));
    reply(2, -2, null);
    assertEquals(Map.of("code", ""), failed.result);
  }

  @Test
  public void shareImageToIM() throws Exception {
    // The checks run in a fixed order. Douyin not installed gives -2, even with an image argument;
    // no image argument gives -1; a path to a file that does not exist gives -3.
    assertEquals(-2, shareResult("shareImageToIM", Map.of("image", "x")).get("errCode"));
    installDouyin(activity);
    assertEquals(-1, shareResult("shareImageToIM", Map.of()).get("errCode"));
    File missing = new File(activity.getCacheDir(), "missing.png");
    assertEquals(-3, shareResult("shareImageToIM", Map.of("image", missing.getPath())).get("errCode"));

    File image = new File(activity.getCacheDir(), "share.png");
    // The file only has to exist; three bytes are enough.
    Files.write(image.toPath(), new byte[] {1, 2, 3});
    assertEquals(true, shareResult("shareImageToIM", Map.of("image", image.getPath())).get("isSucceed"));
    Intent request = startedDouyin();
    List<String> paths = request.getStringArrayListExtra("douyin.imagePaths");
    // Douyin is not given the raw file path. It gets a content URI from the app's douyin file
    // provider, with the cache directory under the "cache" root.
    assertEquals(List.of("content://com.galtetor.iplatformb.douyin.fileprovider/cache/share.png"), paths);
    // callerLocalEntry names DouYinEntryActivity, so Douyin's reply comes back to that activity.
    assertEquals(DouYinEntryActivity.class.getName(), request.getStringExtra("douyin.callerLocalEntry"));
  }

  @Test
  public void shareMicroAppToIM() {
    // Here the arguments are checked before installation. An appId without a title gives -1 even
    // with Douyin missing; only a call with a title reaches the -2 check.
    assertEquals(-1, shareResult("shareMicroAppToIM", Map.of("appId", "tt1")).get("errCode"));
    assertEquals(-2, shareResult("shareMicroAppToIM", Map.of("appId", "tt1", "title", "T")).get("errCode"));
    installDouyin(activity);
    assertEquals(true, shareResult("shareMicroAppToIM",
        Map.of("appId", "tt1", "title", "T", "path", "pages/a", "query", "")).get("isSucceed"));
    Intent request = startedDouyin();
    assertEquals("tt1", request.getStringExtra("douyin.microApp.appId"));
    assertEquals("pages/a", request.getStringExtra("douyin.microApp.path"));
    // An empty query is sent as no extra at all, so it reads back as null rather than "".
    assertNull(request.getStringExtra("douyin.microApp.query"));
  }

  @Test
  public void entryActivityToastsOnUnreadableIntent() {
    // An intent with no Douyin extras cannot be read as a reply. The activity shows the toast,
    // finishes and still returns to MainActivity.
    DouYinEntryActivity entry = Robolectric.buildActivity(DouYinEntryActivity.class, new Intent()).setup().get();
    assertEquals("Intent 出错", ShadowToast.getTextOfLatestToast());
    assertTrue(entry.isFinishing());
    assertEquals(MainActivity.class.getName(),
        shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
  }
}
