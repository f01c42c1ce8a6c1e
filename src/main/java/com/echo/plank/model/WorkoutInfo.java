/*
 * Holds a workout's ActionGifInfo list and whether gif descriptions are shown, both exposed only
 * through getters.
 */
package com.echo.plank.model;

import java.util.List;

public class WorkoutInfo {
    private boolean isShowGifDesc;
    List<ActionGifInfo> actionGifInfos;

    public boolean isShowGifDesc() {
        return isShowGifDesc;
    }

    public List<ActionGifInfo> getActionGifInfos() {
        return actionGifInfos;
    }
}
