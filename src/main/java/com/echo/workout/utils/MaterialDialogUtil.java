package com.echo.workout.utils;

import android.content.Context;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.echo.workout.R;

/**
 * Confirm dialogs with OK and cancel buttons, and a progress dialog.
 */
public class MaterialDialogUtil {

    /**
     * An empty title shows no title.
     */
    public static MaterialDialog showDialog(Context context, String title, String content, MaterialDialog.ButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .content(content)
                .positiveText(android.R.string.ok)
                .negativeText(R.string.cancel)
                .callback(callback);
        if (!TextUtils.isEmpty(title)) {
            builder.title(title);
        }
        return builder.show();
    }

    /**
     * The callback runs on OK.
     */
    public static MaterialDialog showDialog(Context context, int title, int content, MaterialDialog.SingleButtonCallback onPositive) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(android.R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(onPositive)
                .show();
    }

    /**
     * A spinner with the given text, which the user cannot cancel; the caller dismisses it.
     */
    public static MaterialDialog showProgressDialog(Context context, String content) {
        return new MaterialDialog.Builder(context)
                .progress(true, 0)
                .content(content)
                .cancelable(false)
                .show();
    }
}
