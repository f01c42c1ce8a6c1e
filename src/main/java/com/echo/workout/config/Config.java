/*
 * Holds app-wide constants: server base addresses, the preference file name, cache directory
 * names, and the count, seconds and rest labels shown in the UI. It also holds query suffixes that
 * are appended to stored image URLs to ask the image server for resized or size-limited copies.
 */
package com.echo.workout.config;

public interface Config {
    String QINIU_UPLOAD = "http://media.trainer.example/";
    boolean isDebug = true;
    String PREFERENCE_NAME = "MAJIAXIAN";

    String FEED_CACHE_DIR = "/feed_cache/";
    String VIDEO_CACHE_DIR = "videos_cache/";

    String UNIT = "次";
    String SEC = "秒";
    String REST = "休息";
    String QINIU_SCALE_FEED_MUlTI_IMAGE_MODE = "?imageView2/0/w/240/h/240";
    String QINIU_SCALE_FEED_SINGLE_IMAGE_MODE = "?imageView2/0/w/400/h/400";
    String QINIU_SCALE_FEED_DETAIL_IMAGE_MODE = "?imageMogr2/format/jpg/size-limit/100k!";
    String QINIU_SCALE_ICON_MODE = "?imageView2/0/w/60/h/60";
    //动作图标
    String QINIU_SCALE_ACTION_ICON_MODE = "?imageView2/0/w/128/h/128";

    String CALL_ME_BASE_URL = "http://web.trainer.example/";
    /**
     * These page URLs are format strings: the food page takes an integer id through %d, and the
     * payment page takes a user id through %s.
     */
    String CALL_ME_RECOMMEND_FOOD_PAGE_URL = CALL_ME_BASE_URL + "food/food?foodId=%d";

    // 会员充值
    String PAYMENT_ACTIVATE_NEW = CALL_ME_BASE_URL + "paymentActivateNew?uid=%s";
}
