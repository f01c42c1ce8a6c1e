/*
 * Shows one day's workout course as a list of actions and drives the start-training button, with
 * separate rest and leave screens chosen by showType. WorkoutPresenter does the loading, plan
 * choosing and media downloads, and reports back through the WorkoutView callbacks showWorkout,
 * showChoosePlanResult and the download-result methods. Those callbacks store the loaded
 * WorkoutInfo and call checkAndUpdateUI, which sets needDown and the button text. The next button
 * click reads needDown to decide between downloading media and opening TrainActivity. The
 * presenter is attached in onViewCreated before init runs, and is detached and dropped in
 * onDestroyView.
 */
package com.echo.workout.fragment.workout;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.echo.workout.R;
import com.echo.workout.WorkoutKit;
import com.echo.workout.activity.DietActivity_;
import com.echo.workout.activity.workout.WorkoutPreviewActivity;
import com.echo.workout.activity.workout.train.TrainActivity;
import com.echo.workout.adapter.ActionAdapter;
import com.echo.workout.constant.Constant;
import com.echo.workout.constant.MessageEvent;
import com.echo.workout.model.BaseResultInfo;
import com.echo.workout.model.PlanNavInfo;
import com.echo.workout.model.WorkoutInfo;
import com.echo.workout.ui.presenter.WorkoutPresenter;
import com.echo.workout.ui.viewinterface.WorkoutView;
import com.echo.workout.utils.DateUtil;
import com.echo.workout.utils.MaterialDialogUtil;
import com.echo.workout.utils.MediaFileUtil;
import com.echo.workout.utils.PreferencesUtils;
import com.echo.workout.utils.ToastUtil;
import com.echo.workout.view.LoadingView;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EFragment(resName = "fragment_course")
public class CourseFragment extends Fragment implements AdapterView.OnItemClickListener, WorkoutView {

    /**
     * Number of extra download attempts after the first failure of a course-resource download.
     */
    private static final int MAX_RETRY_COUNT = 3;

    @FragmentArg
    boolean isToday;//是不是今天的

    /**
     * Defaults to the current date as "yyyy-MM-dd", so a fragment built without a day argument
     * loads today's workout; the same string is passed to DateUtil.isLaterThanToday and to the
     * presenter.
     */
    @FragmentArg

    String day = DateUtil.getCurrentDate("yyyy-MM-dd");

    @FragmentArg
    int showType;//展示类型，是训练还是已完成或者是已请假

    @FragmentArg
    boolean isChoosingPlan;//是否选择本计划

    @FragmentArg
    int planId;//计划的id，订阅本计划用的

    @FragmentArg
    boolean isMajiaxianCourseDetail;//是否是马甲线课程详情

    @FragmentArg
    int courseId;

    @FragmentArg
    boolean isNewUser;//判断是否是从新手首次进来的

    @FragmentArg
    boolean isCharge;//在新手模式下面判断是否已收费

    @FragmentArg
    String uid;

    @ViewById(resName = "listView")
    StickyListHeadersListView listView;
    //训练开始按钮
    @ViewById(resName = "startTrainFrameLayout")
    FrameLayout startTrainFrameLayout;

    @ViewById(resName = "startTrainTextView")
    TextView startTrainButton;

    @ViewById(resName = "progressBar")
    ProgressBar progressBar;

    @ViewById(resName = "contentLinearLayout")
    LinearLayout contentLinearLayout;

    @ViewById(resName = "loadingView")
    LoadingView loadingView;

    @ViewById(resName = "restViewStub")
    ViewStub restViewStub;

    @ViewById(resName = "leaveViewStub")
    ViewStub leaveViewStub;

    private ActionAdapter actionAdapter;

    private WorkoutKit application;
    /**
     * Starts true and stays true until checkAndUpdateUI finds all workout media on the device; the
     * start button downloads while it is true and trains once it is false.
     */
    private boolean needDown = true;

