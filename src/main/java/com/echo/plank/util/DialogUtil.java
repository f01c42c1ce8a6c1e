/*
 * Builds an alert dialog with a title, a message, a confirm button and an optional cancel button,
 * then shows it at once. All of its buttons share one click listener.
 */
package com.echo.plank.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.echo.plank.R;

public class DialogUtil {

	public static void showAlert(Context context, String title, String msg, boolean cancelBtn,
			DialogInterface.OnClickListener listener){
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		
		String confirmText = context.getResources().getString(R.string.confirm);
		
		// Both buttons get the same listener, so it must read its which argument to tell
		// BUTTON_NEGATIVE from BUTTON_POSITIVE.
		if(cancelBtn){
			String cancelText = context.getResources().getString(R.string.cancel);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, listener);
		}
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmText, listener);
		
		dialog.setTitle(title);
		
		dialog.setMessage(msg);
		
		dialog.show();
	}
}
