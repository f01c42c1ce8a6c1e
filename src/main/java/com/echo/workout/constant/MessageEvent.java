/*
 * Empty nested marker classes: each class is itself the signal, because none carries fields or
 * data.
 */
package com.echo.workout.constant;

public class MessageEvent {
    /***
     * 不需要传递任何数据的可以采用static的class
     */
    public static class WorkoutDone {
    }

    public static class PaySuccess {
    }

    public static class ChoosePlanSuccess {
    }

    public static class DietSignComplete {
    }

    public static class DietSignCancel {
    }
}
