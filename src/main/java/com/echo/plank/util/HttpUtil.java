/*
 * Wraps an asynchronous HTTP client for GET, form POST and file download, and reports each result
 * through the HttpResponseListener callbacks. Every request method obtains its client from
 * MyAsyncHttpClient.createClient. Text responses go through MyTextHttpResponseHandler, which hands
 * back the raw body when the requested class is String and otherwise parses it as JSON with Gson
 * into that class. Downloads write the body to a given path and delete the file on failure.
 */
package com.echo.plank.util;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Map;

import net.bradadex.program.maopao.common.network.MyAsyncHttpClient;

public class HttpUtil {

    public static void submitChallengeRecord(Context context, long time, long count, Class cls) {
        AsyncHttpClient client = MyAsyncHttpClient.createClient(context);

        client.post(null, null , new TextHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

            }
        });
    }

    /**
     * Returns whatever MyAsyncHttpClient.createClient builds, the same factory the request methods
     * here call.
     */
    public static AsyncHttpClient getClient(Context context){
       return MyAsyncHttpClient.createClient(context);
    }

    public static void get(Context context, String url, Class cls, HttpResponseListener listener) {
        AsyncHttpClient client = MyAsyncHttpClient.createClient(context);

        // Passing the context to get ties the request to it, so the client can cancel requests by
        // that context.
        client.get(context, url, new MyTextHttpResponseHandler(cls, listener));
    }

    public static void post(Context context, String url, Map<String, String> params, Class cls, HttpResponseListener listener) {

     AsyncHttpClient client = MyAsyncHttpClient.createClient(context);
        // Each map entry is sent as a form field.
        RequestParams requestParams = new RequestParams(params);
        client.post(context, url, requestParams, new MyTextHttpResponseHandler(cls, listener));
    }

    public static void download(Context context, String url, String filePath, final HttpResponseListener<File> listener) {
        AsyncHttpClient client = MyAsyncHttpClient.createClient(context);
        // FileAsyncHttpResponseHandler streams the response body into the file at filePath.
        client.get(url, new FileAsyncHttpResponseHandler(new File(filePath)) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Deleting the target on failure keeps a partial download from sitting at filePath
                // as if it were complete.
                if (file != null) {
                    file.delete();
                }
                if (listener != null) {
                    listener.onFail();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File localFile) {
                if (listener != null) {
                    listener.onSuccess(localFile);
                }
            }
        });
    }


    /**
     * T is String for raw text, the Gson-parsed class for JSON, or File for downloads.
     */
    public interface HttpResponseListener<T> {
        void onSuccess(T t);

        void onFail();
    }

    /**
     * Holds a raw listener and class, so the parsed object reaches onSuccess unchecked; the caller
     * must pass a listener whose type argument matches cls.
     */
    private static class MyTextHttpResponseHandler extends TextHttpResponseHandler {

        private HttpResponseListener listener;

        private Class classOf;

        public MyTextHttpResponseHandler(Class cls, HttpResponseListener l) {
            classOf = cls;
            listener = l;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (listener != null) {
                listener.onFail();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (listener != null) {
                // Identity comparison with String.class skips parsing; every other class goes
                // through Gson.
                if (classOf == String.class) {
                    listener.onSuccess(responseString);
                    return;
                }

                try {
                    Gson gson = new Gson();
                    // For cls = SomeType.class and a body of {"name":"a"}, the listener receives a
                    // SomeType whose name field is "a". An empty body makes Gson return null,
                    // which arrives at onSuccess as null, not at onFail.
                    Object object = gson.fromJson(responseString, classOf);
                    listener.onSuccess(object);
                } catch (Exception e) {
                    listener.onFail();
                }
            }
        }
    }
}
