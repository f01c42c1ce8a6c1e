/*
 * View callbacks for a training feedback screen: receive coach and feedback data, then learn
 * whether a submission succeeded or failed with a message.
 */
package com.echo.workout.ui.viewinterface;

import com.echo.common.ui.base.MvpView;
import com.echo.workout.model.MyCoachInfo;
import com.echo.workout.model.TrainFeedbackInfo;

public interface TrainFeedBackActivityView extends MvpView {
    void updateMyCoach(MyCoachInfo info);
    void updateTrainFeedback(TrainFeedbackInfo info);
    void submitSuccess();
    void submitFail(String msg);
}
