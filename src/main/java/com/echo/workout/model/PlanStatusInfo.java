/*
 * Response model for a user's current plan status. The data entry holds the plan's identity and
 * image, period and current day, running counts paired with their maximums, a duration, and an
 * optional alert block. All three classes are Serializable, so the whole nested graph can be
 * serialized together.
 */
package com.echo.workout.model;

import java.io.Serializable;

public class PlanStatusInfo implements Serializable {
    /**
     * code and msg form the response envelope; the status itself sits in data.
     */
    private int code;
    private DataEntity data;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Each count field is paired with a max field, for example record_count with max_amount and
     * food_count with max_food_count. Nothing here enforces that a count stays at or below its
     * maximum.
     */
    public static class DataEntity implements Serializable {
        /**
         * Stored as an int flag; this class does not limit it to 0 or 1.
         */
        private int has_plan;
        private int user_activity_id;
        private String plan_name;
        private String plan_img_url;
        /**
         * Counts and days are plain ints that default to 0 when never set.
         */
        private int period; //所属在第几期
        private int curr_day; //计划的当前一天
        private int record_count; //本期打卡数
        private int max_amount; //本期能够参与的次数
        private int food_count; //本期已领饮食计划数量
        private int max_food_count; //本期最多饮食计划数量
        private int workout_result_count; //运动反馈提交次数
        private int max_workout_result_count; //运动反馈最多可提交次数
        private int duration;
        /**
         * Null when no alert was set, so callers check it before use.
         */
        private AlertEntity alert;

        public int getUser_activity_id() {
            return user_activity_id;
        }

        public void setUser_activity_id(int user_activity_id) {
            this.user_activity_id = user_activity_id;
        }

        public int getPeriod() {
            return period;
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        public int getCurr_day() {
            return curr_day;
        }

        public void setCurr_day(int curr_day) {
            this.curr_day = curr_day;
        }

        public AlertEntity getAlert() {
            return alert;
        }

        public void setAlert(AlertEntity alert) {
            this.alert = alert;
        }

        public int getRecord_count() {
            return record_count;
        }

        public void setRecord_count(int record_count) {
            this.record_count = record_count;
        }

        public int getMax_amount() {
            return max_amount;
        }

        public void setMax_amount(int max_amount) {
            this.max_amount = max_amount;
        }

        public int getFood_count() {
            return food_count;
        }

        public void setFood_count(int food_count) {
            this.food_count = food_count;
        }

        public int getMax_food_count() {
            return max_food_count;
        }

        public void setMax_food_count(int max_food_count) {
            this.max_food_count = max_food_count;
        }

        public int getWorkout_result_count() {
            return workout_result_count;
        }

        public void setWorkout_result_count(int workout_result_count) {
            this.workout_result_count = workout_result_count;
        }

        public int getMax_workout_result_count() {
            return max_workout_result_count;
        }

        public void setMax_workout_result_count(int max_workout_result_count) {
            this.max_workout_result_count = max_workout_result_count;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getHas_plan() {
            return has_plan;
        }

        public void setHas_plan(int has_plan) {
            this.has_plan = has_plan;
        }

        public String getPlan_img_url() {
            return plan_img_url;
        }

        public void setPlan_img_url(String plan_img_url) {
            this.plan_img_url = plan_img_url;
        }

        /**
         * plan_name has a getter but no setter in this class.
         */
        public String getPlan_name() {
            return plan_name;
        }

        /**
         * Alert block shown with the plan status; Serializable so the outer object can serialize
         * it.
         */
        public static class AlertEntity implements Serializable {
            private int alert_id;
            private String color;
            private String content;
            /**
             * end, week_start_at and color are kept as strings and are not parsed here.
             */
            private String end;
            private String head;
            private String icon;
            /**
             * An int value, stored and returned as given.
             */
            private int new_diagnosis;
            private String target_url;
            private String week_start_at;

            public String getHead() {
                return head;
            }

            public void setHead(String head) {
                this.head = head;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getEnd() {
                return end;
            }

            public void setEnd(String end) {
                this.end = end;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public int getAlert_id() {
                return alert_id;
            }

            public void setAlert_id(int alert_id) {
                this.alert_id = alert_id;
            }

            public String getWeek_start_at() {
                return week_start_at;
            }

            public void setWeek_start_at(String week_start_at) {
                this.week_start_at = week_start_at;
            }

            public String getTarget_url() {
                return target_url;
            }

            public void setTarget_url(String target_url) {
                this.target_url = target_url;
            }

            public int getNew_diagnosis() {
                return new_diagnosis;
            }

            public void setNew_diagnosis(int new_diagnosis) {
                this.new_diagnosis = new_diagnosis;
            }
        }
    }
}
