/*
 * Mutable holder for a list of workout entries, each carrying names, a description, a preview
 * image, a file name and a download flag, all set and read through plain accessors.
 */
package com.echo.plank.model;

import java.util.List;

public class WorkoutListInfo {
    private List<WorkoutListEntity> workoutList;

    /**
     * Stores the list reference as given, so later changes to that list show through
     * getWorkoutList.
     */
    public void setWorkoutList(List<WorkoutListEntity> workoutList) {
        this.workoutList = workoutList;
    }

    /**
     * Returns null until setWorkoutList is called.
     */
    public List<WorkoutListEntity> getWorkoutList() {
        return workoutList;
    }

    /**
     * A non-static inner class, so each entity can only be created through an enclosing
     * WorkoutListInfo instance, for example outer.new WorkoutListEntity().
     */
    public class WorkoutListEntity {
        private String desc;
        private String previewImage;
        private String workoutFileName;
        private String name;
        /**
         * False until setNeedDownload is called.
         */
        private boolean needDownload;
        private String workoutName;

        public void setWorkoutName(String workoutName) {
            this.workoutName = workoutName;
        }

        public String getWorkoutName() {
            return workoutName;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setPreviewImage(String previewImage) {
            this.previewImage = previewImage;
        }

        public void setWorkoutFileName(String workoutFileName) {
            this.workoutFileName = workoutFileName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public String getPreviewImage() {
            return previewImage;
        }

        public String getWorkoutFileName() {
            return workoutFileName;
        }

        public String getName() {
            return name;
        }

        public boolean isNeedDownload() {
            return needDownload;
        }

        public void setNeedDownload(boolean needDownload) {
            this.needDownload = needDownload;
        }
    }
}
