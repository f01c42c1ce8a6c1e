/*
 * Contract for presenters that bind to, and later release, an MvpView subtype.
 */
package com.echo.common.ui.base;

public interface Presenter<V extends MvpView> {

    void attachView(V mvpView);

    void detachView();
}
