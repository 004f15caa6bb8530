package com.torrelio.asfp.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 第三方登录分享
 */
public class WXEntryActivity extends WXCallbackActivity {
}
