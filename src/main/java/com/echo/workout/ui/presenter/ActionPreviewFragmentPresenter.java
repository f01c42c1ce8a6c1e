/*
 * Downloads one course action's video into the video cache directory on external storage. It
 * reports the outcome to the attached ActionPreviewFragment and, on success, passes the same
 * action back so the view knows which one finished.
 */
package com.echo.workout.ui.presenter;

import android.content.Context;
import android.os.Environment;

import com.echo.workout.config.Config;
import com.echo.workout.fragment.workout.ActionPreviewFragment;
import com.echo.workout.model.WorkoutInfo;

import java.io.File;

import rx.Subscriber;

public class ActionPreviewFragmentPresenter extends BasePresenter<ActionPreviewFragment>{
	public void downloadWorkoutAction(Context context, final WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity courseActionsEntity) {
		String url = courseActionsEntity.getVideo_url();
		// The file name is everything after the last slash, e.g. "a/b/c.mp4" gives "c.mp4"; with
		// no slash, lastIndexOf returns -1 and the whole URL is used.
		String name = url.substring(url.lastIndexOf("/") + 1, url.length());

		// The target path is this directory string followed directly by name, with no separator
		// inserted between them.
		String out = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + Config.VIDEO_CACHE_DIR;

		mCompositeSubscription.add(mDataManager.download(courseActionsEntity.getVideo_url(), out + name, courseActionsEntity.getHash_code())
				.subscribe(new Subscriber<File>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						getMvpView().onDownloadActionVideoFail(e.getMessage());
					}

					@Override
					public void onNext(File file) {
						getMvpView().onDownloadActionVideoSuccess(courseActionsEntity);
					}
				})
		);
	}
}
