package net.bradadex.program.app;

import android.app.Application;

import com.echo.plank.helper.AudioHelper;
import com.echo.plank.rongCloud.UserInfoProvider;
import com.echo.workout.WorkoutKit;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import io.rong.imkit.RongIM;

import net.bradadex.program.maopao.model.AccountInfo;
import net.bradadex.program.maopao.model.UserObject;

public class MyApp extends Application {

    private static MyApp sInstance;

    /**
     * The signed-in user; an empty UserObject (id 0, global_key "") when nobody is signed in.
     */
    public static UserObject sUserObject;

    /**
     * The number of unread notifications, as the feed last fetched it.
     */
    public static int unreadCount;

    public static MyApp getInstance() {
        return sInstance;
    }

    /**
     * The debug switch of the settings: turns the network and image loader logs on or off.
     */
    public static void setDebugLogsEnabled(boolean enable) {
        AsyncHttpClient.log.setLoggingEnabled(enable);
        L.writeDebugLogs(enable);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sUserObject = AccountInfo.loadAccount(this);

        WorkoutKit.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AudioHelper.getInstance().init(this);
        RongIM.setUserInfoProvider(UserInfoProvider.getInstance(this));
    }
}
