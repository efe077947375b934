// Stand-in for the Douyin Open SDK's media: each kind puts its fields in the request's extras.
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

public interface MediaObject {
  void toBundle(Bundle bundle);
}
