/*
 * Singleton access point for REST calls, the memory and file caches, media downloads and image
 * upload. init must run before anything else: it builds the API service and both caches, and
 * stores the Context that uploadImage later hands to UpLoadImageHelper. Most public methods
 * forward a single apiRestfulService call and compose RxUtil.applyIOToMainThreadSchedulers onto
 * it. downloadWorkoutMediaResource fans out into download(url, path, eTag), which streams each
 * file through OkHttp and verifies its Etag hash. The public sign first uploads an optional image,
 * then sends the sign request with the returned URL added to its parameters.
 */
package com.echo.workout.data;

import android.content.Context;
import android.text.TextUtils;

import com.echo.common.util.RxUtil;
import com.echo.workout.data.local.FileCacheHelper;
import com.echo.workout.data.local.MemoryCacheHelper;
import com.echo.workout.data.remote.APIRestfulService;
import com.echo.workout.data.remote.OkHttpHelper;
import com.echo.workout.listener.OnResonseListener;
import com.echo.workout.model.ActionsPlanListInfo;
import com.echo.workout.model.BaseResultInfo;
import com.echo.workout.model.DailyDietInfo;
import com.echo.workout.model.DailyDietNavInfo;
import com.echo.workout.model.MyCoachInfo;
import com.echo.workout.model.PlanNavInfo;
import com.echo.workout.model.QiniuInfo;
import com.echo.workout.model.StarPlanListInfo;
import com.echo.workout.model.TrainFeedbackInfo;
import com.echo.workout.model.WorkoutInfo;
import com.echo.workout.third.UpLoadImageHelper;
import com.qiniu.android.utils.Etag;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import rx.Observable;
import rx.Subscriber;

public class DataManager {

    /**
     * Replaced by both init and resetRestService. Each API method reads this field when it is
     * called, so observables built before a reset keep using the previous instance.
     */
    private APIRestfulService apiRestfulService;
    private MemoryCacheHelper memoryCacheHelper;
    private FileCacheHelper fileCacheHelper;
    /**
     * Created lazily by getInstance; the private constructor leaves getInstance as the only way to
     * obtain an instance.
     */
    private static DataManager dataManager;
    /**
     * Set only by init and read only by uploadImage, so an image sign before init passes a null
     * Context on.
     */
    private Context context;

    /**
     * synchronized so that two threads making the first call cannot build two instances. The
     * returned object still has null fields until init is called on it.
     */
    public static synchronized DataManager getInstance() {
        if (dataManager == null) {
            dataManager = new DataManager();
        }
        return dataManager;
    }

    private DataManager() {
    }

    /**
     * Both helpers are null until init, so calling this earlier throws. The file cache is cleared
     * through clearAsync, while the memory cache is cleared directly.
     */
    public void clear() {
        fileCacheHelper.clearAsync();
        memoryCacheHelper.clear();
    }

    /**
     * Rebuilds only the REST service from the Creator; the caches and the stored context stay as
     * they are.
     */
    public void resetRestService() {
        apiRestfulService = APIRestfulService.Creator.newAPIRestfulService();
    }

    /**
     * Calling init again replaces all three helpers. fileCacheMaxCount goes to
     * FileCacheHelper.init, and memoryCacheEnabled goes to MemoryCacheHelper.getInstance.
     */
    public void init(Context context, int fileCacheMaxCount, boolean memoryCacheEnabled) {
        apiRestfulService = APIRestfulService.Creator.newAPIRestfulService();
        memoryCacheHelper = MemoryCacheHelper.getInstance(memoryCacheEnabled);
        fileCacheHelper = FileCacheHelper.getInstance().init(context, fileCacheMaxCount);
        this.context = context;
    }

    private Object test() {
        return null;
    }

    /**
     * A negative id selects the general plan navigation, while zero or above selects the star-plan
     * endpoint. For example, -1 calls getPlanNavInfo() and 3 calls getStarPlanNavInfo(3).
     */
    public Observable<PlanNavInfo> getPlanNavInfo(int starPlanId) {
        if (starPlanId < 0) {
            return apiRestfulService.getPlanNavInfo().compose(RxUtil.applyIOToMainThreadSchedulers());
        } else {
            return apiRestfulService.getStarPlanNavInfo(starPlanId).compose(RxUtil.applyIOToMainThreadSchedulers());
        }
    }

