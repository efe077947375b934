/*
 * Tests the "ShareSDK" channel served by ShareSDKHandler. WeWork auth is run through each errCode,
 * and Douyin through auth, capture and share. WeWork is played by broadcasting on the registered
 * schema. Douyin is played by building DouYinEntryActivity with reply extras. Requests to either
 * app are read from the activity's started intents. A fresh activity per test keeps installed
 * packages apart.
 */
package com.galtetor.iplatformb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.galtetor.douyinapi.DouYinEntryActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 9 and 10: the ShareSDK channel, with WeWork and Douyin played through intents. */
@RunWith(RobolectricTestRunner.class)
public class ShareSDKHandlerTest {
  /**
   * "wwauth1" is both the schema registered and the broadcast action weworkAnswers sends, so the
   * two must stay equal.
   */
  private static final Map<String, Object> WXWORK = Map.of("schema", "wwauth1", "corpId", "corp", "agentId", "1000");
  private MainActivity activity;
  private DartExecutor dart;

  @Before
  public void launch() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    dart = activity.getFlutterEngine().getDartExecutor();
  }

  private void install(String packageName) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    shadowOf(activity.getPackageManager()).installPackage(info);
  }

  /** WeWork answers the registered schema with a broadcast. */
  private static void weworkAnswers(int errCode, String code) {
    RuntimeEnvironment.getApplication()
        .sendBroadcast(new Intent("wwauth1").putExtra("errCode", errCode).putExtra("code", code));
    // Idling the main looper delivers the broadcast before the caller checks the reply.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void authToWxworkAnswersEachErrCode() {
    // registerWxwork answers an empty map, not a boolean as wxwork_plugin's register does.
    assertEquals(Map.of(), dart.invokeMethod("ShareSDK", "registerWxwork", Map.of("schema", "wwauth1")).result);
    // With WeWork not yet installed, the request cannot be sent, so the answer comes at once as a
    // map with error true.
    Map<?, ?> missing = (Map<?, ?>) dart.invokeMethod("ShareSDK", "authToWxwork", WXWORK).result;
    assertEquals(true, missing.get("error"));

    install("com.tencent.wework");
    DartExecutor.Reply ok = dart.invokeMethod("ShareSDK", "authToWxwork", WXWORK);
    Intent request = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.tencent.wework", request.getPackage());
    assertEquals("corp", request.getStringExtra("wwapi.appId"));
    // Once the request is sent, the reply stays pending until WeWork's broadcast.
    assertFalse(ok.answered);
    weworkAnswers(0, "wcode");
    assertEquals(Map.of("code", "wcode"), ok.result);

    DartExecutor.Reply cancelled = dart.invokeMethod("ShareSDK", "authToWxwork", WXWORK);
    // A cancel-like errCode 1 still answers success, with an empty code.
    weworkAnswers(1, null);
    assertEquals(Map.of("code", ""), cancelled.result);

    DartExecutor.Reply failed = dart.invokeMethod("ShareSDK", "authToWxwork", WXWORK);
    weworkAnswers(2, null);
    // Only errCode 2 becomes a channel error.
    assertEquals("fail", failed.errorCode);
  }

  @Test
  public void douyinAuthCaptureAndShare() {
    install("com.ss.android.ugc.aweme");
    dart.invokeMethod("ShareSDK", "registerDouyin", Map.of("appKey", "ak1"));
    // The appKey given to registerDouyin is sent as the request's clientKey.
    DartExecutor.Reply auth = dart.invokeMethod("ShareSDK", "authToDouyin", Map.of("scope", "user_info"));
    Intent request = shadowOf(activity).getNextStartedActivity();
    assertEquals("ak1", request.getStringExtra("douyin.clientKey"));
    assertEquals("user_info", request.getStringExtra("douyin.scope"));
    // Type 2 with errorCode 0 is a successful authorization reply, answering {"code": "dy"}.
    Robolectric.buildActivity(DouYinEntryActivity.class,
        new Intent().putExtra("douyin.type", 2).putExtra("douyin.errorCode", 0).putExtra("douyin.authCode", "dy"))
        .setup();
    assertEquals(Map.of("code", "dy"), auth.result);

    // Capture answers {"error": false} as soon as Douyin is started; the state "c1" rides on the
    // request.
    assertEquals(Map.of("error", false),
        dart.invokeMethod("ShareSDK", "douyinCapture", Map.of("state", "c1")).result);
    assertEquals("c1", shadowOf(activity).getNextStartedActivity().getStringExtra("douyin.state"));

    assertEquals(Map.of("error", false),
        dart.invokeMethod("ShareSDK", "douyinShare", Map.of("videoPath", "/v.mp4", "state", "s")).result);
    Intent share = shadowOf(activity).getNextStartedActivity();
    assertEquals(List.of("/v.mp4"), share.getStringArrayListExtra("douyin.mixPaths"));
    assertEquals("分享标题", share.getStringExtra("douyin.title"));
  }
}
