/*
 * Header row for the coach's remark on the selected day. Its views are found once in the
 * constructor, and on each bind update writes the day data's coach name and description into two
 * text views.
 */
package com.echo.workout.fragment.diet.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.echo.workout.R;
import com.echo.workout.fragment.diet.DietFragment;
import com.echo.workout.model.DailyDietInfo;

public class DietRemarkTitleHolder extends RecyclerView.ViewHolder {
    private TextView coachNameTextView;
    private TextView coachRemarkTextView;
    private ImageView coachImageView;
    private DietFragment dietFragment;

    public DietRemarkTitleHolder(DietFragment dietFragment, View itemView) {
        super(itemView);
        this.dietFragment = dietFragment;
        coachNameTextView = (TextView) itemView.findViewById(R.id.coachNameTextView);
        coachRemarkTextView = (TextView) itemView.findViewById(R.id.coachRemarkTextView);
        coachImageView = (ImageView) itemView.findViewById(R.id.coachImageView);
    }

    public void update(DailyDietInfo.DataEntity data) {
        // data must not be null. A null coach name or description just leaves the matching
        // TextView empty.
        coachNameTextView.setText(data.getCoach_name());
        coachRemarkTextView.setText(data.getDesc());
    }

}
