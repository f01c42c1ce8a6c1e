/*
 * Synchronises workout records with the server on the IntentService worker thread. startUpload and
 * startDownload check the login first, then start the service with a direction extra.
 * onHandleIntent then either uploads pending records for four record types or downloads records
 * for two tables, one request after another. Uploads mark the sent records as synced once the
 * server answers with code 0. Downloads insert the received records, set a sync preference flag
 * and post a RecordSynced event.
 */
package com.echo.plank.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.echo.plank.R;
import com.echo.plank.config.Config;
import com.echo.plank.event.EventMessage;
import com.echo.plank.model.SyncRecordList;
import com.echo.plank.util.Constant;
import com.echo.plank.util.DBHelper;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import de.greenrobot.event.EventBus;

import net.bradadex.program.app.MyApp;
import net.bradadex.program.maopao.common.network.MyAsyncHttpClient;
import net.bradadex.program.maopao.model.AccountInfo;

public class SyncIntentService extends IntentService {

    private DBHelper dbHelper;

    /**
     * Android creates services through this no-argument constructor; "sync" names the worker
     * thread.
     */
    public SyncIntentService() {
        super("sync");
    }

    public SyncIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set up in onCreate, which runs before any intent is handled.
        dbHelper = DBHelper.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing extra reads as 0; a value that matches neither direction does nothing.
        int syncDirection = intent.getIntExtra(Constant.SYNC_DIRECTION, 0);

        if (syncDirection == Constant.SYNC_DIRECTION_UPLOAD) {
            // Each type is queried and sent separately, so a type with nothing pending is skipped
            // without a request.
            uploadRecord("challenge");
            uploadRecord("train");
            uploadRecord("t_challenge");
            uploadRecord("t_train");
        } else if (syncDirection == Constant.SYNC_DIRECTION_DOWNLOAD) {

            // Downloads cover only the two t_ tables, and each response is stored under the train
            // or challenge record type.
            downloadRecord("t_train");
            downloadRecord("t_challenge");
        }

    }

    private void uploadRecord(String recordType) {

        final SyncRecordList pendingSyncRecordList = dbHelper.queryPendingSyncRecord(recordType);
        // A null, missing or empty record list sends nothing.
        if (pendingSyncRecordList == null || pendingSyncRecordList.getRecords() == null || pendingSyncRecordList.getRecords().size() == 0) {
            return;
        }

        final Gson gson = new Gson();
        // All pending records of the type go in one JSON body.
        String json = gson.toJson(pendingSyncRecordList);

        TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    SyncRecordList listInfo = gson.fromJson(responseString, SyncRecordList.class);
                    int code = listInfo.getCode();
                    if (code == 0) {
                        // The sent records are passed back for marking only on code 0; any other
                        // code, or a failed request, leaves them as they were for the next upload.
                        dbHelper.updateSyncedStatus(pendingSyncRecordList);
                    } else if (code == Constant.UN_LOGIN) {
                        Toast.makeText(MyApp.getInstance(), getString(R.string.login_to_sync), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // A reply that fails to parse, or parses to null, ends here with only a stack
                    // trace.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

        };
        // Callbacks run on the thread making the request instead of being posted to a Looper.
        textHttpResponseHandler.setUseSynchronousMode(true);

        MyAsyncHttpClient
                .createSyncHttpClient(this)
                .post(this, Config.UPLOAD_RECORD_URL, new StringEntity(json, ContentType.APPLICATION_JSON), "application/json", textHttpResponseHandler);
    }

    private void downloadRecord(final String table) {

        int limit = 60;
        // The table name and the limit of 60 fill the URL template in that order.
        String url = String.format(Config.DOWNLOAD_RECORD_URL, table, limit);
        TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Gson gson = new Gson();
                    SyncRecordList listInfo = gson.fromJson(responseString, SyncRecordList.class);

                    int code = listInfo.getCode();
                    if (code == 0) {
                        String recordType;
                        // Maps t_train to train, and any other table (here t_challenge) to
                        // challenge.
                        if (table.equals("t_train"))
                            recordType = "train";
                        else
                            recordType = "challenge";
                        dbHelper.insertSyncRecordList(recordType, listInfo);
                        // commit writes the flag before returning; it is set after any download
                        // answered with code 0.
                        PreferenceManager.getDefaultSharedPreferences(SyncIntentService.this)
                                .edit()
                                .putBoolean("sync", true)
                                .commit();
                    } else if (code == Constant.UN_LOGIN) {
                        Toast.makeText(MyApp.getInstance(), getString(R.string.login_to_sync), Toast.LENGTH_LONG).show();
                    }

                    // Posted for every parsed reply whatever its code, but not when parsing throws
                    // first.
                    EventBus.getDefault().post(new EventMessage.RecordSynced());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        };

        MyAsyncHttpClient
                .createSyncHttpClient(this)
                .get(this, url, textHttpResponseHandler);
    }

    public static void startUpload(Context context) {
        // When not logged in, only a toast is shown and the service is never started.
        if (!AccountInfo.isLogin(context)) {
            Toast.makeText(MyApp.getInstance(), context.getString(R.string.login_to_sync), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(context, SyncIntentService.class);
        intent.putExtra(Constant.SYNC_DIRECTION, Constant.SYNC_DIRECTION_UPLOAD);
        context.startService(intent);
    }

    public static void startDownload(Context context) {
        if (!AccountInfo.isLogin(context)) {
            Toast.makeText(MyApp.getInstance(), context.getString(R.string.login_to_sync), Toast.LENGTH_LONG).show();
            return;
        }

        final Intent intent = new Intent(context, SyncIntentService.class);
        intent.putExtra(Constant.SYNC_DIRECTION, Constant.SYNC_DIRECTION_DOWNLOAD);
        context.startService(intent);
    }
}
