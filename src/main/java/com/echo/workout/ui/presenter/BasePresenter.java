package com.echo.workout.ui.presenter;

import com.echo.common.ui.base.MvpView;
import com.echo.common.ui.base.Presenter;
import com.echo.workout.data.DataManager;

import rx.subscriptions.CompositeSubscription;

/**
 * Holds the view between attachView and detachView. Requests are added to
 * mCompositeSubscription, and detachView unsubscribes them so no reply reaches a gone view.
 */
public class BasePresenter<V extends MvpView> implements Presenter<V> {

    protected DataManager mDataManager = DataManager.getInstance();
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private V mMvpView;

    @Override
    public void attachView(V mvpView) {
        mMvpView = mvpView;
    }

    @Override
    public void detachView() {
        mMvpView = null;
        mCompositeSubscription.clear();
    }

    public V getMvpView() {
        return mMvpView;
    }
}
