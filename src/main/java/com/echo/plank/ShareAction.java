/*
 * Wraps the Umeng social SDK's share action in a fluent builder: callers set title, content,
 * target URL, an optional image and an optional listener, then call a shareTo method. Each shareTo
 * method funnels into share, which checks the text fields, builds the SDK action, attaches the
 * image, maps the Platform enum to the SDK's SHARE_MEDIA and starts sharing. The SDK reports back
 * through one shared UMShareListener, which forwards to the caller's listener or, without one,
 * shows a toast.
 */
package com.echo.plank;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private static final String TAG = "share";
    private Activity context;
    private String shareUrl;
    private String title;
    private String content;
    private String imageUrl;
    private int imageId;
    private ShareListener shareListener;
    /**
     * Single callback reused by every share; each event goes to shareListener if set, otherwise to
     * a toast on the held activity, and the SDK media is converted back to Platform first.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (shareListener != null) {
                shareListener.onSuccess(transform(share_media));
            } else {
                Toast.makeText(context, "分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (shareListener != null) {
                shareListener.onError(transform(share_media), throwable);
            } else {
                Toast.makeText(context, "分享失败啦", Toast.LENGTH_SHORT).show();
                if (throwable != null) {
                    android.util.Log.d("throw", "throw:" + throwable.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if (shareListener != null) {
                shareListener.onCancel(transform(share_media));
            } else {
                Toast.makeText(context, "分享取消了", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The activity is kept for building the SDK action, creating images and showing toasts.
     */
    public ShareAction(Activity context) {
        this.context = context;
    }

    public ShareAction title(String title) {
        this.title = title;
        return this;
    }

    public ShareAction content(String content) {
        this.content = content;
        return this;
    }

    /**
     * A nonzero resource id wins over imageUrl in share; 0 means no resource image.
     */
    public ShareAction imageResId(@DrawableRes int id) {
        this.imageId = id;
        return this;
    }

    public ShareAction imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * Optional; when null, outcomes are shown as toasts instead.
     */
    public ShareAction listener(ShareListener listener) {
        this.shareListener = listener;
        return this;
    }

    public ShareAction shareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
        return this;
    }

    public void shareToWeixin() {
        share(Platform.WEIXIN);
    }

    public void shareToWeixinCircle() {
        share(Platform.WEIXIN_CIRCLE);
    }

    public void shareToWeibo() {
        share(Platform.WEIBO);
    }

    public void shareToQQ() {
        share(Platform.QQ);
    }

    public void shareToQZone() {
        share(Platform.QZONE);
    }

    /**
     * Title and content must both be non-empty; otherwise nothing reaches the SDK and only the
     * listener, if any, gets onError with a generic Throwable, so without a listener the only
     * trace is the log line.
     */
    private void share(Platform platform) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            Log.e(TAG, "some fields may be null");
            if (shareListener != null) {
                shareListener.onError(platform, new Throwable("some fields may be null"));
            }
        } else {
            // shareUrl is passed as-is and may be null; only title and content are checked.
            com.umeng.socialize.ShareAction shareAction = new com.umeng.socialize.ShareAction(context)
                    .withTitle(title)
                    .withText(content)
                    .withTargetUrl(shareUrl)
                    .setCallback(umShareListener);

            // Attaches an image when either source is set; e.g. imageId 0 with imageUrl set uses
            // the URL, while any nonzero imageId uses the resource even if a URL is also set.
            if (!TextUtils.isEmpty(imageUrl) || imageId != 0) {
                UMImage image = imageId != 0 ? new UMImage(context, imageId) : new UMImage(context, imageUrl);
                shareAction.withMedia(image);
            }

            // Weibo is the SDK's SINA target; the other names match one to one.
            switch (platform) {
                case WEIXIN:
                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
                    break;
                case WEIXIN_CIRCLE:
                    shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case WEIBO:
                    shareAction.setPlatform(SHARE_MEDIA.SINA);
                    break;
                case QQ:
                    shareAction.setPlatform(SHARE_MEDIA.QQ);
                    break;
                case QZONE:
                    shareAction.setPlatform(SHARE_MEDIA.QZONE);
                    break;

            }
            shareAction.share();
        }

    }


    /**
     * Reverse mapping used by the callbacks, turning SDK SINA back into WEIBO.
     */
    private Platform transform(SHARE_MEDIA share_media) {
        Platform platform = null;
        switch (share_media) {
            case WEIXIN:
                platform = Platform.WEIXIN;
                break;
            case WEIXIN_CIRCLE:
                platform = Platform.WEIXIN_CIRCLE;
                break;
            case SINA:
                platform = Platform.WEIBO;
                break;
            case QQ:
                break;
            case QZONE:
                break;
        }

        return platform;
    }


    public enum Platform {
        WEIXIN, WEIXIN_CIRCLE, WEIBO, QQ, QZONE
    }

    public interface ShareListener {
        void onSuccess(Platform platform);

        void onError(Platform platform, Throwable throwable);

        void onCancel(Platform platform);
    }
}
