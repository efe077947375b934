// Stand-in for the Douyin Open SDK's API. It talks to the Douyin app (another program) by intents:
// a request starts the app with the request's fields as extras, and the app's reply intent, which
// carries the type and "douyin.errorCode", is read back by handleIntent.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.model.OpenRecord;

public class DouYinOpenApi {
  public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
  public static final String ACTION_OPEN_SDK = "com.ss.android.ugc.aweme.OPEN_SDK";
  public static final String KEY_CLIENT_KEY = "douyin.clientKey";
  public static final String KEY_CALLER_PACKAGE = "douyin.callerPackage";

  private final Context context;
  private final String clientKey;

  public DouYinOpenApi(Context context, String clientKey) {
    this.context = context;
    this.clientKey = clientKey;
  }

  public boolean isAppInstalled() {
    try {
      context.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public boolean isAppSupportShareToContacts() {
    return isAppInstalled();
  }

  public boolean isAppSupportMixShare() {
    return isAppInstalled();
  }

  /**
   * Type and version are ignored, so any installed Douyin app passes in this stub, while the real
   * SDK checks the installed app's version.
   */
  public boolean isSupportApi(int type, int version) {
    return isAppInstalled();
  }

  public boolean authorize(Authorization.Request request) {
    return send(request);
  }

  public boolean share(Share.Request request) {
    return send(request);
  }

  public boolean shareToContacts(ShareToContact.Request request) {
    return send(request);
  }

  public boolean openRecordPage(OpenRecord.Request request) {
    return send(request);
  }

  private boolean send(BaseReq request) {
    if (!isAppInstalled()) {
      return false;
    }
    Bundle extras = new Bundle();
    request.toBundle(extras);
    Intent intent = new Intent(ACTION_OPEN_SDK).setPackage(DOUYIN_PACKAGE).putExtras(extras)
        .putExtra(KEY_CLIENT_KEY, clientKey)
        .putExtra(KEY_CALLER_PACKAGE, context.getPackageName());
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
    return true;
  }

  /** Hands a reply to onResp, a request to onReq, and anything unreadable to onErrorIntent. */
  public boolean handleIntent(Intent intent, IApiEventHandler handler) {
    Bundle extras = intent == null ? null : intent.getExtras();
    int type = extras == null ? 0 : extras.getInt(BaseReq.KEY_TYPE);
    if (extras != null && extras.containsKey(BaseResp.KEY_ERROR_CODE)) {
      BaseResp resp = type == Authorization.TYPE ? new Authorization.Response()
          : type == Share.TYPE || type == ShareToContact.TYPE ? new Share.Response()
          : type == OpenRecord.TYPE ? new OpenRecord.Response() : null;
      if (resp != null) {
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
      }
    } else if (extras != null) {
      BaseReq req = type == Authorization.TYPE ? new Authorization.Request()
          : type == Share.TYPE ? new Share.Request()
          : type == ShareToContact.TYPE ? new ShareToContact.Request()
          : type == OpenRecord.TYPE ? new OpenRecord.Request() : null;
      if (req != null) {
        req.fromBundle(extras);
        handler.onReq(req);
        return true;
      }
    }
    handler.onErrorIntent(intent);
    return false;
  }
}
