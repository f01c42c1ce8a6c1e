/*
 * Uncaught-exception handler keyed on the process name. When Utils.getCurProcessName returns the
 * package name, the crash goes to the handler that was the default at construction; any other
 * process is killed directly.
 */
package com.echo.workout.utils;

import android.content.Context;
import android.os.Process;

public class MjxUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHnandler;
    
    public MjxUncaughtExceptionHandler(Context context) {
        super();
        this.context = context;
        // The previous default is read here, so an instance must be constructed before it is
        // installed as the default handler; otherwise it would capture itself.
        this.defaultHnandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String processName = Utils.getCurProcessName(context);
        if(context.getPackageName().equals(processName)){
            defaultHnandler.uncaughtException(thread, ex);
        } else {
            // Killing the process bypasses the captured handler, so its crash handling never runs
            // in these processes.
            Process.killProcess(Process.myPid());
        }
    }

}
