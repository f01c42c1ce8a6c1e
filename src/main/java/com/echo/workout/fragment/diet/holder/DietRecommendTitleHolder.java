/*
 * Header row above the recommended meals. Unlike the meal holders, it takes the whole day's data
 * rather than one meal entry, and update shows that data's description in a single text view. The
 * fragment passed to the constructor is not kept.
 */
package com.echo.workout.fragment.diet.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.echo.workout.R;
import com.echo.workout.fragment.diet.DietFragment;
import com.echo.workout.model.DailyDietInfo;

public class DietRecommendTitleHolder extends RecyclerView.ViewHolder {
    private TextView coachRecommendTextView;

    public DietRecommendTitleHolder(DietFragment dietFragment, View itemView) {
        super(itemView);

        coachRecommendTextView = (TextView) itemView.findViewById(R.id.coachRecommendTextView);
    }

    public void update(DailyDietInfo.DataEntity data) {
        coachRecommendTextView.setText(data.getDesc());
    }

}