    public Observable<StarPlanListInfo> getStarPlanListInfo() {
        return apiRestfulService.getStarPlanList().compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    public Observable<WorkoutInfo> getWorkoutInfo(String day, String uid) {
        return apiRestfulService.getWorkoutInfo(day, uid).compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    public Observable<WorkoutInfo> getMajiaxianWorkoutInfo(int courseId, String uid) {
        return apiRestfulService.getMajiaxianWorkoutInfo(courseId, uid).compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    public Observable<BaseResultInfo> choosePlan(int planId) {
        return apiRestfulService.choosePlan(planId).compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    public Observable<ActionsPlanListInfo> getMajiaxianPlanList() {
        return apiRestfulService.getMajiaxianPlanList().compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    public Observable<DailyDietNavInfo> getDailyDietNavInfo() {
        return apiRestfulService.getDailyDietNavInfo().compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    public Observable<DailyDietInfo> getDailyDietInfo(String date) {
        return apiRestfulService.getDailyDietInfo(date).compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    /**
     * Raw sign request taking ready-made params; only the public sign overload calls it, sometimes
     * after an image upload.
     */
    private Observable<BaseResultInfo> sign(Map<String, String> params) {
        return apiRestfulService.sign(params).compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    public Observable<BaseResultInfo> unSign(int type) {
        return apiRestfulService.unsign(type).compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    public Observable<BaseResultInfo> skip(int type) {
        return apiRestfulService.skip(type).compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    public Observable<MyCoachInfo> getMyCoachInfo() {
        return apiRestfulService.getMyCoachInfo().compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    public Observable<BaseResultInfo> submitRecord(Map<String, String> params) {
        return apiRestfulService.submitRecord(params).compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    public Observable<BaseResultInfo> workoutDone(Map<String, String> params) {
        return apiRestfulService.workoutDone(params).compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    public Observable<BaseResultInfo> majiaxianWorkoutDone(Map<String, String> params) {
        return apiRestfulService.majiaxianWorkoutDone(params).compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    public Observable<BaseResultInfo> submitFeedback(String uid, int trainingIntensity, int finishedHeart, int warmHeart, String workoutTweet) {
        return apiRestfulService.submitFeedback(uid, trainingIntensity, finishedHeart, warmHeart, workoutTweet).compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    public Observable<TrainFeedbackInfo> getTrainFeedbackInfo() {
        return apiRestfulService.getTrainFeedbackInfo().compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    /**
     * When workoutInfo is null, its code is not 0, or it lists no resources, this emits a single
     * null item rather than an error. Subscribers therefore have to handle a null File.
     */
    public Observable<File> downloadWorkoutMediaResource(WorkoutInfo workoutInfo, String base) {
        if (workoutInfo == null || workoutInfo.getCode() != 0) {
            return Observable.just(null);
        }
        List<WorkoutInfo.ResourceInfo> resourceInfos = WorkoutInfo.getResourceUrls(workoutInfo);
        if (resourceInfos == null || resourceInfos.size() == 0) {
            return Observable.just(null);
        }

        // Each resource becomes one download. flatMap runs at most 5 at a time, and
        // onBackpressureDrop discards files a slow subscriber cannot accept. An error from any
        // single download ends the whole stream.
        return Observable.from(resourceInfos)
                .flatMap(resourceInfo -> {
                    String urlStr = resourceInfo.getUrl();
                    String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1, urlStr.length());
                    String path = base + File.separator + fileName;
                    return download(urlStr, path, resourceInfo.getHash());
                }, 5)
                .onBackpressureDrop()
                .compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    /**
     * If a file already exists at path, it is returned at once with no hash check; every other
     * case goes to the network.
     */
    public Observable<File> download(String url, String path, String eTag) {
        final File file = new File(path);
        if (file.exists()) {
            return Observable.just(file);
        }

        // The request runs at subscription time, so each new subscriber starts its own download
        // into the same file.
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                Request request = null;
                try {
                    request = new Request.Builder().url(url).build();
                    // try-with-resources closes the sink and the response before the hash is
                    // computed. A non-success status is thrown as an IOException so that it takes
                    // the same cleanup path as network failures.
                    try (Response response = OkHttpHelper.getQiNiuHttpClient().newCall(request).execute()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                            sink.writeAll(response.body().source());
                        }
                    }

                    if (!subscriber.isUnsubscribed()) {
                        // A null or empty eTag skips verification. Otherwise the hash from
                        // Etag.file must equal eTag exactly; on a mismatch the file is deleted and
                        // an error is emitted instead of the file.
                        if (!TextUtils.isEmpty(eTag) && !Etag.file(file).equals(eTag)) {
                            file.delete();
                            subscriber.onError(new Exception("eTag error " + eTag + (request != null ? request.toString() : "") + "\nhost: " + "" + "\nip: " + ""));
                        } else {
                            subscriber.onNext(file);
                            subscriber.onCompleted();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The partial file is removed so that the existence shortcut above does not
                    // later hand back a truncated download.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(new Exception(e.getMessage() + "\n" + (request != null ? request.toString() : "") + "\nhost: " + "" + "\nip: " + ""));
                    }
                }
            }
        }).compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    /**
     * Unlike the path variant, this one always fetches even when the file exists and performs no
     * hash check. It leaves the file in place on failure and emits true rather than the File.
     */
    public Observable<Boolean> download(String url, final File file) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Request request = null;
                try {
                    request = new Request.Builder().url(url).build();
                    try (Response response = OkHttpHelper.getQiNiuHttpClient().newCall(request).execute()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                            sink.writeAll(response.body().source());
                        }
                    }

                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(new Exception(e.getMessage() + "\n" + (request != null ? request.toString() : "") + "\nhost: " + "" + "\nip: " + ""));
                    }
                }
            }
        }).compose(RxUtil.applyIOToMainThreadSchedulers());

    }

    public Observable<QiniuInfo> getQiniuToken() {
        return apiRestfulService.getQiniuToken().compose(RxUtil.applyIOToMainThreadSchedulers());
    }

    /**
     * Wraps the callback-based UpLoadImageHelper in an Observable that emits the success object's
     * toString() as the image URL. This method applies no schedulers itself; its caller composes
     * them.
     */
    private Observable<String> uploadImage(String imagePath) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Blank input is rejected here with an error, so no upload is attempted for null,
                // empty or whitespace-only paths.
                if (imagePath == null || imagePath.trim().length() == 0) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(new Exception("imagePath is empty"));
                    }
                } else {
                    UpLoadImageHelper.getInstance(context).upload(imagePath, new OnResonseListener() {
                        @Override
                        public void success(Object o) {
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(o.toString());
                                subscriber.onCompleted();
                            }
                        }

                        @Override
                        public void error(String msg) {
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onError(new Exception("" + msg));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Here -1 marks sync or recommendFoodId as absent. With both set, type, sync and
     * recommendFoodId are sent. With sync equal to -1, type and sync=-1 are sent. With only
     * recommendFoodId equal to -1, type alone is sent: for example, (2, 1, -1) gives {type=2}.
     */
    public Observable<BaseResultInfo> sign(String imagePath, int type, int sync, int recommendFoodId) {
        final Map<String, String> params = new HashMap<>();
        if (sync != -1 && recommendFoodId != -1) {
            params.put("type", type + "");
            params.put("sync", sync + "");
            params.put("recommendFoodId", recommendFoodId + "");
        } else {
            if (sync == -1) {
                params.put("type", type + "");
                params.put("sync", sync + "");
            } else {
                params.put("type", type + "");
            }
        }

        // TextUtils.isEmpty treats null and "" as no image. A whitespace-only path still reaches
        // uploadImage and fails there with "imagePath is empty".
        if (TextUtils.isEmpty(imagePath)) {
            return sign(params).compose(RxUtil.applyIOToMainThreadSchedulers());
        } else {
            return uploadImage(imagePath)
                    .flatMap(imageUrl -> {
                        params.put("image_url", imageUrl);
                        return sign(params);
                    }).compose(RxUtil.applyIOToMainThreadSchedulers());
        }
    }
}
