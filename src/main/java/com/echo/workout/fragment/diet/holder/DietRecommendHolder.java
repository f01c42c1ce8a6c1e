/*
 * Binds a recommended-meal row with the eat time, food name, calorie text, a description picked by
 * meal type from the fragment, and the food image with the fragment's scale suffix. Tapping the
 * image opens the recommendation page. The skip and upload actions are shown and wired only when
 * the fragment's selected date is today.
 */
package com.echo.workout.fragment.diet.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echo.workout.R;
import com.echo.workout.fragment.diet.DietFragment;
import com.echo.workout.model.DailyDietInfo;
import com.echo.workout.utils.ImageLoaderProxyHelper;

public class DietRecommendHolder extends DietBaseHolder {

    TextView titleTimeTextView;
    ImageView recommendDietImageView;
    TextView foodNameTextView;
    TextView foodCalorieTextView;
    TextView descTextView;
    LinearLayout actionLinearLayout;
    LinearLayout skipLinearLayout;
    LinearLayout uploadLinearLayout;
    /**
     * Holds the same object as the base class's fragment field, under a second name.
     */
    private DietFragment dietFragment;

    public DietRecommendHolder(DietFragment fragment, View itemView) {
        super(fragment, itemView);
        dietFragment = fragment;
        titleTimeTextView = (TextView) itemView.findViewById(R.id.titleTextView);
        recommendDietImageView = (ImageView) itemView.findViewById(R.id.recommendDietImageView);
        foodNameTextView = (TextView) itemView.findViewById(R.id.foodNameTextView);
        foodCalorieTextView = (TextView) itemView.findViewById(R.id.foodCalorieTextView);
        descTextView = (TextView) itemView.findViewById(R.id.descTextView);
        actionLinearLayout = (LinearLayout) itemView.findViewById(R.id.actionLinearLayout);
        skipLinearLayout = (LinearLayout) itemView.findViewById(R.id.skipLinearLayout);
        uploadLinearLayout = (LinearLayout) itemView.findViewById(R.id.uploadLinearLayout);
    }

    @Override
    public void update(DailyDietInfo.DataEntity.InfosEntity entity) {
        // A null entry returns before anything is set, so the row keeps whatever a previous bind
        // left in it.
        if (entity == null) return;
        titleTimeTextView.setText(entity.getEatTime());
        foodNameTextView.setText(entity.getRecommendFoodName());

        foodCalorieTextView.setText("热量: " + entity.getReliang());

        // The meal type is 1-based: type 1 reads recommendTimes[0]. A type of 0, or one beyond the
        // array length, throws.
        descTextView.setText(dietFragment.recommendTimes[entity.getType() - 1]);

        // The fragment's scale-mode string is appended directly to the food URL before loading.
        ImageLoaderProxyHelper.display(fragment.getActivity(), entity.getRecommendFoodUrl() + dietFragment.largeImageScaleMode, recommendDietImageView);

        recommendDietImageView.setOnClickListener(view -> dietFragment.showRecommendFoodPage(entity));

        // 如果选择的日期是今天
        if (dietFragment.compareToToday == 0) {
            // The listeners are set again on each bind, replacing those from a recycled row. This
            // way skip and sign always receive the entry now shown.
            actionLinearLayout.setVisibility(View.VISIBLE);
            // 跳过按钮的点击事件
            skipLinearLayout.setOnClickListener(v -> dietFragment.skip(entity));

            // 点击上传按钮进行签到
            uploadLinearLayout.setOnClickListener(v -> dietFragment.sign(entity));
        } else {
            actionLinearLayout.setVisibility(View.GONE);
        }
    }
}
