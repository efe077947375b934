// Stand-in for the Douyin Open SDK's Picasso image adapter. The SDK stand-in shows no images, so
// the adapter has nothing to do.
package com.bytedance.sdk.open.aweme.adapter.image.picasso;

public class PicassoOpenImageServiceImpl {
}
