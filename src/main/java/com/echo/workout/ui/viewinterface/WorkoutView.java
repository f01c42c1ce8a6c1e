/*
 * View callbacks for a workout screen: show workout data or an error, report course resource and
 * action video download results and the plan choice result, and show toast messages.
 */
package com.echo.workout.ui.viewinterface;

import com.echo.common.ui.base.MvpView;
import com.echo.workout.model.BaseResultInfo;
import com.echo.workout.model.WorkoutInfo;

public interface WorkoutView extends MvpView {
    void showWorkout(WorkoutInfo info);
    void showError(Throwable e);
    void onDownloadCourseResourcesResult(boolean success);
    void showChoosePlanResult(BaseResultInfo info);
    void onDownloadActionVideoSuccess();
    void onDownloadActionVideoFail(String msg);
    void toast(String msg);
}
