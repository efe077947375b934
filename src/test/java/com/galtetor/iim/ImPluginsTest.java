/*
 * Tests the "iim" and "im_toolkit" channels and MessageReceiverActivity. Each launch builds
 * MainActivity with a chosen intent, from which the plugins take the session to open. NIM messages
 * pushed by the plugins reach Dart as "onReceiveMessage" calls, which receivedCalls lists per
 * channel. The notification tests build MessageReceiverActivity with a NIM notify-content list and
 * check both what reaches Dart and that the activity always finishes.
 */
package com.galtetor.iim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.galtetor.imessage_toolkit.ImToolkitPlugin;
import com.galtetor.iplatformb.MainActivity;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 11 to 13: the iim and im_toolkit channels, and NIM notifications reaching Dart. */
@RunWith(RobolectricTestRunner.class)
public class ImPluginsTest {
  /**
   * The session id is in both the URI query ("query-id") and an extra ("extra-id"). The expected
   * "extra-id" shows the extra wins, while sessionType, present only in the query, is taken from
   * there.
   */
  private static final Intent SESSION = new Intent(Intent.ACTION_VIEW,
      Uri.parse("iplatformb://session?sessionId=query-id&sessionType=p2p")).putExtra("sessionId", "extra-id");

  private static DartExecutor launch(Intent intent) {
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get().getFlutterEngine().getDartExecutor();
  }

  private static Intent notification(IMMessage... messages) {
    ArrayList<IMMessage> list = new ArrayList<>(List.of(messages));
    // The messages travel as a serializable ArrayList under NIM's notify-content extra, which
    // MessageReceiverActivity reads.
    return new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", list);
  }

  @Test
  public void iimReadsTheLaunchIntentAndSendsMessages() {
    DartExecutor dart = launch(SESSION);
    assertTrue(dart.invokeMethod("iim", "getPlatformVersion", null).result.toString().startsWith("Android "));
    assertEquals(Map.of("sessionId", "extra-id", "sessionType", "p2p"),
        dart.invokeMethod("iim", "getActivityData", null).result);
    // Unlike im_toolkit, whose init answers true, iim leaves init unimplemented.
    assertTrue(dart.invokeMethod("iim", "init", null).notImplemented);

    // A Team message is sent to Dart with the session type lowercased, "Team" becoming "team".
    IimPlugin.instance.onReceiveMessage(MessageBuilder.createTextMessage("team-1", SessionTypeEnum.Team, "hi"));
    MethodCall call = dart.receivedCalls("iim").get(0);
    assertEquals("onReceiveMessage", call.method);
    assertEquals(Map.of("sessionId", "team-1", "sessionType", "team"), call.arguments);
  }

  @Test
  public void imToolkitInitAndActivityData() {
    DartExecutor dart = launch(SESSION);
    assertEquals(true, dart.invokeMethod("im_toolkit", "init", null).result);
    assertEquals(Map.of("sessionId", "extra-id", "sessionType", "p2p"),
        dart.invokeMethod("im_toolkit", "getActivityData", null).result);
    assertTrue(dart.invokeMethod("im_toolkit", "other", null).notImplemented);

    DartExecutor plain = launch(new Intent());
    // A launch intent with no session gives an empty map, not null or an error.
    assertEquals(Map.of(), plain.invokeMethod("im_toolkit", "getActivityData", null).result);
  }

  @Test
  public void notificationOfOneMessageReachesDart() {
    DartExecutor dart = launch(new Intent());
    IMMessage message = MessageBuilder.createTextMessage("user-1", SessionTypeEnum.P2P, "hi");

    MessageReceiverActivity two = Robolectric.buildActivity(MessageReceiverActivity.class,
        notification(message, message)).create().get();
    // A notification holding two messages is not forwarded: the activity finishes and nothing
    // reaches Dart.
    assertTrue(two.isFinishing());
    assertTrue(dart.receivedCalls("im_toolkit").isEmpty());

    MessageReceiverActivity one = Robolectric.buildActivity(MessageReceiverActivity.class,
        notification(message)).create().get();
    assertTrue(one.isFinishing());
    MethodCall call = dart.receivedCalls("im_toolkit").get(0);
    assertEquals("onReceiveMessage", call.method);
    assertEquals(Map.of("sessionId", "user-1", "sessionType", "p2p"), call.arguments);
  }

  @Test
  public void notificationBeforeThePluginIsAttachedIsDropped() {
    Intent tap = notification(MessageBuilder.createTextMessage("user-1", SessionTypeEnum.P2P, "hi"));
    // A null static instance plays a plugin that does not exist yet. The activity must still
    // finish without passing anything on.
    ImToolkitPlugin.instance = null;
    assertTrue(Robolectric.buildActivity(MessageReceiverActivity.class, tap).create().get().isFinishing());
    // A plugin that has only been constructed, with no engine attached, must also let the activity
    // finish.
    new ImToolkitPlugin();
    assertTrue(Robolectric.buildActivity(MessageReceiverActivity.class, tap).create().get().isFinishing());
  }
}
