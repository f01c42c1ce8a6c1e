/*
 * Marker view interface for a web view fragment; it adds nothing to MvpView.
 */
package com.echo.workout.ui.viewinterface;

import com.echo.common.ui.base.MvpView;

public interface WebViewFragmentView extends MvpView {
}
