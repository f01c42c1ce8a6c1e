/*
 * Response model for the plan catalog. The data entry holds one standalone plan in tuijian, and a
 * list of categories that each carry a name and their own list of plans. The same PlanEntity type
 * serves both the single entry and the category lists, so code that renders a plan can handle
 * either. Every class is Serializable, so the whole tree can be serialized in one pass.
 */
package com.echo.workout.model;

import java.io.Serializable;
import java.util.List;

public class StarPlanListInfo implements Serializable {

    private int code;
    private DataEntity data;
    private String msg;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataEntity getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static class DataEntity implements Serializable{

        /**
         * A single plan held apart from the category lists; null if it was never set.
         */
        private PlanEntity tuijian;

        /**
         * Each category holds its own plan list, so a plan with the same star_plan_id can appear
         * in several places.
         */
        private List<CategoryEntity> list;

        public void setTuijian(PlanEntity tuijian) {
            this.tuijian = tuijian;
        }

        public void setList(List<CategoryEntity> list) {
            this.list = list;
        }

        public PlanEntity getTuijian() {
            return tuijian;
        }

        public List<CategoryEntity> getList() {
            return list;
        }

        /**
         * Groups plans under a category name; both fields are null until set.
         */
        public static class CategoryEntity implements Serializable{
            private String category;

            private List<PlanEntity> list;

            public void setCategory(String category) {
                this.category = category;
            }

            public void setList(List<PlanEntity> list) {
                this.list = list;
            }

            public String getCategory() {
                return category;
            }

            public List<PlanEntity> getList() {
                return list;
            }

        }


        /**
         * Describes one plan. days, qixie and difficulty are strings, while amount and
         * star_plan_id are ints.
         */
        public static class PlanEntity implements Serializable{
            private String days;
            private int amount;
            private String qixie;
            private String desc;
            private String typeDesc;
            /**
             * The int id of this plan.
             */
            private int star_plan_id;
            private String difficulty;
            private String plan_name;
            private String plan_img_url;

            public String getDays() {
                return days;
            }

            public void setDays(String days) {
                this.days = days;
            }

            public int getAmount() {
                return amount;
            }

            public void setAmount(int amount) {
                this.amount = amount;
            }

            public String getQixie() {
                return qixie;
            }

            public void setQixie(String qixie) {
                this.qixie = qixie;
            }

            public String getDifficulty() {
                return difficulty;
            }

            public void setDifficulty(String difficulty) {
                this.difficulty = difficulty;
            }

            public String getTypeDesc() {
                return typeDesc;
            }

            public void setTypeDesc(String typeDesc) {
                this.typeDesc = typeDesc;
            }

            public void setStar_plan_id(int star_plan_id) {
                this.star_plan_id = star_plan_id;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setPlan_img_url(String plan_img_url) {
                this.plan_img_url = plan_img_url;
            }

            public void setPlan_name(String plan_name) {
                this.plan_name = plan_name;
            }

            public int getStar_plan_id() {
                return star_plan_id;
            }

            public String getDesc() {
                return desc;
            }

            public String getPlan_img_url() {
                return plan_img_url;
            }

            public String getPlan_name() {
                return plan_name;
            }
        }
    }
}
