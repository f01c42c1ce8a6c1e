/*
 * View callback that receives the current plan status to display.
 */
package com.echo.workout.ui.viewinterface;

import com.echo.common.ui.base.MvpView;
import com.echo.workout.model.PlanStatusInfo;

public interface TrainView extends MvpView {
    void showPlanStatus(PlanStatusInfo info);
}
