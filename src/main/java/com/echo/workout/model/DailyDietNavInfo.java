package com.echo.workout.model;

import java.util.List;

/**
 * 饮食导航: one entry per day tab, with its date (yyyy-MM-dd), two title lines and a status type.
 */
public class DailyDietNavInfo {

    private int code;
    private List<DataEntity> data;

    public int getCode() {
        return code;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String day;
        private String show1;
        private String desc;
        private int type;

        public String getDay() {
            return day;
        }

        public String getShow1() {
            return show1;
        }

        public String getDesc() {
            return desc;
        }

        public int getType() {
            return type;
        }
    }
}
