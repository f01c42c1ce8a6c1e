/*
 * Collects feedback after a workout: an intensity choice, heart rates before and after set with
 * two seek bars, free text, and an optional photo picked on another screen. On create the
 * presenter is attached and asked for earlier feedback and coach info, and updateTrainFeedback
 * then fills in the form. Action names rated too hard, passed in by the training screen, take over
 * the text box instead. Submitting checks the choice and heart rates, shows a progress dialog and
 * hands everything to the presenter; submitSuccess or submitFail closes that dialog. Leaving by
 * back or home asks for confirmation first.
 */
package com.echo.workout.activity.workout.train;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.echo.workout.R;
import com.echo.workout.activity.PickImageActivity;
import com.echo.workout.activity.base.BaseMaterialActivity;
import com.echo.workout.constant.Constant;
import com.echo.workout.model.MyCoachInfo;
import com.echo.workout.model.TrainFeedbackInfo;
import com.echo.workout.ui.presenter.TrainFeedBackActivityPresenter;
import com.echo.workout.ui.viewinterface.TrainFeedBackActivityView;
import com.echo.workout.utils.ImageLoaderProxyHelper;
import com.echo.workout.utils.MaterialDialogUtil;
import com.echo.workout.utils.PreferencesUtils;
import com.echo.workout.utils.ToastUtil;
import com.echo.workout.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

/**
 * Views and extras are injected by AndroidAnnotations from the named layout; init runs after
 * injection, so views are usable only from there on.
 */
@EActivity(resName = "activity_train_feedback")
public class TrainFeedbackActivity extends BaseMaterialActivity implements TrainFeedBackActivityView {
    @ViewById
    RadioGroup radioGroup;
    @ViewById
    EditText feedbackEditText;
    @ViewById
    TextView feedbackTextView;
    @ViewById(resName = "signImageView")
    ImageView signImageView;
    @ViewById(resName = "deleteImageView")
    ImageView deleteImageView;
    /**
     * The result comes back in onActivityResult under REQUEST_CODE_LABEL, carrying the picked file
     * path.
     */
    @Click(resName = "signRelativeLayout")
    void pickImage() {
        startActivityForResult(new Intent(this, PickImageActivity.class), REQUEST_CODE_LABEL);
    }

    @ViewById(resName = "proMoveTextView")
    TextView proMoveTextView;
    @ViewById(resName = "subMoveTextView")
    TextView subMoveTextView;
    @ViewById(resName = "sweatImageLayout")
    LinearLayout sweatImageLayout;
    @ViewById(resName = "proSeekBar")
    SeekBar proSeekBar;
    @ViewById(resName = "subSeekBar")
    SeekBar subSeekBar;
    @ViewById(resName = "toolbar")
    Toolbar toolbar;

