/*
 * Holds a course-list reply: a status code and a list of course entries, each with an id, name,
 * background image, duration and action count. Nothing here sets the fields, so each value comes
 * from whatever builds the object.
 */
package com.echo.workout.model;

import java.util.List;

/**
 * 课程列表: duration is in minutes.
 */
public class ActionsPlanListInfo {

    private int code;
    private List<DataEntity> data;

    public int getCode() {
        return code;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * One course; its int getters return 0 and its string getters null for any field that was
     * never set.
     */
    public static class DataEntity {
        private int course_id;
        private String course_name;
        private String bg_img;
        private int duration;
        private int action_count;

        public int getCourse_id() {
            return course_id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public String getBg_img() {
            return bg_img;
        }

        public int getDuration() {
            return duration;
        }

        public int getAction_count() {
            return action_count;
        }
    }
}
