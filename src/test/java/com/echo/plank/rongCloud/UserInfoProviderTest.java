/*
 * Checks the user-info provider installed on RongIM, read through its private userInfoProvider and
 * userInfoCache fields by reflection. A lookup of an uncached id returns a placeholder at once and
 * starts a server fetch. When the reply arrives, the user goes into RongIM's cache, and a later
 * lookup returns that cached object with the server's name and portrait URI. An id the server does
 * not know is not cached, so each miss asks the server again.
 */
package com.echo.plank.rongCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
        waitFor(() -> cache.containsKey("plank_user"));
        UserInfo fetched = provider.getUserInfo("plank_user");
        // The placeholder returned on the miss and the object the fetch stored are different
        // instances.
        assertNotSame(placeholder, fetched);
        assertSame(fetched, cache.get("plank_user"));
        assertEquals(Uri.parse("http://cdn.example/avatar-plank_user.png"), field("portraitUri", UserInfo.class).get(fetched));
        assertEquals("Plank User", field("name", UserInfo.class).get(fetched));

        // An unknown user stays uncached: after its reply, the next miss asks again.
        provider.getUserInfo("nobody");
        // This is a fixed wait rather than waitFor, because an unknown user leaves nothing
        // observable to poll for. The idle then delivers the reply before the second lookup.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        provider.getUserInfo("nobody");
        // Two identical GETs in the server's received log show that the first reply stored nothing
        // for nobody.
        waitFor(() -> Collections.frequency(server.get().received, "GET api.plank.example/api/user/key/nobody") == 2);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 50 ms, idling the main looper each round. The final assert
        // makes a timeout fail the test instead of passing silently.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Field field(String name, Class<?> type) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
