// Stand-in for the Douyin Open SDK's OkHttp network adapter. The SDK stand-in talks to the Douyin
// app by intents only, so the adapter has nothing to do.
package com.bytedance.sdk.open.aweme.adapter.okhttp;

public class OpenNetworkOkHttpServiceImpl {
}
