/*
 * Loads the navigation data for one plan id and shows it in the attached PlanActivity; the
 * attachView and detachView overrides only delegate to the base class.
 */
package com.echo.workout.ui.presenter;

import com.echo.workout.activity.workout.PlanActivity;
import com.echo.workout.model.PlanNavInfo;

import rx.Subscriber;
import rx.Subscription;

public class PlanPresenter extends BasePresenter<PlanActivity>{
	@Override
	public void attachView(PlanActivity view) {
		super.attachView(view);
	}

	@Override
	public void detachView() {
		super.detachView();
	}

	public void getPlanNavInfo(int planid) {
		Subscription subscription = mDataManager.getPlanNavInfo(planid).subscribe(new Subscriber<PlanNavInfo>() {
			@Override
			public void onCompleted() {
				mCompositeSubscription.remove(this);
			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(PlanNavInfo planNavInfo) {
				getMvpView().showPlanNav(planNavInfo);
			}
		});

		// The returned subscription is tracked in the shared composite, and the subscriber removes
		// itself in onCompleted.
		mCompositeSubscription.add(subscription);
	}

}
