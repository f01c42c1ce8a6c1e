/*
 * Uploads a local image to cloud storage through the upload SDK and reports the public address
 * back through OnResonseListener. A lazily created singleton holds the upload token: it is first
 * read from preferences, then refreshed by init(), which fetches a new token through DataManager
 * and saves it. upload uses whatever token is current when it is called, so a fresh token depends
 * on init having finished first.
 */
package com.echo.workout.third;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.echo.workout.WorkoutKit;
import com.echo.workout.constant.Constant;
import com.echo.workout.data.DataManager;
import com.echo.workout.listener.OnResonseListener;
import com.echo.workout.model.QiniuInfo;
import com.echo.workout.utils.DateUtil;
import com.echo.workout.utils.LogUtil;
import com.echo.workout.utils.PreferencesUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.UUID;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Description:
 * 文件上传帮助类
 */

public class UpLoadImageHelper {
	public final static String TAG = "Kestrel - UpLoadImageHelper";

	private UploadManager uploadManager;
	private static UpLoadImageHelper helper;
	private Context context;
	private String qiniuToken;
	private String qiniuBaseUrl;

	private UpLoadImageHelper(Context context) {
		this.context = context;
		this.qiniuToken = PreferencesUtils.getString(context, Constant.QINIU_TOKEN);
		this.qiniuBaseUrl = PreferencesUtils.getString(context, Constant.QINIU_BASE_URL);
	}

	/**
	 * The context passed on the first call is kept; contexts passed on later calls are ignored.
	 */
	public static UpLoadImageHelper getInstance(Context context) {
		if (helper == null) {
			helper = new UpLoadImageHelper(context);
		}
		return helper;
	}

	/**
	 * Fetch errors are ignored. A new token replaces the current one and is saved only when the
	 * response code is 0.
	 */
	public void init(){
		DataManager.getInstance().getQiniuToken().subscribe(new Subscriber<QiniuInfo>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(QiniuInfo qiniuInfo) {
				if(qiniuInfo != null && qiniuInfo.getCode() == 0) {
					qiniuToken = qiniuInfo.getData().getToken();
					qiniuBaseUrl = qiniuInfo.getData().getBase_url();
					PreferencesUtils.putString(context, Constant.QINIU_TOKEN, qiniuToken);
					PreferencesUtils.putString(context, Constant.QINIU_BASE_URL, qiniuBaseUrl);
				}
			}
		});
	}

	public void upload(final String filePath, final OnResonseListener listener) {
		LogUtil.i(TAG, " >>>>>> upload");
		// An empty path shows a toast and returns without notifying the listener.
		if (TextUtils.isEmpty(filePath)) {
			Toast.makeText(WorkoutKit.getInstance(), "filePath empty", Toast.LENGTH_LONG).show();
			return;
		}
		// 重用uploadManager。一般地，只需要创建一个uploadManager对象
		if (uploadManager == null) {
			uploadManager = new UploadManager();
		}
		String time = DateUtil.dateToString(System.currentTimeMillis(), "yyyyMMdd");
		// The storage key is the current date in yyyyMMdd, a fixed tag, a random UUID and a .png
		// extension. The UUID keeps same-day keys distinct, and the extension is .png whatever the
		// source file is.
		final String fileName = time + "-9206-" + UUID.randomUUID() + ".png";

		// The public address is a fixed prefix plus the key, built before the upload runs and
		// handed to the listener only on success.
		final String urlContent = "http://uploads.example/" + fileName;
		uploadManager.put(filePath, fileName, qiniuToken,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject res) {
						if (key != null) {
							LogUtil.i(TAG, " >>>>>> UpLoadImageHelper.upload - complete：key = " + key);
						}
						if (res != null) {
							LogUtil.i(TAG, " >>>>>> UpLoadImageHelper.upload - complete：response = " + res.toString());
						}
						if (info != null) {
							LogUtil.i(TAG, " >>>>>> UpLoadImageHelper.upload - complete：ResponseInfo = " + info.toString());
							// A successful response passes the URL to the listener, a failure
							// passes info.error, and a null info passes error(null).
							if (info.isOK()) {
								listener.success(urlContent);
							} else {
								listener.error(info.error);
							}
						} else {
							listener.error(null);
						}

					}
				}, null);
	}

}
