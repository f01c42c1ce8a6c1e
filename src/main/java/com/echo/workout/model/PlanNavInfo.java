/*
 * Response model for a list of plan days. Each day has a plan name, duration, a display day label
 * and a show type coded by the SHOW_TYPE_ constants. getShowTypeString turns a show type into its
 * label.
 */
package com.echo.workout.model;

import java.io.Serializable;
import java.util.List;

public class PlanNavInfo implements Serializable {
    /**
     * The show types run from -3 to 3.
     */
    public static final int SHOW_TYPE_NO_PLAN = -1;    //无计划
    public static final int SHOW_TYPE_FINISH = 0;    //完成
    public static final int SHOW_TYPE_REST = 1;    //休息
    public static final int SHOW_TYPE_LEAVE = 2;   //请假
    public static final int SHOW_TYPE_LADY_DAY = 3; //生理期
    public static final int SHOW_TYPE_NOT_START = -3;   //未开始
    public static final int SHOW_TYPE_NOT_FINISH = -2;   //未完成

    private int code;
    private String msg;
    /**
     * One entry per plan day; the list is null until set.
     */
    private List<DataEntity> data;

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * 根据计划日期状态的类型返回相应的值
     *
     * @param showType
     * @return
     */
    public static String getShowTypeString(int showType) {
        // Any value outside the seven constants, for example 4 or -4, matches no case and returns
        // null. For example, 2 matches SHOW_TYPE_LEAVE and returns its label.
        String showTypeString = null;
        switch (showType) {

            case SHOW_TYPE_NO_PLAN:
                showTypeString = "无计划";
                break;
            case SHOW_TYPE_FINISH:
                showTypeString = "完成";
                break;
            case SHOW_TYPE_REST:
                showTypeString = "休息";
                break;
            case SHOW_TYPE_LEAVE:
                showTypeString = "请假";
                break;
            case SHOW_TYPE_LADY_DAY:
                showTypeString = "生理期";
                break;
            case SHOW_TYPE_NOT_START:
                showTypeString = "未开始";
                break;
            case SHOW_TYPE_NOT_FINISH:
                showTypeString = "未完成";
                break;
        }
        return showTypeString;
    }

    /**
     * Serializable so it can travel inside the serializable outer object.
     */
    public static class DataEntity implements Serializable {
        private int uid;
        private String planName;
        private int duration;
        private String showDay;
        /**
         * Expected to hold one of the SHOW_TYPE_ values so that getShowTypeString can label it.
         */
        private int showType;
        private String day;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setPlanName(String planName) {
            this.planName = planName;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setShowDay(String showDay) {
            this.showDay = showDay;
        }

        public void setShowType(int showType) {
            this.showType = showType;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getPlanName() {
            return planName;
        }

        public int getDuration() {
            return duration;
        }

        public String getShowDay() {
            return showDay;
        }

        public int getShowType() {
            return showType;
        }

        public String getDay() {
            return day;
        }

        /**
         * True only when showDay contains that substring. It throws NullPointerException if
         * showDay was never set.
         */
        public boolean isToday() {
            return showDay.contains("今天") ? true : false;
        }
    }
}
