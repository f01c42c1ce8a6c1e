/*
 * Copies plain text to the system clipboard, picking the clipboard API by platform level.
 */
package com.echo.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class ClipUtil {
    /**
     *
     * @param context
     * @param text 需要粘贴到剪贴板的内容
     * @param label 可随意填写
     */
    public static void clip(Context context, String label, String text){
        // Returns without touching the clipboard when context is null or text is null or empty.
        if(context == null || text == null || TextUtils.isEmpty(text))return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager mClipboardManager =(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // A null or empty label falls back to the text itself, e.g. label null and text "abc"
            // gives a clip labelled "abc".
            ClipData mClipData = ClipData.newPlainText(label == null || TextUtils.isEmpty(label) ? text:label, text);
            mClipboardManager.setPrimaryClip(mClipData);
        } else {
            android.text.ClipboardManager c = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            c.setText(text);
        }
    }
}
