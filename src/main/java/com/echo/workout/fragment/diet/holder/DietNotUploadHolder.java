/*
 * Meal-row holder that shows only the entry's eat-time text, in a title view found once in the
 * constructor.
 */
package com.echo.workout.fragment.diet.holder;

import android.view.View;
import android.widget.TextView;

import com.echo.workout.R;
import com.echo.workout.fragment.diet.DietFragment;
import com.echo.workout.model.DailyDietInfo;

public class DietNotUploadHolder extends DietBaseHolder {
    private TextView titleTextView;

    public DietNotUploadHolder(DietFragment fragment, View itemView) {
        super(fragment, itemView);

        titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
    }

    @Override
    public void update(DailyDietInfo.DataEntity.InfosEntity entity) {
        // There is no null check here, so the caller must pass a non-null entry.
        titleTextView.setText(entity.getEatTime());
    }
}
