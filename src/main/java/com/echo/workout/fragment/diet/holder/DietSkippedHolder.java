/*
 * Binds a skipped-meal row: the title shows the eat time, and the skipped label calls the
 * fragment's unSkip for this entry only when the selected date is today.
 */
package com.echo.workout.fragment.diet.holder;

import android.view.View;
import android.widget.TextView;

import com.echo.workout.R;
import com.echo.workout.fragment.diet.DietFragment;
import com.echo.workout.model.DailyDietInfo;

public class DietSkippedHolder extends DietBaseHolder {
    private TextView titleTextView;
    private TextView skippedTextView;

    public DietSkippedHolder(DietFragment fragment, View itemView) {
        super(fragment, itemView);

        titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
        skippedTextView = (TextView) itemView.findViewById(R.id.skippedTextView);
    }

    @Override
    public void update(DailyDietInfo.DataEntity.InfosEntity entity) {
        titleTextView.setText(entity.getEatTime());

        // 如果选择的日期是今天
        if (fragment.compareToToday == 0) {
            // 立即上传
            skippedTextView.setOnClickListener(v -> fragment.unSkip(entity));
        } else {
            // Clearing the listener matters for recycled rows. A row bound earlier for today would
            // otherwise still undo the skip while another day is shown.
            skippedTextView.setOnClickListener(null);
        }
    }
}
