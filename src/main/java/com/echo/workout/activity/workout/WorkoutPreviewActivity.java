/*
 * A full-screen sliding preview that steps one at a time through a workout's course actions. start
 * packs an orientation mode, the WorkoutInfo and a starting index into the intent, and init reads
 * them and locks orientation if a mode was given. It then hosts an ActionPreviewFragment that
 * renders the action at a given index. The previous and next buttons move the index, tell the
 * fragment, and update an "n/total" counter, where total counts course actions across every action
 * group as one flat list.
 */
package com.echo.workout.activity.workout;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.echo.workout.R;
import com.echo.workout.fragment.workout.ActionPreviewFragment;
import com.echo.workout.model.WorkoutInfo;
import com.klinker.android.sliding.SlidingActivity;

/**
 * 課程預覽
 */
public class WorkoutPreviewActivity extends SlidingActivity implements View.OnClickListener {

    /**
     * -1 means no orientation was requested; init then replaces it with the current
     * configuration's orientation.
     */
    int orientation=-1;
    TextView currentActionTextView;
    TextView totalActionTextView;
    /**
     * Zero-based index into the flat list of course actions; it is shown one-based.
     */
    int currentActionIndex;
    private ActionPreviewFragment actionPreviewFragment;
    private ImageButton nextImageButton;
    private ImageButton preImageButton;
    private ImageButton exitImageButton;
    private WorkoutInfo workoutInfo;
    /**
     * Summed in init() from a starting value of 0.
     */
    private int totalActionCount;

    /**
     * Only ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE or SCREEN_ORIENTATION_PORTRAIT lock the
     * screen, and the workout travels as a Serializable extra.
     */
    public static void start(Context context, int mode, WorkoutInfo workoutInfo, int currentActionIndex) {
        Intent intent = new Intent(context, WorkoutPreviewActivity.class);
        intent.putExtra("orientation", mode);
        intent.putExtra("workout", workoutInfo);
        intent.putExtra("currentActionIndex", currentActionIndex);
        context.startActivity(intent);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        disableHeader();
        enableFullscreen();
        setPrimaryColors(getResources().getColor(R.color.app_primary_color), getResources().getColor(R.color.app_bg_primary_color));

        Intent intent = getIntent();

        orientation = intent.getIntExtra("orientation", -1);
        currentActionIndex = intent.getIntExtra("currentActionIndex", 0);

        workoutInfo = (WorkoutInfo) intent.getSerializableExtra("workout");

        init();
    }

    void init() {
        if ( this.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if (this.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // This stores a Configuration orientation value, a different constant set from
            // ActivityInfo's, and that value is passed to the fragment.
            this.orientation = getResources().getConfiguration().orientation;
        }
        setContent(R.layout.activity_workout_preview);
        currentActionTextView = (TextView) findViewById(R.id.currentActionTextView);
        totalActionTextView = (TextView) findViewById(R.id.totalActionTextView);
        exitImageButton = (ImageButton) findViewById(R.id.exitImageButton);
        preImageButton = (ImageButton) findViewById(R.id.preImageButton);
        preImageButton.setOnClickListener(this);
        nextImageButton = (ImageButton) findViewById(R.id.nextImageButton);
        nextImageButton.setOnClickListener(this);

        findViewById(R.id.exitImageButton).setOnClickListener(this);

        actionPreviewFragment = (ActionPreviewFragment) ActionPreviewFragment.newInstance(workoutInfo, currentActionIndex, orientation);

        // commitAllowingStateLoss lets the transaction go through even after state has been saved,
        // but it may then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, actionPreviewFragment).commitAllowingStateLoss();

        // One-based display, so index 0 shows "1".
        currentActionTextView.setText("" + (currentActionIndex + 1));


        // Groups holding 3, no list at all, and 2 course actions give a total of 5, shown as "/5".
        for (int i = 0; i < workoutInfo.getData().getActions().size(); i++) {
            WorkoutInfo.DataEntity.ActionsEntity actionsEntity = workoutInfo.getData().getActions().get(i);
            totalActionCount += actionsEntity.getCourseActions() == null ? 0 : actionsEntity.getCourseActions().size();
        }
        totalActionTextView.setText("/" + totalActionCount);

        new Handler().postDelayed(() -> {
            exitImageButton.animate().rotation(360f).start();
        }, 400);

        // A workout with one action hides both arrows.
        if (currentActionIndex == 0) {
            preImageButton.setVisibility(View.INVISIBLE);
        }

        if (currentActionIndex == totalActionCount - 1) {
            nextImageButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * At index 0 the index is unchanged, but the button visibilities are still reset.
     */
    void previewPreAction() {
        if (currentActionIndex > 0) {
            currentActionIndex--;
            actionPreviewFragment.previewAction(currentActionIndex);
            currentActionTextView.setText("" + (currentActionIndex + 1));
        }
        if (currentActionIndex == 0) {
            preImageButton.setVisibility(View.INVISIBLE);
        }
        nextImageButton.setVisibility(View.VISIBLE);
    }

    /**
     * The index is raised before the bound check; with a total of 5, going from 3 to 4 shows "5"
     * and hides the next button.
     */
    void previewNextAction() {
        currentActionIndex++;
        if (currentActionIndex < totalActionCount) {
            currentActionTextView.setText("" + (currentActionIndex + 1));
            actionPreviewFragment.previewAction(currentActionIndex);
        }
        if (currentActionIndex == totalActionCount - 1) {
            nextImageButton.setVisibility(View.INVISIBLE);
        }
        preImageButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.preImageButton://上一個
                previewPreAction();
                break;
            case R.id.nextImageButton://下一個
                previewNextAction();
                break;
            case R.id.exitImageButton:
                // Closes the preview and returns to the screen that started it.
                finish();
            default:
                break;
        }
    }
}
