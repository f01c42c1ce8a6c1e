/*
 * View callbacks for an action preview screen, reporting whether downloading one action's video
 * succeeded or failed.
 */
package com.echo.workout.ui.viewinterface;

import com.echo.common.ui.base.MvpView;
import com.echo.workout.model.WorkoutInfo;

public interface ActionPreviewFragmentView extends MvpView {
    void onDownloadActionVideoSuccess(WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity entity);
    void onDownloadActionVideoFail(String msg);
}
