// Stand-in for the WeWork SDK's factory. The API talks to the WeWork app by intents: a request
// starts the app, and the app answers with a broadcast whose action is the registered schema,
// carrying "errCode" and "code".
package com.tencent.wework.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

public class WWAPIFactory {
  public static final String WEWORK_PACKAGE = "com.tencent.wework";
  public static final String ACTION_SEND_MESSAGE = "com.tencent.wework.api.SEND_MESSAGE";

  public static IWWAPI createWWAPI(Context context) {
    return new WWAPI(context);
  }

  private static final class WWAPI extends BroadcastReceiver implements IWWAPI {
    private final Context context;
    private String schema;
    private IWWAPIEventHandler handler;

    WWAPI(Context context) {
      this.context = context;
    }

    @Override
    public boolean registerApp(String schema) {
      detach();
      this.schema = schema;
      Context app = context.getApplicationContext();
      IntentFilter filter = new IntentFilter(schema);
      if (Build.VERSION.SDK_INT >= 33) {
        app.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
      } else {
        app.registerReceiver(this, filter);
      }
      return true;
    }

    @Override
    public boolean sendMessage(BaseMessage req, IWWAPIEventHandler handler) {
      try {
        context.getPackageManager().getPackageInfo(WEWORK_PACKAGE, 0);
      } catch (PackageManager.NameNotFoundException e) {
        return false;
      }
      Bundle extras = new Bundle();
      req.toBundle(extras);
      Intent intent = new Intent(ACTION_SEND_MESSAGE).setPackage(WEWORK_PACKAGE).putExtras(extras)
          .putExtra("wwapi.callerPackage", context.getPackageName());
      if (!(context instanceof Activity)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      this.handler = handler;
      context.startActivity(intent);
      return true;
    }

    @Override
    public void detach() {
      if (schema != null) {
        context.getApplicationContext().unregisterReceiver(this);
        schema = null;
      }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      IWWAPIEventHandler pending = handler;
      if (pending == null) {
        return;
      }
      handler = null;
      WWAuthMessage.Resp resp = new WWAuthMessage.Resp();
      resp.errCode = intent.getIntExtra("errCode", WWAuthMessage.ERR_FAIL);
      resp.code = intent.getStringExtra("code");
      pending.handleResp(resp);
    }
  }
}
