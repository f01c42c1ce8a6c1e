/*
 * Copies a non-empty string to the system clipboard. On Honeycomb and later it uses the labelled
 * clip-data API, and before that the older text-only clipboard.
 */
package com.echo.plank.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class ClipUtil {

    public static void clip(Context context, String label, String str) {
        // Null or empty text returns without touching the clipboard; TextUtils.isEmpty already
        // treats null as empty.
        if(context == null || str == null || TextUtils.isEmpty(str)){
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // A missing label falls back to the copied text, so copying "abc" with no label stores
            // label "abc".
            if(label == null || TextUtils.isEmpty(label)){
                label = str;
            }
            cmb.setPrimaryClip(ClipData.newPlainText(label, str));
        }else {
            // The pre-Honeycomb clipboard takes no label, so the label argument is ignored here.
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(str);
        }
    }
}
