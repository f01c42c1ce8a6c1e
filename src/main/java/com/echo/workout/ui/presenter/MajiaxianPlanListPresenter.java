/*
 * Loads the Majiaxian plan list once and passes it to the attached MajiaxianPlanListFragment; on
 * completion the subscriber removes itself from the shared composite subscription.
 */
package com.echo.workout.ui.presenter;

import com.echo.workout.fragment.workout.MajiaxianPlanListFragment;
import com.echo.workout.model.ActionsPlanListInfo;

import rx.Subscriber;

public class MajiaxianPlanListPresenter extends BasePresenter<MajiaxianPlanListFragment>{
	public void getMajiaxianPlanList() {
		mCompositeSubscription.add(mDataManager.getMajiaxianPlanList().subscribe(new Subscriber<ActionsPlanListInfo>() {
			@Override
			public void onCompleted() {
				mCompositeSubscription.remove(this);
			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(ActionsPlanListInfo actionsPlanListInfo) {
				getMvpView().showMajiaxianPlanList(actionsPlanListInfo);
			}
		}));
	}
}
