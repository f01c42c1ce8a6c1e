/*
 * Checks ShareAction inside a Robolectric activity. A share with title, content, URL and image
 * must start an ACTION_SEND intent addressed to the platform's package, and a share without a
 * title must start nothing and report an error. Every listener callback appends to one list, so
 * the last assertion checks both which callbacks ran and in what order.
 */
package com.echo.plank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareActionTest {

    @Test
    public void theTitleTextUrlAndImageReachThePlatformAndAShareWithoutTitleIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> heard = new ArrayList<>();
        ShareAction.ShareListener listener = new ShareAction.ShareListener() {
            @Override
            public void onSuccess(ShareAction.Platform platform) {
                heard.add(platform);
            }

            @Override
            public void onError(ShareAction.Platform platform, Throwable throwable) {
                heard.add(throwable.getMessage());
            }

            @Override
            public void onCancel(ShareAction.Platform platform) {
                heard.add("cancel");
            }
        };
        // The subject comes from the title, the text is the content and the share URL joined by
        // one space, and the image URL arrives as a stream Uri.
        new ShareAction(activity).title("Plank").content("Two minutes today").shareUrl("http://plank.example/p/1")
                .imageUrl("http://cdn.example/shot.png").listener(listener).shareToWeixinCircle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("Plank", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Two minutes today http://plank.example/p/1", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("http://cdn.example/shot.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // A share with no URL or image. Only the target package of the started intent is checked.
        new ShareAction(activity).title("Plank").content("Weibo too").listener(listener).shareToWeibo();
        assertEquals("com.sina.weibo", shadowOf(activity).getNextStartedActivity().getPackage());

        // Without a title no activity is started and onError receives the message "some fields may
        // be null". onCancel never ran, since no "cancel" entry is expected.
        new ShareAction(activity).content("no title").listener(listener).shareToQQ();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Expected sequence: the WEIXIN_CIRCLE and WEIBO success callbacks, then the error message
        // from the untitled QQ share.
        assertEquals(Arrays.asList(ShareAction.Platform.WEIXIN_CIRCLE, ShareAction.Platform.WEIBO, "some fields may be null"), heard);
    }
}
