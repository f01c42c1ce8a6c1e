/*
 * View callback that receives the daily diet navigation data to display.
 */
package com.echo.workout.ui.viewinterface;

import com.echo.common.ui.base.MvpView;
import com.echo.workout.model.DailyDietNavInfo;

public interface DietActivityView extends MvpView {
    void showDailyDietNavInfo(DailyDietNavInfo navInfo);
}
