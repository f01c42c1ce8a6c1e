/*
 * Holds a training-feedback reply: a status code and one entry with an int intensity, the feedback
 * text and an image value. The class only exposes getters, and getData returns null when data was
 * never set.
 */
package com.echo.workout.model;

/**
 * 训练反馈: the saved intensity (1, 2 or 4), text and image of the last feedback.
 */
public class TrainFeedbackInfo {

    private int code;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private int training_intensity;
        private String workout_tweet;
        private String img;

        public int getTraining_intensity() {
            return training_intensity;
        }

        public String getWorkout_tweet() {
            return workout_tweet;
        }

        public String getImg() {
            return img;
        }
    }
}
