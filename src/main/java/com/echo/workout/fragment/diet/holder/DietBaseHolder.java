/*
 * Abstract base for the diet list's meal-row holders. It keeps the owning fragment for callbacks
 * and shared state, and each subclass fills its views from one meal entry in update.
 */
package com.echo.workout.fragment.diet.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.echo.workout.fragment.diet.DietFragment;
import com.echo.workout.model.DailyDietInfo;

public abstract class DietBaseHolder extends RecyclerView.ViewHolder {
    public DailyDietInfo.DataEntity.InfosEntity entity;
    DietFragment fragment;

    public DietBaseHolder(DietFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
    }

    public abstract void update(DailyDietInfo.DataEntity.InfosEntity entity);
}
