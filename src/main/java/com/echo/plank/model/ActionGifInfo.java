/*
 * Extends GifInfo with an action's count, type, and body part name and image, all readable only
 * through getters.
 */
package com.echo.plank.model;

public class ActionGifInfo extends GifInfo {

    /**
     * Values for actionType; nothing here checks that actionType holds one of them.
     */
    public static final int ACTION_TYPE_COUNT = 0;
    public static final int ACTION_TYPE_TIME = 1;

    private int actionCount;
    private int actionType;
    private String bodyPart;
    private String bodyPartImageName;
    private int bodyPartImageResId;

    public String getBodyPart() {
        return bodyPart;
    }

    public int getActionCount() {
        return actionCount;
    }

    public String getBodyPartImageName() {
        return bodyPartImageName;
    }

    public int getBodyPartImageResId() {
        return bodyPartImageResId;
    }

    public int getActionType() {
        return actionType;
    }
}
