package com.echo.plank.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信 事件(分享结果, 登录授权结果等)的 回调 页面
 */
public class WXEntryActivity extends WXCallbackActivity {
}
