/*
 * Fetches the daily diet navigation data once and hands it to the attached DietActivity for
 * display.
 */
package com.echo.workout.ui.presenter;

import com.echo.workout.activity.DietActivity;
import com.echo.workout.model.DailyDietNavInfo;

import rx.Subscriber;

public class DietActivityPresenter extends BasePresenter<DietActivity>{
	public void getDailyDietNavInfo() {
		mCompositeSubscription.add(mDataManager.getDailyDietNavInfo().subscribe(new Subscriber<DailyDietNavInfo>() {
			@Override
			public void onCompleted() {
				// When the stream completes, the subscriber takes itself out of the shared
				// composite subscription.
				mCompositeSubscription.remove(this);
			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(DailyDietNavInfo dailyDietNavInfo) {
				getMvpView().showDailyDietNavInfo(dailyDietNavInfo);
			}
		}));
	}
}
