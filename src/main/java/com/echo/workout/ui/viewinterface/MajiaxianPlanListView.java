/*
 * View callback that receives an ActionsPlanListInfo plan list to display.
 */
package com.echo.workout.ui.viewinterface;

import com.echo.common.ui.base.MvpView;
import com.echo.workout.model.ActionsPlanListInfo;

public interface MajiaxianPlanListView extends MvpView {
    void showMajiaxianPlanList(ActionsPlanListInfo info);
}
