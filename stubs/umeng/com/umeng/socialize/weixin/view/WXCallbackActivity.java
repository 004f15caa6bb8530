// Stand-in for Umeng share's WXCallbackActivity, the base of wxapi/WXEntryActivity: an empty
// Activity (no WeChat callbacks arrive here).
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
