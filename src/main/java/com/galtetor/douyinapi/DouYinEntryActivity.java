/*
 * Receives the results the Douyin app sends back to this app. onCreate hands the launching intent
 * to a Douyin OpenApi, which calls back onResp, onReq or onErrorIntent on this activity. onResp
 * routes each response by kind to the static DouYinPlugin instance and, for authorization, also to
 * the ShareSDKHandler instance, skipping any receiver that is null. After routing, or after an
 * intent error, it relaunches the app's own launcher entry and finishes, so the activity does not
 * stay open.
 */
package com.galtetor.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.OpenRecord;
import com.galtetor.iflutter_plugin.DouYinPlugin;
import com.galtetor.iplatformb.ShareSDKHandler;

/**
 * 抖音 SDK 回调处理 Activity
 * 用于接收从抖音 App 返回的授权、分享结果
 */
public class DouYinEntryActivity extends Activity implements IApiEventHandler {

    DouYinOpenApi douYinOpenApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 创建 OpenApi 实例并处理 Intent
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        // The SDK decodes the intent and reports the outcome through the handler passed as the
        // second argument.
        douYinOpenApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // 接收到请求时的回调
    }

    /**
     * Responses of type 2 are cast to Authorization.Response and go to both receivers. Others are
     * matched by class, OpenRecord first and then Share. A response that matches none only
     * triggers the return to the app.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        // 处理各种响应
        if (baseResp.getType() == 2) {
            // 授权回调
            DouYinPlugin douYinPlugin = DouYinPlugin.getInstance();
            // getInstance is null while no Flutter engine has the plugin attached, and then the
            // reply is dropped.
            if (douYinPlugin != null) {
                douYinPlugin.handleAuthResponse((Authorization.Response) baseResp);
            }
            // ShareSDK's authToDouyin waits for the same reply.
            ShareSDKHandler shareSDKHandler = ShareSDKHandler.getInstance();
            if (shareSDKHandler != null) {
                shareSDKHandler.handleDouyinAuthResponse((Authorization.Response) baseResp);
            }
        } else if (baseResp instanceof OpenRecord.Response) {
            // 基础能力 - 拍摄/选择视频
            DouYinPlugin douYinPlugin = DouYinPlugin.getInstance();
            if (douYinPlugin != null) {
                douYinPlugin.handleCaptureResponse((OpenRecord.Response) baseResp);
            }
        } else if (baseResp instanceof Share.Response) {
            // 分享回调
            DouYinPlugin douYinPlugin = DouYinPlugin.getInstance();
            if (douYinPlugin != null) {
                douYinPlugin.handleShareResponse((Share.Response) baseResp);
            }
        }
        
        // 处理完成后返回主应用
        returnToMainApp();
    }
    
    /**
     * 返回主应用
     */
    private void returnToMainApp() {
        try {
            String packageName = getPackageName();
            // The launcher intent of this same package. It is null if the package declares no
            // launcher activity, and then only finish runs.
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // 使用 NEW_TASK、CLEAR_TOP 和 SINGLE_TOP 确保不会创建重复的Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("DouYinEntryActivity", "返回主应用失败: " + e.getMessage());
        }
        // Runs whether or not the relaunch worked, so this activity always closes.
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        // intent 出错时的处理
        Toast.makeText(this, "Intent 出错", Toast.LENGTH_LONG).show();
        returnToMainApp();
    }
}
