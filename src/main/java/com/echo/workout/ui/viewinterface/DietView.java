/*
 * View callbacks for a diet screen: show a day's diet, update a single item, show an error
 * message, and report whether signing succeeded or failed.
 */
package com.echo.workout.ui.viewinterface;

import com.echo.common.ui.base.MvpView;
import com.echo.workout.model.DailyDietInfo;

public interface DietView extends MvpView {
    void showDailyDietInfo(DailyDietInfo dietInfo);
    void updateDietItem(DailyDietInfo.DataEntity.InfosEntity infosEntity);
    void showErrorMsg(String msg);
    void signSuccess();
    void onSignFail(String msg);

}
