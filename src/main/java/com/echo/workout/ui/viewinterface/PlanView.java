/*
 * View callback that receives plan navigation data to display.
 */
package com.echo.workout.ui.viewinterface;

import com.echo.common.ui.base.MvpView;
import com.echo.workout.model.PlanNavInfo;

public interface PlanView extends MvpView {
    void showPlanNav(PlanNavInfo info);

}
