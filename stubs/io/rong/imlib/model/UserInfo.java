// Stand-in for the RongCloud IM SDK (io.rong), a chat service that is not rebuilt here.
package io.rong.imlib.model;

import android.net.Uri;

/**
 * A chat user's id, display name and avatar.
 */
public class UserInfo {
    private final String userId;
    private final String name;
    private final Uri portraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }
}
