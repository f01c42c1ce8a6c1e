/*
 * Serves a WorkoutView: it loads workout data (by course and uid, or by day and uid), chooses a
 * plan, and downloads workout media into the video cache directory on external storage.
 * isWorkoutMediaDownloadFinished checks the workout's background music and action media on local
 * storage without making any request. Results and errors go to the attached view, and every
 * subscription is added to the shared composite.
 */
package com.echo.workout.ui.presenter;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.echo.workout.config.Config;
import com.echo.workout.model.BaseResultInfo;
import com.echo.workout.model.WorkoutInfo;
import com.echo.workout.ui.viewinterface.WorkoutView;
import com.echo.workout.utils.MediaFileUtil;

import java.io.File;
import java.util.List;

import rx.Subscriber;

public class WorkoutPresenter extends BasePresenter<WorkoutView>{
	private static final String TAG = "workoutPresenter";

	public void getMajiaxianWorkoutInfo(int courseId, String uid) {
		Subscriber<WorkoutInfo> s = new Subscriber<WorkoutInfo>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				getMvpView().showError(e);
			}

			@Override
			public void onNext(WorkoutInfo workoutInfo) {
				getMvpView().showWorkout(workoutInfo);
			}
		};

		mCompositeSubscription.add(mDataManager.getMajiaxianWorkoutInfo(courseId, uid).subscribe(s));
	}

	public void choosePlan(int planId) {
		Subscriber s = new Subscriber<BaseResultInfo>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				// A failed request reaches the view as a null result, so showChoosePlanResult has
				// to accept null.
				getMvpView().showChoosePlanResult(null);
			}

			@Override
			public void onNext(BaseResultInfo baseResultInfo) {
				getMvpView().showChoosePlanResult(baseResultInfo);
			}
		};

		mCompositeSubscription.add(mDataManager.choosePlan(planId).subscribe(s));
	}

	/**
	 * 下载课程相关媒体素材
	 */
	public void downloadWorkoutResource(Context context, final WorkoutInfo workoutInfo) {
		// Only the cache directory is passed here; the data manager gets the whole WorkoutInfo and
		// works out the files itself.
		String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + Config.VIDEO_CACHE_DIR;
		mCompositeSubscription.add(mDataManager.downloadWorkoutMediaResource(workoutInfo, cachePath).subscribe(new Subscriber<File>() {
			@Override
			public void onCompleted() {
				// Success is reported only when the whole stream completes; the individual files
				// emitted through onNext are not reported.
				getMvpView().onDownloadCourseResourcesResult(true);
			}

			@Override
			public void onError(Throwable e) {
				// On failure the view gets both a false result and the error itself.
				getMvpView().onDownloadCourseResourcesResult(false);
				getMvpView().showError(e);
			}

			@Override
			public void onNext(File file) {

			}
		}));
	}

	public void downloadWorkoutAction(Context context, final WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity action) {
		String url = action.getVideo_url();
		// The name is everything after the last slash, e.g. "a/b/c.mp4" gives "c.mp4", and it is
		// appended directly to the cache directory string.
		String name = url.substring(url.lastIndexOf("/") + 1, url.length());

		String out = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + Config.VIDEO_CACHE_DIR;

		mCompositeSubscription.add(mDataManager.download(action.getVideo_url(), out + name, action.getHash_code())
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
						// Success is reported without saying which action finished, so the view
						// cannot tell downloads apart from this call.
						getMvpView().onDownloadActionVideoSuccess();
					}
				})
		);
	}

	/**
	 * Returns true for a null workout or when no media file is missing; the first missing file
	 * ends the scan with false.
	 */
	public boolean isWorkoutMediaDownloadFinished(Context context, WorkoutInfo workoutInfo) {
		if (workoutInfo == null) {
			return true;
		}

		// Every background music entry has to exist locally; a null music list skips this check.
		if (workoutInfo.getData().getBg_music() != null) {
			for (String music : workoutInfo.getData().getBg_music()) {
				if (!MediaFileUtil.exists(context, music)) {
					return false;
				}
			}
		}

		List<WorkoutInfo.DataEntity.ActionsEntity> list = workoutInfo.getData().getActions();
		
		// With no action list, only the music check applies.
		if(list==null)
			return true;

		List<WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity> courseActionsEntityList;

		for (WorkoutInfo.DataEntity.ActionsEntity actionsEntity : list) {
			courseActionsEntityList = actionsEntity.getCourseActions();
			if (courseActionsEntityList == null)
				continue;
			for (WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity courseActionsEntity : courseActionsEntityList) {
				// Both the video and the bpm entry of each course action have to exist, and groups
				// with a null course action list are skipped. For example, two actions whose
				// videos both exist but with one bpm file missing return false.
				if (!MediaFileUtil.exists(context, courseActionsEntity.getVideo_url())
						|| !MediaFileUtil.exists(context, courseActionsEntity.getBpm()))
					return false;
			}
		}

		return true;
	}

	public void getWorkoutInfo(final String day, String uid) {
		mCompositeSubscription.add(mDataManager.getWorkoutInfo(day, uid).subscribe(new Subscriber<WorkoutInfo>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				// Errors are logged with the requested day and shown by the view.
				Log.e(TAG, "getWorkoutInfo: day " + day + " " + e.getMessage());
				getMvpView().showError(e);
			}

			@Override
			public void onNext(WorkoutInfo workoutInfo) {
				getMvpView().showWorkout(workoutInfo);
			}
		}));
	}
}
