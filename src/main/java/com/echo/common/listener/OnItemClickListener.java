/*
 * Callback contract reporting which view and which position the user clicked.
 */
package com.echo.common.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
