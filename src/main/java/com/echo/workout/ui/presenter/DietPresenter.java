/*
 * Drives the diet fragment: it loads the diet record for a given date, and signs, unsigns or skips
 * a single meal entry. Sign reports success or failure to the view and, on code 0, also broadcasts
 * a DietSignComplete event on the default EventBus. Unsign and skip instead patch the entry object
 * in place and ask the view to redraw just that item. Each request's subscription is added to the
 * shared composite.
 */
package com.echo.workout.ui.presenter;

import com.echo.workout.constant.MessageEvent;
import com.echo.workout.fragment.diet.DietFragment;
import com.echo.workout.model.BaseResultInfo;
import com.echo.workout.model.DailyDietInfo;

import de.greenrobot.event.EventBus;

import rx.Subscriber;

public class DietPresenter extends BasePresenter<DietFragment> {
	public void getDailyDietInfo(String date) {
		Subscriber s = new Subscriber<DailyDietInfo>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(DailyDietInfo dailyDietInfo) {
				getMvpView().showDailyDietInfo(dailyDietInfo);
			}
		};
		// Only a successful response reaches the view, as the parsed info for the requested date.
		mCompositeSubscription.add(mDataManager.getDailyDietInfo(date).subscribe(s));
	}

	public void sign(final String imagePath, final DailyDietInfo.DataEntity.InfosEntity infosEntity, boolean isRecommend) {
		// -1 is sent when the sign is not tied to a recommended food; the entry's recommended food
		// id is used only when isRecommend is true.
		int recommendId = -1;
		if (isRecommend) {
			recommendId = infosEntity.getRecommendFoodId();
		}
		// Only the entry's type identifies the meal here, and the third argument is fixed at 1 for
		// every diet sign call.
		mCompositeSubscription.add(mDataManager.sign(imagePath, infosEntity.getType(), 1, recommendId)
				.subscribe(new Subscriber<BaseResultInfo>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						getMvpView().onSignFail(e.getMessage());
					}

					@Override
					public void onNext(BaseResultInfo baseResultInfo) {
						// A response that arrives through onNext can still be a failure: only code
						// 0 counts as signed. In that case the view is told first and the
						// completion event is posted after it.
						if (baseResultInfo.getCode() == 0) {
							getMvpView().signSuccess();
							EventBus.getDefault().post(new MessageEvent.DietSignComplete());
						} else {
							getMvpView().onSignFail(baseResultInfo.getMsg());
						}
					}
				})
		);
	}

	public void unSign(final DailyDietInfo.DataEntity.InfosEntity infosEntity) {
		Subscriber s = new Subscriber<BaseResultInfo>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(BaseResultInfo baseResultInfo) {
				// Only code 0 counts; any other code shows the server message. The cancel event is
				// posted first, then the item is reset locally to status -1 with no image.
				if (baseResultInfo.getCode() != 0) {
					getMvpView().showErrorMsg(baseResultInfo.getMsg());
					return;
				}
				EventBus.getDefault().post(new MessageEvent.DietSignCancel());
				infosEntity.setImage_url(null);
				infosEntity.setStatus(DailyDietInfo.STATUS_UNSIGNED);
				getMvpView().updateDietItem(infosEntity);
			}
		};
		// Unsigning sends only the entry's type; the local entry is changed after the server
		// answers, not before.
		mCompositeSubscription.add(mDataManager.unSign(infosEntity.getType()).subscribe(s));
	}

	public void skip(final DailyDietInfo.DataEntity.InfosEntity infosEntity) {
		Subscriber s = new Subscriber<BaseResultInfo>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(BaseResultInfo baseResultInfo) {
				// On code 0 the item is updated locally to status 2 with no image, without fetching
				// the day again; any other code shows the server message.
				if (baseResultInfo.getCode() != 0) {
					getMvpView().showErrorMsg(baseResultInfo.getMsg());
					return;
				}
				infosEntity.setImage_url(null);
				infosEntity.setStatus(DailyDietInfo.STATUS_PASS);
				getMvpView().updateDietItem(infosEntity);
			}
		};
		mCompositeSubscription.add(mDataManager.skip(infosEntity.getType()).subscribe(s));
	}
}
