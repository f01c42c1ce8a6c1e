/*
 * Read-only holder for a gif's name, resource id, preview image, description URL and display name;
 * the fields are protected so subclasses such as ActionGifInfo share them.
 */
package com.echo.plank.model;

public class GifInfo {
    protected String gifName;
    protected int gifResId;
    protected String gifPreviewImageName;

    protected String descUrl;
    protected int gifPreviewImageResId;
    protected String name;

    public String getName() {
        return name;
    }

    public String getGifName() {
        return gifName;
    }

    public int getGifResId() {
        return gifResId;
    }

    public String getGifPreviewImageName() {
        return gifPreviewImageName;
    }

    public String getDescUrl() {
        return descUrl;
    }

    public int getGifPreviewImageResId() {
        return gifPreviewImageResId;
    }
}
