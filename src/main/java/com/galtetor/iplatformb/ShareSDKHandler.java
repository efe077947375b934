/*
 * Serves a Flutter method channel by looking up each call's method name in a map of handlers:
 * Wxwork registration and authorization go through IWWAPI, and Douyin registration, authorization,
 * recording and sharing go through DouYinOpenApi. registerDouyin initializes DouYinOpenApiFactory
 * with the app key, and the other Douyin handlers create their API from that factory. Douyin
 * authorization is the only call answered later. Its Result waits in douyinAuthResult until
 * outside code, finding this object through getInstance, passes the response to
 * handleDouyinAuthResponse. onDestroy detaches the IWWAPI made in the constructor.
 */
package com.galtetor.iplatformb;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MixObject;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.TitleObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.OpenRecord;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWAuthMessage;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareSDKHandler implements MethodChannel.MethodCallHandler {
    public static String CHANNEL_NAME = "ShareSDK";

    /**
     * These names are the keys of the handlers map, and onMethodCall rejects any method not among
     * them.
     */
    public static String METHOD_REGISTER_WEWORK = "registerWxwork";
    public static String METHOD_AUTH_TO_WEWORK = "authToWxwork";

    public static String METHOD_REGISTER_DOUYIN = "registerDouyin";
    public static String METHOD_AUTH_TO_DOUYIN = "authToDouyin";
    public static String METHOD_DOUYIN_CAPTURE = "douyinCapture";
    public static String METHOD_DOUYIN_SHARE = "douyinShare";

    /**
     * The constructor assigns this, so getInstance returns the most recently constructed handler,
     * or null before any exists.
     */
    private static ShareSDKHandler _instance = null;
    private final Activity activity;

    public static ShareSDKHandler getInstance() {
        return _instance;
    }

    private final IWWAPI wwapi;
    /**
     * authToDouyin sets this. It is cleared after handleDouyinAuthResponse answers it or when the
     * authorization launch throws.
     */
    private MethodChannel.Result douyinAuthResult;

    private final Map<String, MethodChannel.MethodCallHandler> handlers;

    public ShareSDKHandler(Activity activity) {
        _instance = this;

        this.activity = activity;
        wwapi = WWAPIFactory.createWWAPI(this.activity);

        handlers = new HashMap<>();
        // Each method reference is bound to this instance, so every handler shares wwapi, activity
        // and douyinAuthResult.
        handlers.put(METHOD_REGISTER_WEWORK, this::registerWxwork);
        handlers.put(METHOD_AUTH_TO_WEWORK, this::authToWxwork);
        handlers.put(METHOD_REGISTER_DOUYIN, this::registerDouyin);
        handlers.put(METHOD_AUTH_TO_DOUYIN, this::authToDouyin);
        handlers.put(METHOD_DOUYIN_CAPTURE, this::douyinCapture);
        handlers.put(METHOD_DOUYIN_SHARE, this::douyinShare);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            // An unknown method name gets error code "fail" rather than notImplemented.
            if (!handlers.containsKey(call.method)) {
                result.error("fail", "不支持的方法！", "");
            } else {
                handlers.get(call.method).onMethodCall(call, result);
            }

        } catch (Exception e) {
            // Catches what a handler lets escape, such as a null argument map in authToWxwork,
            // which has no try of its own.
            result.error("unknown", e.getMessage(), "");
        }
    }

    private void registerWxwork(MethodCall call, MethodChannel.Result result) {
        try {
            // A missing "schema" gives null; a non-string value throws ClassCastException, which
            // is reported with its message as the details.
            HashMap<String, Object> args = call.arguments();
            String schema = (String) args.get("schema");

            wwapi.registerApp(schema);
            result.success(new HashMap<String, Object>());
        } catch (Exception e) {
            result.error("unknown", "发生未知错误！", e.getMessage());
        }
    }

    private void authToWxwork(MethodCall call, MethodChannel.Result result) {
        HashMap<String, Object> args = call.arguments();
        String schema = (String) args.get("schema");
        String corpId = (String) args.get("corpId");
        String agentId = (String) args.get("agentId");

        WWAuthMessage.Req req = new WWAuthMessage.Req();
        req.sch = schema;
        req.appId = corpId;
        req.agentId = agentId;
        req.state = "";
        // The callback answers Dart when the reply arrives. errCode 0 succeeds with resp.code, 1
        // succeeds with an empty code, 2 gives a "fail" error, and a reply of another type gives
        // an "unknown" error.
        Boolean ret = wwapi.sendMessage(req, baseResp -> {
            if (baseResp instanceof WWAuthMessage.Resp) {
                WWAuthMessage.Resp resp = (WWAuthMessage.Resp) baseResp;
                if (resp.errCode == 1) {
                    Map<String, String> data = new HashMap<>();
                    data.put("code", "");
                    result.success(data);
                } else if (resp.errCode == 2) {
                    result.error("fail", "用户授权失败", "");
                } else if (resp.errCode == 0) {
                    Map<String, String> data = new HashMap<>();
                    data.put("code", resp.code);
                    result.success(data);
                }
            } else {
                result.error("unknown", "发生未知错误！", "");
            }
        });

        // Boolean.TRUE.equals treats a null return like false. A failed launch comes back as a
        // success map with error true and a message, so Dart must check the error key instead of
        // expecting a channel error.
        if (!Boolean.TRUE.equals(ret)) {
            Map<String, Object> error = new HashMap<>();
            error.put("error", true);
            error.put("message", "无法打开企业微信，请确认是否已安装最新版本企业微信！");
            result.success(error);
        }
    }

    private void registerDouyin(MethodCall call, MethodChannel.Result result) {
        try {
            HashMap<String, Object> args = call.arguments();
            String appKey = (String) args.get("appKey");

            // Passes the app key to the factory from which authToDouyin, douyinCapture and
            // douyinShare later create their API.
            DouYinOpenApiFactory.init(new DouYinOpenConfig(appKey));

            result.success(new HashMap<String, Object>());
        } catch (Exception e) {
            result.error("unknown", "发生未知错误！", e.getMessage());
        }
    }

    private void authToDouyin(MethodCall call, MethodChannel.Result result) {
        try {
            // Answered later in handleDouyinAuthResponse; a call still pending is answered as
            // unsuccessful.
            if (douyinAuthResult != null) {
                Map<String, String> data = new HashMap<>();
                data.put("code", "");
                douyinAuthResult.success(data);
            }
            // Stored before authorize is called, so a response that reaches
            // handleDouyinAuthResponse can find it.
            douyinAuthResult = result;
            DouYinOpenApi douyinOpenApi = DouYinOpenApiFactory.create(this.activity);

            HashMap<String, Object> args = call.arguments();
            Authorization.Request request = new Authorization.Request();
            request.scope = (String) args.get("scope");
            request.state = "";

            douyinOpenApi.authorize(request);
        } catch (Exception e) {
            // Cleared so that a later handleDouyinAuthResponse does not answer this Result a
            // second time after the error below.
            douyinAuthResult = null;
            result.error("unknown", "发生未知错误！", e.getMessage());
        }
    }

    private void douyinCapture(MethodCall call, MethodChannel.Result result) {
        try {
            DouYinOpenApi douyinOpenApi = DouYinOpenApiFactory.create(activity);

            HashMap<String, Object> args = call.arguments();
            OpenRecord.Request request = new OpenRecord.Request();
            request.mState = (String) args.get("state");
            douyinOpenApi.openRecordPage(request);

            // Success only means the request reached the API without an exception, not that
            // recording finished.
            result.success(new HashMap<String, Object>() {{
                put("error", false);
            }});
        } catch (Exception e) {
            result.error("unknown", "发生未知错误！", e.getMessage());
        }
    }

    private void douyinShare(MethodCall call, MethodChannel.Result result) {
        try {
            DouYinOpenApi douyinOpenApi = DouYinOpenApiFactory.create(activity);
            HashMap<String, Object> args = call.arguments();

            Share.Request request = new Share.Request();
            request.newShare = true;
            ShareParam shareParam = new ShareParam();
            TitleObject title = new TitleObject();
            // The title text is fixed; only state and videoPath come from the call arguments.
            title.title = "分享标题";
            shareParam.titleObject = title;
            request.shareParam = shareParam;
            request.mState = (String) args.get("state");
            String videoPath = (String) args.get("videoPath");
            ArrayList<String> mediaLists = new ArrayList<>();
            // Holds one path: a videoPath of "/a.mp4" gives the list ["/a.mp4"], and a missing key
            // adds null.
            mediaLists.add(videoPath);

            VideoObject media = new VideoObject();
            media.mVideoPaths = mediaLists;
            MediaContent content = new MediaContent();
            content.mMediaObject = media;
            request.mMediaContent = content;

            // Use mixed media sharing when the installed app supports it
            if (douyinOpenApi.isAppSupportMixShare()) {
                MixObject mixObject = new MixObject();
                mixObject.mMediaPaths = mediaLists;
                MediaContent mixContent = new MediaContent();
                mixContent.mMediaObject = mixObject;
                // Replaces the VideoObject content set above, using the same path list.
                request.mMediaContent = mixContent;
            }

            douyinOpenApi.share(request);

            // As in douyinCapture, success only means share was called without an exception.
            result.success(new HashMap<String, Object>() {{
                put("error", false);
            }});
        } catch (Exception e) {
            result.error("unknown", "发生未知错误！", e.getMessage());
        }
    }

    public void handleDouyinAuthResponse(Authorization.Response response) {
        // Responses with no pending call are ignored. A successful authCode "x" gives {code: "x"}
        // and a failure gives an empty code. The field is then cleared, so each Result is answered
        // only once.
        if (douyinAuthResult != null) {
            Map<String, String> data = new HashMap<>();
            if (response.isSuccess()) {
                data.put("code", response.authCode);
            } else {
                data.put("code", "");
            }

            douyinAuthResult.success(data);
            douyinAuthResult = null;
        }
    }

    public void handleDouyinCaptureResponse(OpenRecord.Response response) {

    }

    public void onDestroy() {
        // Detaches the IWWAPI created in the constructor.
        this.wwapi.detach();
    }
}
