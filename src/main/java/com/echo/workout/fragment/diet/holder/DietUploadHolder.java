/*
 * Binds a meal row that already has an uploaded photo: the title, the photo, and, on today's date,
 * delete and replace actions that call the fragment's unSign and sign. The entry is stored in the
 * base entity field and as the photo's tag. Tapping the photo opens the sign detail.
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

public class DietUploadHolder extends DietBaseHolder {
    private ImageView uploadedImageView;
    private TextView titleTextView;
    private LinearLayout actionLinearLayout;
    private DietFragment dietFragment;

    /**
     * Replaces the photo's click listener only until the next update, which installs the
     * sign-detail callback again.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        uploadedImageView.setOnClickListener(listener);
        if (dietFragment.compareToToday != 0) {
            return;
        }
    }

    public DietUploadHolder(DietFragment dietFragment, View itemView) {
        super(dietFragment, itemView);
        this.dietFragment = dietFragment;
        uploadedImageView = (ImageView) itemView.findViewById(R.id.uploadedImageView);
        titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
        actionLinearLayout = (LinearLayout) itemView.findViewById(R.id.actionLinearLayout);
    }

    @Override
    public void update(DailyDietInfo.DataEntity.InfosEntity entity) {
        if (entity == null) return;

        this.entity = entity;

        uploadedImageView.setTag(entity);
        titleTextView.setText(entity.getEatTime());
        // Only URLs starting with http get the scale suffix; any other value loads unchanged. A
        // null image URL throws here.
        if (entity.getImage_url().startsWith("http")) {
            // 网络图片追加缩放参数
            ImageLoaderProxyHelper.display(fragment.getActivity(), entity.getImage_url() + dietFragment.largeImageScaleMode, uploadedImageView);
        } else {
            ImageLoaderProxyHelper.display(fragment.getActivity(), entity.getImage_url(), uploadedImageView);
        }

        // 如果选择的不是今天的日期, 则隐藏操作按钮
        if (dietFragment.compareToToday != 0) {
            // The delete and replace listeners are not cleared here; hiding the action bar is what
            // keeps them out of reach.
            actionLinearLayout.setVisibility(View.GONE);
        } else {
            LinearLayout deleteLinearLayout = (LinearLayout) itemView.findViewById(R.id.deleteLinearLayout);
            LinearLayout replaceLinearLayout = (LinearLayout) itemView.findViewById(R.id.replaceLinearLayout);

            deleteLinearLayout.setOnClickListener(v -> {
                // This reads the field rather than the parameter, so it acts on whatever entry
                // this holder was last bound to.
                dietFragment.unSign(this.entity);
            });

            replaceLinearLayout.setOnClickListener(v -> {
                dietFragment.sign(entity);
            });
        }


        uploadedImageView.setOnClickListener(view -> dietFragment.showSignDetail(entity));
    }
}
