/*
 * Record of one action session: who did it, counts, start and end times, rest time, day, body
 * part, difficulty and type, all held in plain fields with accessors. Unlike the response models,
 * it is not Serializable.
 */
package com.echo.workout.model;

public class ActionDetailRecordInfo {
    private int id;
    private int uid;
    private int times;
    private int opId;
    /**
     * startAt, endAt and rest_time are longs, and the setters store them without any range or
     * ordering check.
     */
    private long startAt;
    private long endAt;
    private long rest_time;
    /**
     * day is kept as a string and is not parsed or checked here.
     */
    private String day;
    private String part_name;
    private int difficulty;
    private int type;

    /**
     * Row id accessors read and write the field id. The names differ, but they are the same value.
     */
    public void setRowId(int id) {
        this.id = id;
    }

    public int getRowId() {
        return id;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setOpId(int opId) {
        this.opId = opId;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public void setEndAt(long endAt) {
        this.endAt = endAt;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getUid() {
        return uid;
    }

    public int getTimes() {
        return times;
    }

    public int getOpId() {
        return opId;
    }

    public long getStartAt() {
        return startAt;
    }

    public long getEndAt() {
        return endAt;
    }

    public String getDay() {
        return day;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public long getRest_time() {
        return rest_time;
    }

    public void setRest_time(long rest_time) {
        this.rest_time = rest_time;
    }

    public String getPart_name() {
        return part_name;
    }

    public void setPart_name(String part_name) {
        this.part_name = part_name;
    }
}
