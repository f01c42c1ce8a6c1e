package com.echo.workout.ui.presenter;

import android.text.TextUtils;

import com.echo.workout.activity.workout.train.TrainFeedbackActivity;
import com.echo.workout.model.BaseResultInfo;
import com.echo.workout.model.MyCoachInfo;
import com.echo.workout.model.TrainFeedbackInfo;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func2;

public class TrainFeedBackActivityPresenter extends BasePresenter<TrainFeedbackActivity>{
	public void getTrainFeedbackInfo() {
		mCompositeSubscription.add(mDataManager.getTrainFeedbackInfo().subscribe(new Subscriber<TrainFeedbackInfo>() {
			@Override
			public void onCompleted() {
				mCompositeSubscription.remove(this);
			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(TrainFeedbackInfo trainFeedbackInfo) {
				getMvpView().updateTrainFeedback(trainFeedbackInfo);
			}
		}));
	}

	public void getMyCoachInfo() {
		mCompositeSubscription.add(mDataManager.getMyCoachInfo().subscribe(new Subscriber<MyCoachInfo>() {
			@Override
			public void onCompleted() {
				mCompositeSubscription.remove(this);
			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(MyCoachInfo myCoachInfo) {
				getMvpView().updateMyCoach(myCoachInfo);
			}
		}));
	}


	public void submit(String uid, int intensity, int beforeHeartRate, int afterHeartRate, String content, final String imagePath) {
		// submitFeedback takes the heart rate after training before the one before it, the reverse
		// of this method's parameter order.
		Observable ob = mDataManager.submitFeedback(uid, intensity, afterHeartRate, beforeHeartRate, content);

		// The sign request is added only when imagePath is non-empty. zipWith waits for both
		// responses and emits a single combined result.
		if (!TextUtils.isEmpty(imagePath)) {
			ob = ob.zipWith(mDataManager.sign(imagePath, 0, 1, -1), new Func2<BaseResultInfo, BaseResultInfo, BaseResultInfo>() {
				@Override
				public BaseResultInfo call(BaseResultInfo baseResultInfo, BaseResultInfo baseResultInfo2) {
					// The combined result counts as success only when both codes are 0. Otherwise
					// it gets code -1 and the two messages joined with no separator, e.g. "a" and
					// "b" give "ab"; a missing response adds no message.
					if (baseResultInfo == null || baseResultInfo.getCode() != 0 ||
							baseResultInfo2 == null || baseResultInfo2.getCode() != 0) {
						BaseResultInfo resultInfo = new BaseResultInfo();
						resultInfo.setCode(-1);
						resultInfo.setMsg((baseResultInfo == null ? "" : baseResultInfo.getMsg()) + (baseResultInfo2 == null ? "" : baseResultInfo2.getMsg()));
						return resultInfo;
					}
					return baseResultInfo;
				}
			});
		}

		mCompositeSubscription.add(ob.subscribe(new Subscriber<BaseResultInfo>() {
			@Override
			public void onCompleted() {
				mCompositeSubscription.remove(this);
			}

			@Override
			public void onError(Throwable e) {
				// An error from either zipped request ends here.
				getMvpView().submitFail(e.getMessage());
			}

			@Override
			public void onNext(BaseResultInfo baseResultInfo) {
				// Code 0 means success, and any other code passes its message to submitFail.
				if (baseResultInfo.getCode() == 0) {
					getMvpView().submitSuccess();
				} else {
					getMvpView().submitFail(baseResultInfo.getMsg());
				}
			}
		}));
	}

	/**
	 * 取消打卡
	 */
	public void unSign(int type) {
		mCompositeSubscription.add(mDataManager.unSign(type).subscribe(new Subscriber<BaseResultInfo>() {
			@Override
			public void onCompleted() {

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
