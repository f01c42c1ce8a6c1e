package com.echo.plank.rongCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class UserInfoProviderTest {
    @Rule
    public StandInRule server = new StandInRule();

    @Test
    public void aCacheMissFetchesTheUserAndRefreshesRongIMsCache() throws Exception {
        RongIM.UserInfoProvider provider = (RongIM.UserInfoProvider) field("userInfoProvider", RongIM.class).get(RongIM.getInstance());
        UserInfo placeholder = provider.getUserInfo("plank_user");
        Map<?, ?> cache = (Map<?, ?>) field("userInfoCache", RongIM.class).get(RongIM.getInstance());
        for (int i = 0; i < 100 && !cache.containsKey("plank_user"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        UserInfo fetched = provider.getUserInfo("plank_user");
        assertNotSame(placeholder, fetched);
        assertSame(fetched, cache.get("plank_user"));
        assertEquals(Uri.parse("http://cdn.example/avatar-plank_user.png"), field("portraitUri", UserInfo.class).get(fetched));
        assertEquals("Plank User", field("name", UserInfo.class).get(fetched));

        provider.getUserInfo("nobody");
        Thread.sleep(500);
        assertNotSame(provider.getUserInfo("nobody"), provider.getUserInfo("nobody"));
    }

    private static Field field(String name, Class<?> type) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
