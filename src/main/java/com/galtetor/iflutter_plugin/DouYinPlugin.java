/*
 * Bridges the douyin_plugin Flutter channel to the Douyin open SDK. register configures the SDK
 * with a client key and creates the OpenApi from the current activity. The other methods create
 * that api lazily if register has not run. The share methods reply at once after handing the
 * request to Douyin. auth keeps its Result pending until DouYinEntryActivity, which finds this
 * object through the static instance, passes back the authorization response. Activity callbacks
 * only keep the activity field current, and handler exceptions become failure maps.
 */
package com.galtetor.iflutter_plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.aweme.adapter.image.picasso.PicassoOpenImageServiceImpl;
import com.bytedance.sdk.open.aweme.adapter.okhttp.OpenNetworkOkHttpServiceImpl;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppObject;
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.OpenRecord;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** DouYinPlugin - 抖音开放平台插件 */
public class DouYinPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
  private MethodChannel channel;
  private Context context;
  /**
   * Current host activity. It is null between detach and reattach, and every OpenApi is created
   * from it.
   */
  private Activity activity;
  /**
   * Shared by all handlers. It is created by register or by the first call that needs it, then
   * reused, so it stays bound to the activity that was current at creation.
   */
  private DouYinOpenApi douYinOpenApi;
  /**
   * Reply for the single outstanding auth call, cleared once it is answered.
   */
  private MethodChannel.Result authResult;
  private MethodChannel.Result shareResult;
  /**
   * Static so DouYinEntryActivity, which holds no plugin reference, can reach the attached plugin.
   * It is set on engine attach and cleared on detach, and the most recently attached plugin wins.
   */
  private static DouYinPlugin instance;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    channel = new MethodChannel(binding.getBinaryMessenger(), "douyin_plugin");
    channel.setMethodCallHandler(this);
    context = binding.getApplicationContext();
    instance = this;
    
    // 抖音 SDK 在 register 调用时用传入的 clientKey 初始化
  }

  /**
   * Returns false when building or applying the config throws, so register replies false.
   */
  private boolean initDouYinOpenSDK(String clientKey) {
    try {
      // Builds the config with OkHttp for network calls and Picasso for images. It then passes the
      // config to DouYinOpenApiFactory.initConfig before handleRegister creates the api.
      DouYinOpenSDKConfig config = new DouYinOpenSDKConfig.Builder()
              .context(context)
              .clientKey(clientKey)
              .networkService(new OpenNetworkOkHttpServiceImpl())
              .imageService(new PicassoOpenImageServiceImpl())
              .autoStartTracker(true)
              .build();
      DouYinOpenApiFactory.initConfig(config);
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  
  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    activity = binding.getActivity();
  }
  
  @Override
  public void onDetachedFromActivityForConfigChanges() {
    activity = null;
  }
  
  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    activity = binding.getActivity();
  }
  
  @Override
  public void onDetachedFromActivity() {
    activity = null;
  }
  
  public static DouYinPlugin getInstance() {
    return instance;
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // Any exception from a handler becomes a success reply with isSucceed false, errCode -1 and
    // the exception message, so Dart receives a map rather than a channel error.
    try {
      switch (call.method) {
        case "register":
          handleRegister(call, result);
          break;
        case "isAppInstalled":
          handleIsAppInstalled(call, result);
          break;
        case "getSdkVersion":
          handleGetSdkVersion(call, result);
          break;
        case "auth":
          handleAuth(call, result);
          break;
        case "shareImageToIM":
          handleShareImageToIM(call, result);
          break;
        case "shareMicroAppToIM":
          handleShareMicroAppToIM(call, result);
          break;
        default:
          result.notImplemented();
          break;
      }
    } catch (Exception e) {
      Map<String, Object> response = new HashMap<>();
      response.put("isSucceed", false);
      response.put("errCode", -1);
      response.put("errString", e.getMessage());
      result.success(response);
    }
  }

  private void handleRegister(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    String clientKey = call.argument("clientKey");
    // A null or empty key replies false without touching the SDK. A key whose config throws also
    // replies false, and the api is created only after a config succeeds.
    if (clientKey != null && !clientKey.isEmpty()) {
      if (!initDouYinOpenSDK(clientKey)) {
        result.success(false);
        return;
      }
      // Replaces any api the lazy paths created earlier, binding it to the current activity.
      douYinOpenApi = DouYinOpenApiFactory.create(activity);
      result.success(true);
    } else {
      result.success(false);
    }
  }

  private void handleIsAppInstalled(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // Lazy creation lets this method, like the ones below, be called before register.
    if (douYinOpenApi == null) {
      douYinOpenApi = DouYinOpenApiFactory.create(activity);
    }
    boolean isInstalled = douYinOpenApi.isAppInstalled();
    result.success(isInstalled);
  }

  private void handleGetSdkVersion(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // A fixed string returned by this plugin, not read from the SDK.
    result.success("1.0.0");
  }

  private void handleAuth(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (douYinOpenApi == null) {
      douYinOpenApi = DouYinOpenApiFactory.create(activity);
    }
    
    // Kept until DouYinEntryActivity delivers the response; a second auth before the first returns
    // replaces it, and the first call is answered as unsuccessful.
    if (authResult != null) {
      Map<String, Object> superseded = new HashMap<>();
      superseded.put("code", "");
      authResult.success(superseded);
    }
    authResult = result;
    
    Authorization.Request request = new Authorization.Request();
    
    // 设置授权范围
    ArrayList<String> permissions = call.argument("permissions");
    // Permissions are joined with commas, so ["a", "b"] becomes "a,b". A null or empty list falls
    // back to user_info.
    if (permissions != null && !permissions.isEmpty()) {
      request.scope = String.join(",", permissions);
    } else {
      request.scope = "user_info";
    }
    
    // 设置状态
    String state = call.argument("state");
    // Only null falls back to the literal "state"; an empty string is passed through unchanged.
    if (state != null) {
      request.state = state;
    } else {
      request.state = "state";
    }
    
    // No reply is sent here. The pending authResult is answered by handleAuthResponse or by a
    // later auth call.
    douYinOpenApi.authorize(request);
  }

  private void handleShareImageToIM(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (douYinOpenApi == null) {
      douYinOpenApi = DouYinOpenApiFactory.create(activity);
    }
    
    // 发分享到抖音IM的请求前，先检查当前抖音版本是否支持分享到联系人
    if (!douYinOpenApi.isAppSupportShareToContacts()) {
      Map<String, Object> response = new HashMap<>();
      response.put("isSucceed", false);
      response.put("errCode", -2);
      response.put("errString", "当前抖音版本不支持分享到联系人");
      result.success(response);
      return;
    }
    
    ShareToContact.Request contactRequest = new ShareToContact.Request();
    
    // 处理图片路径
    String shareImage = call.argument("image");
    // Error codes are -1 for a missing or empty image argument, -2 for an unsupported Douyin
    // version, and -3 when the path does not exist on disk.
    if (shareImage != null && !shareImage.isEmpty()) {
      MediaContent mediaContent = new MediaContent();
      ArrayList<String> imagePathList = new ArrayList<>();
      
      File imageFile = new File(shareImage);
      if (imageFile.exists()) {
        // 为了兼容Android 7.0+，把文件转换成uri，支持抖音处理数据
        String authority = context.getPackageName() + ".douyin.fileprovider";
        Uri uriToImage = FileProvider.getUriForFile(context, authority, imageFile);
        // 授予抖音各客户端读取该文件的权限
        context.grantUriPermission("com.ss.android.ugc.aweme", uriToImage, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.grantUriPermission("com.ss.android.ugc.aweme.lite", uriToImage, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.grantUriPermission("com.ss.android.ugc.live", uriToImage, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        
        // The content URI string, not the raw file path, is what goes into the image list.
        imagePathList.add(uriToImage.toString());
        
        ImageObject imageObject = new ImageObject();
        imageObject.mImagePaths = imagePathList;
        mediaContent.mMediaObject = imageObject;
        contactRequest.mMediaContent = mediaContent;
        // Names the activity Douyin returns to, which receives the share response.
        contactRequest.callerLocalEntry = "com.galtetor.douyinapi.DouYinEntryActivity";
        
        // 发起分享请求到抖音IM
        douYinOpenApi.shareToContacts(contactRequest);
        // Success here means the request was handed to Douyin, not that the user finished sharing.
        result.success(shareSuccessResponse());
      } else {
        Map<String, Object> response = new HashMap<>();
        response.put("isSucceed", false);
        response.put("errCode", -3);
        response.put("errString", "文件不存在: " + shareImage);
        result.success(response);
      }
    } else {
      Map<String, Object> response = new HashMap<>();
      response.put("isSucceed", false);
      response.put("errCode", -1);
      response.put("errString", "image must not be empty");
      result.success(response);
    }
  }

  private void handleShareMicroAppToIM(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (douYinOpenApi == null) {
      douYinOpenApi = DouYinOpenApiFactory.create(activity);
    }
    
    String appId = call.argument("appId");
    // Checks run in order: appId, then title, then SDK support. The first failure decides the
    // reply, and imageId is passed on even when null.
    if (appId == null || appId.isEmpty()) {
      Map<String, Object> response = new HashMap<>();
      response.put("isSucceed", false);
      response.put("errCode", -1);
      response.put("errString", "appId must not be empty");
      result.success(response);
      return;
    }
    
    String title = call.argument("title");
    if (title == null || title.isEmpty()) {
      Map<String, Object> response = new HashMap<>();
      response.put("isSucceed", false);
      response.put("errCode", -1);
      response.put("errString", "title must not be empty");
      result.success(response);
      return;
    }

    // 校验是否支持分享小程序
    if (!douYinOpenApi.isSupportApi(3, 5)) {
      Map<String, Object> response = new HashMap<>();
      response.put("isSucceed", false);
      response.put("errCode", -2);
      response.put("errString", "当前抖音版本不支持小程序分享");
      result.success(response);
      return;
    }
    
    String imageId = call.argument("imageId");
    ShareToContact.Request contactRequest = new ShareToContact.Request();
    // 设置本地回调入口类
    contactRequest.callerLocalEntry = "com.galtetor.douyinapi.DouYinEntryActivity";
    
    MicroAppObject microAppObj = new MicroAppObject();
    microAppObj.appId = appId;
    microAppObj.title = title;
    
    String path = call.argument("path");
    // path and query are set only when non-empty; otherwise the MicroAppObject keeps its own
    // values.
    if (path != null && !path.isEmpty()) {
      microAppObj.path = path;
    }
    String query = call.argument("query");
    if (query != null && !query.isEmpty()) {
      microAppObj.query = query;
    }
    microAppObj.imageId = imageId;
    
    MediaContent mediaContent = new MediaContent();
    mediaContent.mMediaObject = microAppObj;
    contactRequest.mMediaContent = mediaContent;
    
    douYinOpenApi.shareToContacts(contactRequest);
    result.success(shareSuccessResponse());
  }

  /**
   * Reply for a share request handed off to Douyin. It uses the same three keys as the failure
   * maps, with errCode 0 and an empty errString.
   */
  private Map<String, Object> shareSuccessResponse() {
    Map<String, Object> response = new HashMap<>();
    response.put("isSucceed", true);
    response.put("errCode", 0);
    response.put("errString", "");
    return response;
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    // Clearing the static instance makes later entry-activity responses be dropped instead of
    // reaching a detached plugin.
    instance = null;
  }
  
  // 供DouYinEntryActivity调用的方法
  public void handleAuthResponse(Authorization.Response response) {
    // Only a pending auth call is answered. A failed authorization yields an empty code, the same
    // shape a superseded call receives.
    if (authResult != null) {
      Map<String, Object> result = new HashMap<>();
      if (response.isSuccess()) {
        result.put("code", response.authCode);
      } else {
        result.put("code", "");
      }
      authResult.success(result);
      // Cleared so a duplicate or late response does nothing.
      authResult = null;
    }
  }
  
  public void handleShareResponse(Share.Response response) {
    if (shareResult != null) {
      Map<String, Object> result = new HashMap<>();
      result.put("isSucceed", response.isSuccess());
      shareResult.success(result);
      shareResult = null;
    }
  }
  
  /**
   * 处理基础能力 - 拍摄/选择视频返回
   * @param response 视频拍摄/选择结果
   */
  public void handleCaptureResponse(OpenRecord.Response response) {
  }
}
