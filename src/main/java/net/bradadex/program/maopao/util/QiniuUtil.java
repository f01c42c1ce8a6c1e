/*
 * Uploads a local file to Qiniu storage and reports the resulting URL to a listener. upLoadFile
 * makes sure a static upload token is present, requesting it over HTTP from the app host when it
 * is empty, then hands off to uploadFile2Qiniu. That method builds an object key and calls
 * UploadManager. The token is shared by all uploads, and the completion handler clears it on
 * failure.
 */
package net.bradadex.program.maopao.util;

import android.text.TextUtils;
import android.util.Log;

import com.echo.plank.util.DateTimeUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import cz.msebera.android.httpclient.Header;

import net.bradadex.program.app.MyApp;
import net.bradadex.program.maopao.common.Global;
import net.bradadex.program.maopao.common.network.MyAsyncHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class QiniuUtil {

    private static final String TOKEN_URL = Global.HOST + "/api/token";
    private static final String QINIU_BASE_PATH = "http://cdn.example/";
    /**
     * Empty until a token request succeeds; set in the HTTP success callback and cleared by failed
     * uploads.
     */
    private static String token;


    /**
     * listener may be null. The token is fetched once and kept in a static field, so later uploads
     * reuse it until an upload fails, which drops it so that the next upload fetches a new one.
     */
    public static void upLoadFile(final String file, final boolean isPrivate, final UploadListener listener){

        if(TextUtils.isEmpty(token)){
            MyAsyncHttpClient.createClient(MyApp.getInstance()).get(TOKEN_URL, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if(listener != null){
                        listener.onFail(new Exception(throwable));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Only a 200 response stores the body as the token and starts the upload.
                    if(statusCode == 200){
                        token = responseString;
                        uploadFile2Qiniu(file, isPrivate, listener);
                    }
                }
            });
        }else {
            uploadFile2Qiniu(file, isPrivate, listener);
        }
    }


    private static void uploadFile2Qiniu(String filePath, boolean isPrivate, final UploadListener listener){
        UploadManager uploadManager = new UploadManager();
        // Private uploads get private_ plus the first ten characters of
        // DateTimeUtils.currentIso8601() and a trailing underscore; public uploads get no prefix.
        String keyPrefix = isPrivate ?
                "private_" + DateTimeUtils.currentIso8601().substring(0, 10) + "_":
                "";
        // The key is the prefix, then epoch milliseconds, then .jpg. Two uploads with the same
        // prefix in the same millisecond get the same key.
        String key = keyPrefix + System.currentTimeMillis() + ".jpg";
        uploadManager.put(filePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject jsonObject) {
                // A null response counts as failure and drops the token so it is requested again.
                if(jsonObject == null){
                    token = null;
                    if(listener != null){
                        listener.onFail(new Exception("jsonObject is null"));
                    }
                    return;
                }
                try {
                    String filePathName = QINIU_BASE_PATH + jsonObject.getString("key");
                    if(listener != null){
                        listener.onSuccess(filePathName);
                    }
                    Log.d("upload file ok", filePathName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    token = null;
                    if(listener != null){
                        listener.onFail(e);
                    }
                }
            }
        }, null);
    }


    public interface UploadListener{
        void onSuccess(String url);
        void onFail(Exception e);
    }
}