    /**
     * Heart rates in beats per minute, each the seek bar progress plus 50, set only when a drag
     * ends.
     */
    private int beforeHeartRate;
    private int afterHeartRate;
    @StringArrayRes(resName = "level_values")
    String[] intensityLevels;
    /**
     * Comma-joined action names from the training screen; when non-empty they fill the text box
     * and stop server text from overwriting it.
     */
    @Extra
    String tooHardActions;
    /**
     * URL of an image already saved on the server; cleared when a local pick or a delete replaces
     * it.
     */
    private String imageUrl;
    private static final int REQUEST_CODE_LABEL = 3;
    private static final int RESULT_REQUEST_PICK_PHOTO = 4;
    private String sweatScaledImageName;
    private MyCoachInfo myCoachInfo;
    private MaterialDialog dialog;
    private TrainFeedBackActivityPresenter trainFeedBackActivityPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trainFeedBackActivityPresenter = new TrainFeedBackActivityPresenter();
        trainFeedBackActivityPresenter.attachView(this);
        trainFeedBackActivityPresenter.getTrainFeedbackInfo();
        trainFeedBackActivityPresenter.getMyCoachInfo();
        // Middle values used if the user submits without touching a seek bar.
        beforeHeartRate = 125;
        afterHeartRate = 125;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        trainFeedBackActivityPresenter.detachView();
    }

    @AfterViews
    void init() {
        setTitle(R.string.train_finish_feedback);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        feedbackEditText.setCursorVisible(false);
        // The hint is hidden and the cursor shown only while the box has focus.
        feedbackEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                feedbackEditText.setCursorVisible(false);
                feedbackEditText.setHint(getString(R.string.train_feedback_hint));
            } else {
                feedbackEditText.setCursorVisible(true);
                feedbackEditText.setHint("");
            }
        });
        //解决ScrollView屏蔽手指动作，不能输入内容的bug
        feedbackEditText.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.feedbackEditText) {
                ViewParent parent = v.getParent();
                // Walks up the parents to the nearest ScrollView and stops it intercepting touches
                // until the finger lifts; returning false still lets the text box handle the event
                // itself.
                while (!(parent instanceof ScrollView)) {
                    parent = parent.getParent();
                }
                parent.requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        parent.requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
            return false;
        });

        if (!TextUtils.isEmpty(tooHardActions)) {
            // The too-hard names come first, followed by the fixed too-hard phrase from resources.
            feedbackEditText.setText(tooHardActions + getString(R.string.feedback_too_hard));
        }
        initSeekBar();
    }

    private void initSeekBar() {
        proSeekBar.setOnSeekBarChangeListener(new MoveTextOnSeekBarChangeListener(SEEKBAR.SEEKBAR_PRO));
        subSeekBar.setOnSeekBarChangeListener(new MoveTextOnSeekBarChangeListener(SEEKBAR.SEEKBAR_SUB));

    }

    /**
     * One listener per seek bar; type chooses which floating label moves and which heart rate is
     * stored.
     */
    private class MoveTextOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        private int left;
        private int right;
        private SEEKBAR type;

        MoveTextOnSeekBarChangeListener(SEEKBAR type) {
            this.type = type;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Maps progress to a fraction of 150 and places the label that far along the bar,
            // shifted left by the same fraction of its width so it stays inside the ends; e.g.
            // progress 75 gives 0.5, which centres the label on the bar's midpoint showing 125.
            float percent = progress / 150f;
            float x = (right - left) * percent + left;
            switch (type) {
                case SEEKBAR_PRO:
                    proMoveTextView.setX(x - proMoveTextView.getWidth() * percent);
                    proMoveTextView.setText(progress + 50 + "");
                    break;
                case SEEKBAR_SUB:
                    subMoveTextView.setX(x - subMoveTextView.getWidth() * percent);
                    subMoveTextView.setText(progress + 50 + "");
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The bar's edges are captured when a drag begins; before the first drag both are 0.
            left = seekBar.getLeft();
            right = seekBar.getRight();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The stored heart rate changes only when the drag ends, with the same plus-50 offset
            // as the label.
            switch (type) {
                case SEEKBAR_PRO:
                    beforeHeartRate = seekBar.getProgress() + 50;
                    break;
                case SEEKBAR_SUB:
                    afterHeartRate = seekBar.getProgress() + 50;
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.hideKeyBoard(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.train_feed_back, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @OptionsItem(resName = "home")
    void back() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Confirms before leaving: the positive button exits through the base back handling, and
        // the negative one only closes the dialog.
        new MaterialDialog.Builder(this)
                .title(R.string.title_cancel_check_in)
                .content(R.string.content_cancel_check_in)
                .negativeText("不放弃")
                .negativeColorRes(R.color.app_primary_color)
                .positiveText("放弃")
                .positiveColorRes(R.color.text_color_content)
                .onPositive((dialog, which) -> TrainFeedbackActivity.super.onBackPressed())
                .onNegative((dialog, which) -> dialog.dismiss())
                .build()
                .show();

    }

    @OptionsItem(resName = "submit")
    void submit() {
        Utils.hideKeyBoard(this);
        int intensity = 0;
        String intensityLevel;
        // The three buttons map to intensity codes 1, 2 and 4, the same codes updateTrainFeedback
        // reads back; with nothing checked a toast asks for a choice and nothing is sent.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.intensityLevel_0_RadioButton:
                intensityLevel = intensityLevels[0];
                intensity = 1;
                break;
            case R.id.intensityLevel_1_RadioButton:
                intensityLevel = intensityLevels[1];
                intensity = 2;
                break;
            case R.id.intensityLevel_2_RadioButton:
                intensityLevel = intensityLevels[2];
                intensity = 4;
                break;
            default:
                Toast.makeText(this, getString(R.string.select_intensity), Toast.LENGTH_LONG).show();
                return;
        }

        String content = feedbackEditText.getText() != null ? feedbackEditText.getText().toString() : "";

        // Both rates must lie within 50 to 200 inclusive.
        if (beforeHeartRate < 50 || beforeHeartRate > 200 || afterHeartRate < 50 || afterHeartRate > 200) {
            ToastUtil.showToast(this, getString(R.string.error_heart_rate));
            return;
        }

        // Kept in a field so submitSuccess or submitFail can dismiss it.
        dialog = MaterialDialogUtil.showProgressDialog(this, getString(R.string.signing));
        String uid = PreferencesUtils.getString(this, "uid");
        // The user id comes from preferences; the photo argument is null when no local image was
        // picked.
        trainFeedBackActivityPresenter.submit(uid, intensity, beforeHeartRate, afterHeartRate, content, sweatScaledImageName);
    }


    @Override
    public void updateTrainFeedback(TrainFeedbackInfo trainFeedbackInfo) {
        // A null result or a nonzero code leaves the form as it is.
        if (trainFeedbackInfo == null || trainFeedbackInfo.getCode() != 0) {
            return;
        }
        // Codes 1, 2 and 4 check the first, second and third child of the radio group; any other
        // code checks nothing.
        switch (trainFeedbackInfo.getData().getTraining_intensity()) {
            case 1:
                radioGroup.check(radioGroup.getChildAt(0).getId());
                break;
            case 2:
                radioGroup.check(radioGroup.getChildAt(1).getId());
                break;
            case 4:
                radioGroup.check(radioGroup.getChildAt(2).getId());
                break;
        }

        if (TextUtils.isEmpty(tooHardActions)) {
            feedbackEditText.setText(trainFeedbackInfo.getData().getWorkout_tweet());
        }

        // An existing server image replaces the placeholder, shows the delete button and hides the
        // photo prompt.
        imageUrl = trainFeedbackInfo.getData().getImg();
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoaderProxyHelper.display(this, imageUrl, signImageView);
            deleteImageView.setVisibility(View.VISIBLE);
            sweatImageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateMyCoach(MyCoachInfo myCoachInfo) {
        this.myCoachInfo = myCoachInfo;
    }

    @Override
    public void submitSuccess() {
        // Leaves without the confirmation dialog, because it calls the base back handling
        // directly.
        dialog.dismiss();
        super.onBackPressed();
    }

    @Override
    public void submitFail(String msg) {
        dialog.dismiss();
        Toast.makeText(this, getString(R.string.error_trian_feedback) + msg, Toast.LENGTH_SHORT).show();
    }


    @Click(resName = "deleteImageView")
    void delete() {
        // Asks the presenter to remove the server image only when one was loaded; a local pick is
        // simply forgotten, then the placeholder returns.
        if (!TextUtils.isEmpty(imageUrl)) {
            trainFeedBackActivityPresenter.unSign(0);
            imageUrl = null;
        }
        sweatScaledImageName = null;
        signImageView.setVisibility(View.VISIBLE);
        deleteImageView.setVisibility(View.GONE);
        sweatImageLayout.setVisibility(View.VISIBLE);
        ImageLoaderProxyHelper.display(this, R.drawable.img_feedback_bg, signImageView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result goes to the base handling untouched.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        signImageView.setVisibility(View.VISIBLE);
        switch (requestCode) {
            case REQUEST_CODE_LABEL:
                if (resultCode == RESULT_OK) {
                    sweatScaledImageName = data.getStringExtra(Constant.LABELE_IAMGE_PATH);
                    ImageLoaderProxyHelper.display(this, "file://" + sweatScaledImageName, signImageView);
                    deleteImageView.setVisibility(View.VISIBLE);
                    sweatImageLayout.setVisibility(View.GONE);
                    imageUrl = null;
                }
                break;
        }
    }

    /**
     * Selects which seek bar a MoveTextOnSeekBarChangeListener serves.
     */
    enum SEEKBAR {
        SEEKBAR_PRO,
        SEEKBAR_SUB
    }
}
