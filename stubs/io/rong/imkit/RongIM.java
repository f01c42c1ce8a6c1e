// Stand-in for the RongCloud IM SDK (io.rong), a chat service that is not rebuilt here.
package io.rong.imkit;

import io.rong.imlib.model.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the app's user-info provider and a cache of user info by id, which
 * refreshUserInfoCache fills. There is no chat connection behind it.
 */
public class RongIM {
    /**
     * Gives the chat the name and avatar of a user id.
     */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM instance = new RongIM();
    private final Map<String, UserInfo> userInfoCache = new ConcurrentHashMap<>();
    private UserInfoProvider userInfoProvider;

    public static RongIM getInstance() {
        return instance;
    }

    public static void setUserInfoProvider(UserInfoProvider provider) {
        instance.userInfoProvider = provider;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }
}
