// Stand-in for the Umeng share SDK (com.umeng.socialize), a service that is not rebuilt here.
package com.umeng.socialize.bean;

/**
 * The platforms a share can go to, each with the package of the app that receives it.
 */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    SINA("com.sina.weibo"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.qzone");

    private final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppPackage() {
        return appPackage;
    }
}
