package com.echo.plank.model;

import net.bradadex.program.maopao.model.DynamicObject;

/**
 * A training or challenge session of its owner (startMillis to endMillis), as the server ranks
 * them and as t_train and t_challenge sync them; or one day's total (date, duration in ms), as
 * train and challenge sync them.
 */
public class Record {
    private int code;
    private DynamicObject.Owner owner;
    public long startMillis;
    public long endMillis;
    public String date;
    public long duration;

    public int getCode() {
        return code;
    }

    public DynamicObject.Owner getOwner() {
        return owner;
    }
}
