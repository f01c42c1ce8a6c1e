/*
 * Meal-row holder that binds nothing: update ignores the entry, so the row keeps the layout it was
 * inflated with.
 */
package com.echo.workout.fragment.diet.holder;

import android.view.View;

import com.echo.workout.fragment.diet.DietFragment;
import com.echo.workout.model.DailyDietInfo;

public class DietExplainHolder extends DietBaseHolder {

    public DietExplainHolder(DietFragment fragment, View itemView) {
        super(fragment, itemView);
    }

    @Override
    public void update(DailyDietInfo.DataEntity.InfosEntity entity) {
    }
}