    //正在下载动作的下标
    private int currentDownloadingActionIndex = -1;

    //正在下载训练资源的重试次数
    private int currentRetryCount = 0;

    private ImageView leaveImageView;
    private TextView promptTextView;
    private LinearLayout prohibitLayout;

    private TextView cancleLeaveTextView;
    private static final String TAG = "MJX_CourseFragment";

    /**
     * Last result delivered to showWorkout. It lives on the fragment instance, so it outlives a
     * destroyed view, and init shows it again instead of refetching.
     */
    private WorkoutInfo workoutInfo;
    /**
     * Non-null only between onViewCreated and onDestroyView.
     */
    private WorkoutPresenter workoutPresenter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here rather than in init because init calls the presenter; the subclass runs
        // init only after this super.onViewCreated returns.
        workoutPresenter = new WorkoutPresenter();
        workoutPresenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached before the reference is cleared so the presenter stops holding this view.
        workoutPresenter.detachView();
        workoutPresenter = null;
    }

    @AfterViews
    void init() {
        application = WorkoutKit.getInstance();
        // With false, the framework does not call this fragment's onCreateOptionsMenu or
        // onOptionsItemSelected while the flag stays false.
        setHasOptionsMenu(false);

        // An empty or missing uid argument falls back to the uid saved in preferences.
        uid = TextUtils.isEmpty(uid) ? PreferencesUtils.getString(getActivity(), "uid") : uid;

        // Rest, no-plan, leave and lady-day types return early and never set the list adapter;
        // only the other types reach the course list below.
        switch (showType) {
            case PlanNavInfo.SHOW_TYPE_NO_PLAN:
            case PlanNavInfo.SHOW_TYPE_REST://休息界面
                contentLinearLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                // The rest layout is static, so nothing is fetched for it.
                restViewStub.inflate();
                return;
            case PlanNavInfo.SHOW_TYPE_LEAVE:
            case PlanNavInfo.SHOW_TYPE_LADY_DAY://已请假
                contentLinearLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                initLeaveView();
                // Cancelling is offered for today or a future day; showWorkout may change this
                // visibility again from the server's isCancelable flag.
                if (DateUtil.isLaterThanToday(day) || isToday) {
                    cancleLeaveTextView.setVisibility(View.VISIBLE);
                }
                // The response carries the leave entity that showWorkout uses to fill the leave
                // view inflated just above.
                workoutPresenter.getWorkoutInfo(day, uid);
                return;//直接返回
        }

        // The adapter starts with no actions; showWorkout fills it once the presenter answers.
        if (workoutInfo == null) {
            contentLinearLayout.setVisibility(View.VISIBLE);
            actionAdapter = new ActionAdapter(getActivity(), null);
            if (isMajiaxianCourseDetail) {
                workoutPresenter.getMajiaxianWorkoutInfo(courseId, uid);
            } else {
                workoutPresenter.getWorkoutInfo(day, uid);
            }
        } else {
            contentLinearLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            showWorkout(workoutInfo);
        }

        //设置listView数据源
        listView.setAdapter(actionAdapter);
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so finished downloads or a chosen plan update the
        // button even without a new callback.
        checkAndUpdateUI();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.plan_activity, menu);
        // The share item is hidden for leave, no-plan, rest and course-detail screens; the
        // lady-day type still shows it.
        if (showType == PlanNavInfo.SHOW_TYPE_LEAVE || showType == PlanNavInfo.SHOW_TYPE_NO_PLAN
                || showType == PlanNavInfo.SHOW_TYPE_REST || isMajiaxianCourseDetail) {
            menu.findItem(R.id.item_share).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_consult_coach) {
            consultCoach();
        } else if (item.getItemId() == R.id.item_share) {
            share();
        } else if (item.getItemId() == android.R.id.home) {

            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }

        } else {
            super.onOptionsItemSelected(item);
        }
        // Returns true for every item, including ones handled by the superclass call.
        return true;
    }

    private void initLeaveView() {
        // A ViewStub can be inflated only once, so the four leave-view fields are captured here
        // for showWorkout to update later.
        View leaveView = leaveViewStub.inflate();
        leaveImageView = (ImageView) leaveView.findViewById(R.id.leaveImageView);
        promptTextView = (TextView) leaveView.findViewById(R.id.promptTextView);
        prohibitLayout = (LinearLayout) leaveView.findViewById(R.id.prohibitLayout);
        cancleLeaveTextView = (TextView) leaveView.findViewById(R.id.cancleLeaveTextView);
    }

    /**
     * 咨询教练
     */
    private void consultCoach() {
        // Opens DietActivity_ through its intent builder.
        DietActivity_.intent(getActivity()).start();
    }

    @Click(resName = "startTrainTextView")
    void onStartTrainButtonClick() {
        // In plan-choosing mode the button subscribes to a plan instead of training, and a charged
        // new user is told no custom plan is needed.
        if (isChoosingPlan) {
            if (isCharge) {
                ToastUtil.showToast(getActivity(), "您的教练已为您安排了计划,\n不需要定制");
                return;//如果已经收费，则不做选择
            }
            MaterialDialogUtil.showDialog(getActivity(), getString(R.string.choose_plan), getString(R.string.choose_plan_prompt), new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    // The outcome arrives in showChoosePlanResult.
                    workoutPresenter.choosePlan(planId);
                }
            });
            return;
        }

        // Training needs a successful response with an action list; anything else is reported as a
        // network error.
        if (workoutInfo == null || workoutInfo.getCode() != 0
                || workoutInfo.getData() == null
                || workoutInfo.getData().getActions() == null) {
            Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // While downloading, the button is replaced by the progress bar until
        // onDownloadCourseResourcesResult restores it.
        if (needDown) {
            Toast.makeText(getActivity(), getString(R.string.down_tip), Toast.LENGTH_SHORT).show();
            startTrainButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // Each click starts a fresh retry budget for onDownloadCourseResourcesResult.
            currentRetryCount = 0;
            workoutPresenter.downloadWorkoutResource(getActivity(), workoutInfo);
        } else {
            ToastUtil.showToast(getActivity(), "如有视频卡顿，请到个人中心页面切换播放模式");
            long workoutCurrentActionMillis = PreferencesUtils.getLong(getActivity(), Constant.WORKOUT_CURRENT_ACTION_MILLIS);
            int workoutCurrentActionIndex = PreferencesUtils.getInt(getActivity(), Constant.WORKOUT_CURRENT_ACTION_INDEX, -1);
            // Resume is offered only outside course-detail mode, for a saved index inside the
            // workout, saved today. With index 3, 8 actions and today's time the dialog appears;
            // index 8 with 8 actions starts at 0.
            if (!isMajiaxianCourseDetail
                    && workoutCurrentActionIndex != -1
                    && workoutCurrentActionIndex < workoutInfo.getWorkoutActionCount()
                    && DateUtils.isToday(workoutCurrentActionMillis)) {
                startFromLastAction(workoutCurrentActionIndex);
            } else {
                // Set only on this fresh-start path; the resume dialog starts TrainActivity
                // without touching it.
                application.majiaxianCourseId = courseId;
                TrainActivity.start(getActivity(), workoutInfo, isMajiaxianCourseDetail, 0);
            }
        }
    }

    /**
     * 询问用户是从上次结束的动作继续还是重新开始训练
     *
     * @param workoutLastActionIndex
     */
    private void startFromLastAction(final int workoutLastActionIndex) {
        // Continue starts TrainActivity at the saved index; restart starts at 0 and writes 0 back
        // to preferences.
        new MaterialDialog.Builder(getActivity())
                .content(getString(R.string.start_from_last_end))
                .negativeText(getString(R.string.restart_train))
                .positiveText(R.string.continue_train)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The saved index is the first action not yet done, so continuing starts there.
                        TrainActivity.start(getActivity(), workoutInfo, isMajiaxianCourseDetail, workoutLastActionIndex);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        TrainActivity.start(getActivity(), workoutInfo, isMajiaxianCourseDetail, 0);
                        PreferencesUtils.putInt(getActivity(), Constant.WORKOUT_CURRENT_ACTION_INDEX, 0);
                    }
                }).show();
    }

    private MaterialDialog downloadingDialog;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter position is also the action index that WorkoutPreviewActivity receives.
        WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity item =
                (WorkoutInfo.DataEntity.ActionsEntity.CourseActionsEntity) actionAdapter.getItem(i);
        // Actions whose video is already on the device open at once; others are downloaded first.
        if (MediaFileUtil.exists(getActivity(), item.getVideo_url())) {
            WorkoutPreviewActivity.start(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, workoutInfo, i);
        } else {
            // Built once and reused for every click; it cannot be cancelled, so only a download
            // callback closes it.
            if (downloadingDialog == null) {
                downloadingDialog = new MaterialDialog.Builder(getActivity())
                        .progress(true, 0)
                        .content("动作下载中...")
                        .cancelable(false)
                        .build();
            }
            downloadingDialog.show();
            // Kept so onDownloadActionVideoSuccess knows which action to open when the
            // asynchronous download ends.
            currentDownloadingActionIndex = i;
            workoutPresenter.downloadWorkoutAction(getActivity(), item);
        }
    }


    /**
     * 根据数据更新ui
     */
    private void checkAndUpdateUI() {
        if (getActivity() == null) return;

        // Plan-choosing mode only relabels the button and skips the download state check.
        if (isChoosingPlan) {
            startTrainFrameLayout.setVisibility(View.VISIBLE);
            startTrainButton.setText("选择本计划");
            return;
        }

        // A failed load has no data to show.
        if (workoutInfo == null || workoutInfo.getCode() != 0) return;

        // The button shows when the server sets showStarTraining to 1 or in course-detail mode;
        // otherwise its frame is hidden.
        if (workoutInfo.getData().getShowStarTraining() == 1
                || isMajiaxianCourseDetail
                || isChoosingPlan) {

            startTrainFrameLayout.setVisibility(View.VISIBLE);

            // Both branches hide the progress bar and show the button, so this also ends the
            // downloading state.
            if (workoutPresenter.isWorkoutMediaDownloadFinished(getActivity(), workoutInfo)) {
                progressBar.setVisibility(View.GONE);
                startTrainButton.setVisibility(View.VISIBLE);
                startTrainButton.setText(getString(R.string.start_train));
                needDown = false;
            } else {
                progressBar.setVisibility(View.GONE);
                startTrainButton.setVisibility(View.VISIBLE);
                startTrainButton.setText(R.string.click_to_download);
                needDown = true;
            }
        } else {
            startTrainFrameLayout.setVisibility(View.GONE);
        }
    }

    private void share() {
    }

    @Override
    public void showWorkout(WorkoutInfo workoutInfo) {
        // Results that arrive after detaching, or null results, are dropped.
        if (getActivity() == null || workoutInfo == null) return;
        this.workoutInfo = workoutInfo;
        loadingView.setVisibility(View.GONE);

        if (workoutInfo.getCode() == 0) {
            // A leave entity means the leave screen is shown and the action list is not filled.
            if (workoutInfo.getData().getLeave() != null) {
                WorkoutInfo.DataEntity.LeaveEntity leaveEntity = workoutInfo.getData().getLeave();
                int leaveType = leaveEntity.getLeave_type();
                // Type 0 shows the leave image and a cancel-leave label; type 1 shows the prohibit
                // layout and a start-tomorrow label; other types leave the texts unchanged.
                if (leaveType == 0) {
                    prohibitLayout.setVisibility(View.INVISIBLE);
                    leaveImageView.setVisibility(View.VISIBLE);
                    promptTextView.setText(getString(R.string.prompt_cancle_leave));
                    cancleLeaveTextView.setText(getString(R.string.cancle_leave));
                } else if (leaveType == 1) {
                    prohibitLayout.setVisibility(View.VISIBLE);
                    leaveImageView.setVisibility(View.INVISIBLE);
                    promptTextView.setText(getString(R.string.prompt_peroid));
                    cancleLeaveTextView.setText(getString(R.string.start_train_tomorrow));
                }

                // The server flag overrides the visibility that init set from the date.
                cancleLeaveTextView.setVisibility(leaveEntity.isCancelable() ? View.VISIBLE : View.GONE);

            } else {
                contentLinearLayout.setVisibility(View.VISIBLE);

                // Actions are set before checkAndUpdateUI and the data-change notice so the list
                // and button reflect the same response.
                actionAdapter.setActions(workoutInfo.getData().getActions());
                checkAndUpdateUI();
                actionAdapter.notifyDataSetChanged();
            }
        } else {
            // A non-zero code shows the server's message and keeps the loading view hidden.
            ToastUtil.showToast(getActivity(), workoutInfo.getMsg());
        }
    }

    @Override
    public void showChoosePlanResult(BaseResultInfo chooseInfo) {
        // A null result is treated as a failed subscription.
        if (chooseInfo == null) {
            Toast.makeText(getActivity(), getString(R.string.choose_plan_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        if (chooseInfo.getCode() == 0) {//成功
            // Uses the application context so the toast does not depend on this fragment's
            // activity.
            Toast.makeText(WorkoutKit.getInstance(), getString(R.string.choose_plan_success), Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new MessageEvent.ChoosePlanSuccess());
            // New users leave the screen right after choosing; others stay and switch to download
            // mode.
            if (isNewUser) {//新手选定计划后直接关闭页面
                getActivity().finish();
                return;
            }
            isChoosingPlan = false;
            startTrainButton.setText(getString(R.string.click_to_download));
            // Lets the next checkAndUpdateUI show the button outside plan-choosing mode.
            workoutInfo.getData().setShowStarTraining(1);
        } else {
            Toast.makeText(WorkoutKit.getInstance(), chooseInfo.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDownloadCourseResourcesResult(boolean result) {
        if (result) {
            checkAndUpdateUI();
        } else {
            // Counts start at 0 on click. Failures at 0, 1 and 2 retry, raising the count to 3,
            // and the fourth failure gives up, for four attempts in all.
            if (currentRetryCount < MAX_RETRY_COUNT) {
                Log.i(TAG, "download retry");
                currentRetryCount++;
                workoutPresenter.downloadWorkoutResource(getActivity(), workoutInfo);
            } else {
                Toast.makeText(WorkoutKit.getInstance(), "下载失败，请重试", Toast.LENGTH_SHORT).show();
                // After giving up, needDown stays true, so the relabelled button starts a new
                // download.
                if (getActivity() != null) {
                    progressBar.setVisibility(View.GONE);
                    startTrainButton.setVisibility(View.VISIBLE);
                    startTrainButton.setText(R.string.start_load);
                }
            }
        }
    }

    @Override
    public void showError(Throwable error) {
        ToastUtil.showToast(getActivity(), error.getMessage());
    }

    @Override
    public void toast(String message) {
        ToastUtil.showToast(getActivity(), message);
    }

    @Override
    public void onDownloadActionVideoSuccess() {
        // Opens the preview at the index stored by onItemClick.
        downloadingDialog.dismiss();
        WorkoutPreviewActivity.start(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, workoutInfo, currentDownloadingActionIndex);
    }

    @Override
    public void onDownloadActionVideoFail(String msg) {
        // Only closes the dialog; the user can tap the action again.
        downloadingDialog.dismiss();
    }
}
