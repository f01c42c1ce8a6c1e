/*
 * Reports a finished workout to the server, choosing the Majiaxian endpoint or the regular one by
 * isMajiaxian and sending the same params map to either one. Neither response is passed to the
 * view; each subscriber only removes itself from the composite once its request completes.
 */
package com.echo.workout.ui.presenter;

import com.echo.workout.activity.workout.train.TrainActivity;
import com.echo.workout.model.BaseResultInfo;

import java.util.Map;

import rx.Subscriber;

public class TrainActivityPresenter extends BasePresenter<TrainActivity>{
	public void workoutDone(boolean isMajiaxian, Map<String, String> params) {
		if (isMajiaxian) {
			mCompositeSubscription.add(mDataManager.majiaxianWorkoutDone(params).subscribe(new Subscriber<BaseResultInfo>() {
				@Override
				public void onCompleted() {
					mCompositeSubscription.remove(this);
				}

				@Override
				public void onError(Throwable e) {

				}

				@Override
				public void onNext(BaseResultInfo baseResultInfo) {

				}
			}));
		} else {
			mCompositeSubscription.add(mDataManager.workoutDone(params).subscribe(new Subscriber<BaseResultInfo>() {
				@Override
				public void onCompleted() {
					mCompositeSubscription.remove(this);
				}

				@Override
				public void onError(Throwable e) {

				}

				@Override
				public void onNext(BaseResultInfo baseResultInfo) {

				}
			}));
		}
	}
}
