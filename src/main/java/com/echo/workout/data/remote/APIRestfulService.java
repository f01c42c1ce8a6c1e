/*
 * Declares the remote HTTP endpoints as a Retrofit interface in which every method returns an
 * RxJava Observable of a parsed model. Creator builds the implementation. A Gson instance with a
 * fixed date pattern and null serialization feeds the converter, and the RxJava adapter turns
 * calls into Observables. The shared OkHttp client from OkHttpHelper adds cookies, caching, a
 * common query parameter and headers. GET methods send their arguments as query parameters, while
 * the FormUrlEncoded POST methods send them as form fields, often from a map the caller builds.
 */
package com.echo.workout.data.remote;

import com.echo.common.util.retrofit.GsonConverterFactoryEn;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface APIRestfulService {

    /**
     * Relative paths in the annotations resolve against this base, which Retrofit requires to end
     * with a slash.
     */
    String API_BASE_URL = "https://api.workout-app.example/";

    /**
     * 获取七牛上传凭证
     */
    @GET("qiniu/mjx")
    Observable<QiniuInfo> getQiniuToken();

    /**
     * 选择方案
     */
    @GET("starplan/use")
    Observable<BaseResultInfo> choosePlan(@Query("starplanid") int planid);

    /**
     * Description: 训练提交接口
     * @param uid 用户id
     * @param training_intensity 训练强度
     * @param finished_heart 训练后心率
     * @param warm_heart 运动前心率
     * @param workout_tweet
     *
     *
     */
    @GET("workoutresult")
    Observable<BaseResultInfo> submitFeedback(@Query("uid") String uid,
                                              @Query("training_intensity") int training_intensity,
                                              @Query("finished_heart") int finished_heart,
                                              @Query("warm_heart") int warm_heart,
                                              @Query(value = "workout_tweet", encoded = true) String workout_tweet
    );

    /**
     * Takes no arguments; the query parameter sent is from_source, which the shared client
     * appends, alongside any stored cookies.
     */
    @GET("workoutresult/info")
    Observable<TrainFeedbackInfo> getTrainFeedbackInfo();

    /**
     * 签到
     */
    @FormUrlEncoded
    @POST("planimage/sign")
    Observable<BaseResultInfo> sign(
            @FieldMap Map<String, String> fields
    );

    /**
     * 取消签到
     */
    @FormUrlEncoded
    @POST("planimage/unsign")
    Observable<BaseResultInfo> unsign(
            @Field("type") int type
    );

    /**
     * 跳过
     */
    @GET("planimage/skip")
    Observable<BaseResultInfo> skip(
            @Query("type") int type
    );



    /* ---------------------------------- */

    @GET("planimage/foodv3")
    Observable<DailyDietInfo> getDailyDietInfo(@Query("day") String day);

    /* ---------------方案夹相关的接口定义--------------- */

    @GET("coach/simple")
    Observable<MyCoachInfo> getMyCoachInfo();

    /**
     * Like every GET here, this passes through the client's Cache-Control rewrite, so while online
     * a cached response up to 60 seconds old may be returned.
     */
    @GET("starplan/listv3")
    Observable<StarPlanListInfo> getStarPlanList();

    /**
     * The query name is camel-case starPlanId here, while choosePlan sends starplanid; the server
     * receives them as different parameter names.
     */
    @GET("starplan/nav")
    Observable<PlanNavInfo> getStarPlanNavInfo(@Query("starPlanId") int sid);

    /**
     * day is sent as a plain string, so its format is whatever the caller builds.
     */
    @GET("workout/dayv4")
    Observable<WorkoutInfo> getWorkoutInfo(@Query("day") String day, @Query("uid") String uid);

    /**
     * Each map entry becomes one form field; FieldMap needs FormUrlEncoded, and Retrofit rejects
     * the call if the map holds a null key or value.
     */
    @FormUrlEncoded
    @POST("workout/done")
    Observable<BaseResultInfo> workoutDone(@FieldMap Map<String, String> fields);

    /* record 接口 */
    @FormUrlEncoded
    @POST("record")
    Observable<BaseResultInfo> submitRecord(@FieldMap Map<String, String> fields);

    /**
     * Takes no plan id, unlike getStarPlanNavInfo, though both parse into PlanNavInfo.
     */
    @GET("workout/plan/navv1")
    Observable<PlanNavInfo> getPlanNavInfo();

    /**
     * Parses into DailyDietNavInfo, separate from the per-day DailyDietInfo fetched by
     * getDailyDietInfo.
     */
    @GET("planimage/foodnavv1")
    Observable<DailyDietNavInfo> getDailyDietNavInfo();

    /* 课程相关 */

    @GET("course/detailv1")
    Observable<WorkoutInfo> getMajiaxianWorkoutInfo(@Query("course_id") int course_id, @Query("uid") String uid);

    /**
     * Parses into ActionsPlanListInfo rather than StarPlanListInfo, so the two lists use separate
     * models.
     */
    @GET("course/list")
    Observable<ActionsPlanListInfo> getMajiaxianPlanList();

    /**
     * Same form-map body as workoutDone, sent to the course path instead.
     */
    @FormUrlEncoded
    @POST("course/done")
    Observable<BaseResultInfo> majiaxianWorkoutDone(@FieldMap Map<String, String> fields);

    /**
     * A class nested in an interface is implicitly public and static, so callers reach the factory
     * as APIRestfulService.Creator.
     */
    class Creator {
        /**
         * Create retrofit instance.
         */
        public static APIRestfulService newAPIRestfulService() {
            // The pattern treats the trailing Z as a literal character, and serializeNulls makes
            // Gson write null fields explicitly instead of dropping them.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .serializeNulls()
                    .create();

            // The call adapter is what lets methods return Observable; every Retrofit built here
            // reuses the single cached OkHttp client.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(APIRestfulService.API_BASE_URL)
                    .addConverterFactory(GsonConverterFactoryEn.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(OkHttpHelper.getOkHttpClient())
                    .build();

            // Each call of newAPIRestfulService builds a new Retrofit and proxy, so callers
            // wanting one instance must keep the result.
            return retrofit.create(APIRestfulService.class);
        }
    }
}
