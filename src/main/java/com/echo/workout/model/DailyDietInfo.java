/*
 * Response model with an integer code, a message and one data entry. The data entry holds a title,
 * a description, coach details and a list of meal entries, each with status, type, image and
 * recommended food fields. Every class implements Serializable, so the whole nested graph can be
 * serialized in one pass.
 */
package com.echo.workout.model;

import java.io.Serializable;
import java.util.List;

public class DailyDietInfo implements Serializable {
    /**
     * Status constants declared for diet entries; the values -1, 0 and 2 are defined, and nothing
     * here holds 1.
     */
    public static final int STATUS_UNSIGNED = -1;
    public static final int STATUS_SIGNED = 0;
    public static final int STATUS_PASS = 2;

    /**
     * code and msg form the response envelope; the payload sits in data.
     */
    private int code;
    private DailyDietInfo.DataEntity data;
    private String msg;

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DailyDietInfo.DataEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return this.code;
    }

    public DailyDietInfo.DataEntity getData() {
        return this.data;
    }

    public String getMsg() {
        return this.msg;
    }

    /**
     * Serializable as well, because serializing the outer object writes this nested object too and
     * would throw NotSerializableException otherwise.
     */
    public static class DataEntity implements Serializable {
        private String title;
        private String desc;
        private String coach_name;
        private String coach_head_url;
        /**
         * Null until set; the getter returns the stored list itself.
         */
        private List<DailyDietInfo.DataEntity.InfosEntity> infos;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setInfos(List<DailyDietInfo.DataEntity.InfosEntity> infos) {
            this.infos = infos;
        }

        public String getTitle() {
            return this.title;
        }

        public String getDesc() {
            return this.desc;
        }

        public String getCoach_name() {
            return this.coach_name;
        }

        public String getCoach_head_url() {
            return this.coach_head_url;
        }

        public List<DailyDietInfo.DataEntity.InfosEntity> getInfos() {
            return this.infos;
        }

        /**
         * One entry in the infos list, also Serializable for the same nested reason.
         */
        public static class InfosEntity implements Serializable {
            /**
             * Plain int; nothing here checks it against the STATUS_ constants.
             */
            private int status;
            private String image_url;
            private int type;
            private String recommendFoodUrl;
            private int recommendFoodId;
            private String recommendFoodName;
            /**
             * eatTime and reliang are stored as strings exactly as given, with no parsing.
             */
            private String eatTime;
            private String reliang;

            public String getEatTime() {
                return eatTime;
            }

            public void setEatTime(String eatTime) {
                this.eatTime = eatTime;
            }

            public String getReliang() {
                return reliang;
            }

            public void setReliang(String reliang) {
                this.reliang = reliang;
            }

            public String getRecommendFoodName() {
                return recommendFoodName;
            }

            public void setRecommendFoodName(String recommendFoodName) {
                this.recommendFoodName = recommendFoodName;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setRecommendFoodUrl(String recommendFoodUrl) {
                this.recommendFoodUrl = recommendFoodUrl;
            }

            public void setRecommendFoodId(int recommendFoodId) {
                this.recommendFoodId = recommendFoodId;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public int getStatus() {
                return this.status;
            }

            public String getRecommendFoodUrl() {
                return this.recommendFoodUrl;
            }

            public int getRecommendFoodId() {
                return this.recommendFoodId;
            }

            public int getType() {
                return this.type;
            }

            public String getImage_url() {
                return this.image_url;
            }
        }
    }
}
