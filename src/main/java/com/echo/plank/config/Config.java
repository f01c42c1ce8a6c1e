/*
 * Central constants for the app: relative directory names, an intent or preference key, and URL
 * templates for a posts host, a gif host and the app's own API, whose paths are prefixed with
 * Global.HOST when the class is first initialised. Templates that hold %d or %s are filled with
 * String.format; for example, COLLECTION_POSTS_URL formatted with 487 ends in /api/post/487.
 * TODAY_CHALLENGE_TOP_RECORD_URL ends in a slash and is used by appending a number, so appending 1
 * gives /api/challenge/1.
 */
package com.echo.plank.config;

import net.bradadex.program.maopao.common.Global;

public class Config {

    public static final String PREVIEW_IMAGE_DIR = "preview_image/";
    public static final String GIF_DIR = "gif/";
    public static final String WORKOUT_DIR = "workout/";

    public static final String WORKOUT_NAME = "workoutName";

    /**
     * The %d placeholder takes an integral post id, while GIF_DESC_BASE_URL below takes the same
     * id as a string through %s.
     */
    public static final String POST_JSON_BASE_URL = "http://posts-host.example/?json=get_post&post_id=%d";
    public static final String GIF_BASE_URL = "http://gif-host.example/%s";
    public static final String GIF_DESC_BASE_URL = "http://posts-host.example/?json=get_post&post_id=%s";

    public static final String GIF_CACHE_DIR = "/gif/";

    public static final String SHOULD_SCROLL_TO_MAOPAO_LIST = "shouldScrollToMaopaoList";

    // maopao
    public static final String QINIU_SCALE_MAOPAO_MULTI_IMAGE_MODE = "?imageView2/0/w/240/h/240";
    /**
     * Query suffix appended to an image URL; it differs from the multi-image suffix above only in
     * the 400 by 400 bounds instead of 240 by 240.
     */
    public static final String QINIU_SCALE_MAOPAO_SINGLE_IMAGE_MODE = "?imageView2/0/w/400/h/400";

    // config API
    public static final String TODAY_CHALLENGE_TOP_RECORD_URL = Global.HOST + "/api/challenge/";
    public static final String TODAY_CHALLENGE_COUNT_URL = Global.HOST + "/api/challenge_count";
    public static final String TODAY_TRAIN_COUNT_URL = Global.HOST + "/api/train_count";
    public static final String SUBMIT_CHALLENGE_RECORD_URL = Global.HOST + "/api/challenge/submit";
    public static final String SUBMIT_TRAIN_RECORD_URL = Global.HOST + "/api/train/submit";
    public static final String COLLECT_POST_URL = Global.HOST + "/api/post/collect";
    /**
     * Formatted with a long page cursor; the collection list passes Long.MAX_VALUE for its first
     * page and a post id for later pages.
     */
    public static final String COLLECTION_POSTS_URL = Global.HOST + "/api/post/%d";
    public static final String USER_INFO_URL = Global.HOST + "/api/user/key/%s";

    /**
     * The today and week rank templates take an integer through %d.
     */
    public static final String CHALLENGE_TODAY_RANK_URL = Global.HOST + "/api/challenge/%d";
    public static final String CHALLENGE_WEEK_RANK_URL = Global.HOST + "/api/challenge/week/%d";

    public static final String TRAIN_TODAY_RANK_URL = Global.HOST + "/api/train/%d";
    public static final String TRAIN_WEEK_RANK_URL = Global.HOST + "/api/train/week/%d";

    public static final String UPLOAD_RECORD_URL = Global.HOST + "/api/sync/upload";
    /**
     * Two placeholders in order: a string path segment, then an integer limit for the query
     * string.
     */
    public static final String DOWNLOAD_RECORD_URL = Global.HOST + "/api/sync/download/%s?limit=%d";
}
