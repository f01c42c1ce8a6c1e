/*
 * Event payload types nested in one holder class; every type except UnreadCount carries no fields,
 * so the class itself is the message, and UnreadCount carries a single count.
 */
package com.echo.plank.event;

public class EventMessage {

    public static class Login {

    }

    public static class RecordSynced {

    }

    public static class RongCloudConnected {
    }

    public static class RongCloudUnReadMessageChange {
    }

    public static class UnreadCount {
        public int unreadCount;

        public UnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }
    }

    public static class UnreadTextClicked {
    }
}
