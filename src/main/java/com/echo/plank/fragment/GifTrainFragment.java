/*
 * Runs a workout whose actions come from a JSON file named by the fragment argument, showing each
 * action's GIF, its name and count, and its progress. Count-type actions advance one repetition
 * per completed GIF loop through onAnimationCompleted, and time-type actions advance once per
 * timer tick through TrainCountDownTimer. After every action but the last, rest() loads the next
 * action and runs a 30-second RestCountDownTimer whose finish calls nextAction; after the last,
 * trainFinish resets the screen and offers to share a screenshot. All callbacks share status,
 * currentActionIndex and the finished and total counts. onDestroyView turns TRAINING into PAUSE so
 * that init resumes the workout when the view is rebuilt.
 */
package com.echo.plank.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.echo.plank.R;
import com.echo.plank.helper.AudioHelper;
import com.echo.plank.model.ActionGifInfo;
import com.echo.plank.model.WorkoutInfo;
import com.echo.plank.util.CountDownTimerWithPause;
import com.echo.plank.util.DialogUtil;
import com.echo.plank.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import net.bradadex.program.app.MyApp;
import net.bradadex.program.maopao.maopao.MaopaoAddActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 根据gif文件开始训练的训练页面
 */
@EFragment(R.layout.fragment_gif_train)
public class GifTrainFragment extends Fragment implements AnimationListener {

    /**
     * Passed to Util.parseWorkoutJsonFile in init; if that yields no actions, init returns early
     * and leaves the views unfilled.
     */
    @FragmentArg
    String workoutName ; // 训练名称，用于解析对应的Json配置文件

    @ViewById
    GifImageView gifImageView ; // 展现动作gif的ImageView
    @ViewById
    Button startButton ; // 开始训练/结束训练按钮
    @ViewById
    TextView trainInfoTextView ; // 训练基本情况，十个动作中的第几项
    @ViewById
    TextView actionInfoTextView ; // 动作详细信息，动作名称，次数
    @ViewById
    TextView actionProgressTextView ; // 动作完成情况，当前动作完成总动作的第几次
    @ViewById
    LinearLayout restLayout ; // 休息布局，仅在休息的时候可见
    @ViewById
    TextView countDownTextView ; // 休息的倒计时数字

    /**
     * Set in init each time the view is built; every other method indexes its action list with
     * currentActionIndex.
     */
    private WorkoutInfo workoutInfo ; // 由json文件解析得到的动作包对象，包含很多动作对象，每个动作对象包含了动作的详细信息

    private GifDrawable currentActionGifDrawable ; // 当前动作的gif的drawable
    private String trainInfo ; // 训练基本情况，十个动作中的第几项
    private String actionInfo ; // 动作详细信息，动作名称，次数

    /**
     * Ranges from 0 to the action count; it equals the count only briefly after the last action
     * ends, before trainFinish's resetTrain sets it back to 0.
     */
    private int currentActionIndex = 0 ; // 当前行动在所有行动中所在的索引
    private int currentActionTotalActionCount ; // 当前行动总个数
    /**
     * Reset to 0 when an action starts, by showNextActionInfo, resetTrain or
     * TrainCountDownTimer.onFinish.
     */
    private int currentActionFinishedActionCount ; // 当前行动完成个数

    /**
     * Moves IDLE to TRAINING on a start press, TRAINING to REST in rest(), and REST back to
     * TRAINING at the end of a rest (or to PAUSE if the view is gone). TRAINING moves to PAUSE in
     * onDestroyView, PAUSE moves to TRAINING in init, and resetTrain sets IDLE.
     */
    private TrainStatus status = TrainStatus.IDLE ; // 当前训练状态

    /**
     * A new one is made for each time-type action; the fragment keeps it while the view is
     * destroyed, so pause and resume carry its remaining time over.
     */
    private CountDownTimerWithPause trainCountDownTimer ; // 根据时间活动的倒计时类
    /**
     * Created anew on each start press; rest() calls start on the same instance for every rest,
     * which restarts it from the full 30 seconds.
     */
    private CountDownTimer restCountDownTimer ; // 休息的倒计时类

    private AudioHelper audioHelper = AudioHelper.getInstance() ; // 语音播报的辅助类实例


    /**
     * 初始化方法，界面显示完后会立即执行
     */
    @AfterViews
    void init() {
        // 根据文件的名称获取工作包对象
        workoutInfo= Util.parseWorkoutJsonFile(getActivity(), workoutName, WorkoutInfo.class);

        // 如果获取的WorkoutInfo为空，则立即返回，不让之后的代码继续执行，因为如果执行会抛空指针异常
        if (workoutInfo == null || workoutInfo.getActionGifInfos() == null || workoutInfo.getActionGifInfos().size() == 0)
            return ;

        // 刷新训练信息和动作信息
        updateTrainAndActionInfo();
        // The fields outlive the view, so after a view rebuild this may be an action in the middle
        // of the workout rather than the first.
        ActionGifInfo info = workoutInfo.getActionGifInfos().get(currentActionIndex) ; // 当前要显示所做的动作的对象

        // 当前动作的总次数赋值为所要做的当前动作总次数
        currentActionTotalActionCount =  info.getActionCount() ;
        // 根据当前动作的完成情况刷新界面
        actionProgressTextView.setText(currentActionFinishedActionCount+1 + "/" + currentActionTotalActionCount) ;

        // 当前动作的gif
        currentActionGifDrawable = getActionGifDrawable(info) ;
        // May be null if the GIF file could not be read, which is why every later use is guarded.
        gifImageView.setImageDrawable(currentActionGifDrawable); // 将gif设置给ImageView

        // 如果当前的训练状态由训练状态转到了暂停状态，则需要执行的代码
        // 暂停状态只有在退到了其他界面的时候才会出现，因此必须进行特殊处理
        if (status == TrainStatus.PAUSE) {
            // PAUSE comes only from onDestroyView during training or from a rest that ended with
            // no view. The old drawable and its listener were dropped, so the listener is added to
            // the freshly loaded drawable below.
            status = TrainStatus.TRAINING ; // 改变当前状态为 训练状态
            startButton.setText(getString(R.string.stop)); // 将开始训练按钮的Text改为 “结束练习”

            // reset restarts the GIF from its first frame, so repetition counting begins on a
            // whole loop.
            if (currentActionGifDrawable != null) currentActionGifDrawable.reset();
            // Type 1 is the timed action whose timer onDestroyView or the end of a rest paused, so
            // it continues from the remaining time.
            if (workoutInfo.getActionGifInfos().get(currentActionIndex).getActionType() == ActionGifInfo.ACTION_TYPE_TIME) {
                trainCountDownTimer.resume(); // 类似resume按钮，开始继续
            } else {
                // 给gif的drawable添加一个动画播放的监听器，用以检测动画播放的结束
                if (currentActionGifDrawable != null) currentActionGifDrawable.addAnimationListener(this);
            }

        } else if (status == TrainStatus.REST) { // 当前状态为 休息状态，需要进行处理
            // The rest timer kept running while the view was gone, so the rest screen is shown
            // again and the button stays disabled until RestCountDownTimer.onFinish enables it.
            restLayout.setVisibility(View.VISIBLE); // 将休息布局设置为可见，显示休息倒计时数字
            startButton.setText(getString(R.string.stop)); // 开始训练按钮显示 ”停止训练“
            startButton.setEnabled(false); // 休息过程不给用户点击机会
        }
    }

    /**
     * 开始或停止按钮点击时执行的方法
     */
    @Click
    protected void startButton() {
        // 如果当前的训练状态为 训练中，则需要在点击 “停止训练”之前进行询问操作
        if (status == TrainStatus.TRAINING) {

            // Only the positive button abandons the workout; any other button just closes the
            // dialog and training continues.
            DialogUtil.showAlert(getActivity(),
                    getString(R.string.give_up_train),
                    getString(R.string.give_up_train_info),
                    true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which != DialogInterface.BUTTON_POSITIVE) {
                                dialog.dismiss();
                            } else {
                                // 友盟统计在gif方式中用户放弃训练的次数
                                MobclickAgent.onEvent(getActivity(), "gif_train_cancel");
                                // Returns to the first action in IDLE, with its GIF reloaded and
                                // the button reading start again.
                                resetTrain();
                                dialog.dismiss();
                            }
                        }
                    }
            );

        } else {
            // 友盟统计在gif方式中用户开始训练的次数
            MobclickAgent.onEvent(getActivity(), "gif_train_start");
            // Also records an analytics event for the start before playing the cue sound.
            audioHelper.play("ready.mp3"); // 给出准备动作的音效
            status = TrainStatus.TRAINING; // 改变训练状态为 训练中 状态
            startButton.setText(getString(R.string.stop)); // 将训练按钮显示为“停止训练”
            Toast.makeText(getActivity(), getActivity().getString(R.string.train_start), Toast.LENGTH_SHORT).show(); // "开始训练"Toast显示

            // 重新设置gifDrawable状态，让gif动画重头播放
            if (currentActionGifDrawable != null) currentActionGifDrawable.reset();

            // Count-type: each completed GIF loop counts as one repetition.
            if (workoutInfo.getActionGifInfos().get(currentActionIndex).getActionType() == ActionGifInfo.ACTION_TYPE_COUNT) {
                // 给gif的drawable添加一个动画播放的监听器，用以检测动画播放的结束
                if (currentActionGifDrawable != null) currentActionGifDrawable.addAnimationListener(GifTrainFragment.this);
            } else {
                // Time-type: the action count is seconds, so a count of 30 gives a 30 000 ms timer
                // that ticks every 1000 ms.
                trainCountDownTimer = new TrainCountDownTimer(workoutInfo.getActionGifInfos().get(currentActionIndex).getActionCount() * 1000, 1000);
                trainCountDownTimer.start();
            }

            // Created here but started only in rest(), which cannot run before a start press, so
            // it is never null there.
            restCountDownTimer = new RestCountDownTimer(30 * 1000, 1000);
        }
    }

    /**
     * 实现的pl.droidsonroids.gif.AnimationListener的方法，当gif动画播放完毕的时候进行的逻辑操作
     */
    @Override
    public void onAnimationCompleted(int loopNumber) {
        // 如果当前动作的完成次数，还未达到当前动作所需要的总完成次数
        if (currentActionFinishedActionCount < currentActionTotalActionCount) {
            // The guard keeps the count from passing the total. With a total of 10, the tenth loop
            // raises 9 to 10, plays "10.mp3" and shows 10/10, and then the check below moves on.
            currentActionFinishedActionCount++; // 更新完成次数，并更新完成次数的界面
            audioHelper.play(currentActionFinishedActionCount + ".mp3"); // 播报当前完成次数
            actionProgressTextView.setText(currentActionFinishedActionCount + "/" + currentActionTotalActionCount);
        }
        // With a total of 0 the first branch is skipped and this one fires on the first loop, so
        // the action ends after one loop.
        if (currentActionFinishedActionCount >= currentActionTotalActionCount) { // 达到所需要的总完成次数
            currentActionIndex++; // 让将要显示的动作的索引+1
            // With 10 actions, finishing index 9 makes the index 10, which fails this test, so the
            // workout finishes instead of resting.
            if (currentActionIndex < workoutInfo.getActionGifInfos().size()) { // 如果下个动作还没到最后一个，则需要休息
                rest(); // 休息
            } else {
                // 如果下个动作已经超过了Json文件中动作的个数，则需要处理训练结束的逻辑了
                trainFinish();
            }
        }
    }

    /**
     * 进入休息阶段
     */
    private void rest() {
        // Callers have already advanced currentActionIndex, so everything below works on the next
        // action.
        audioHelper.play("rest.mp3"); // 播放休息的音效
        status = TrainStatus.REST; // 训练状态到达休息阶段
        // The listener must come off before showNextActionInfo recycles the drawable, so no
        // further loop of the finished action counts.
        if (currentActionGifDrawable != null) currentActionGifDrawable.removeAnimationListener(this); // 移除之前的监听器，要为即将到来的下个动作添加新的监听器

        // The next GIF is shown during the rest, but it gets no listener until nextAction, so
        // loops played while resting are not counted.
        showNextActionInfo(); // 更新下个动作的信息以及gif的drawable

        // 将开始按钮设置为不可点击，休息过程不给用户点击机会
        startButton.setEnabled(false);
        restLayout.setVisibility(View.VISIBLE); // 将休息布局设置为可见
        // Shows whole seconds left in countDownTextView and calls nextAction when it finishes.
        restCountDownTimer.start(); // 休息倒计时开始
    }

    /**
     * 重置训练布局方法
     */
    private void resetTrain() {
        // Shared by the give-up dialog and trainFinish.
        status = TrainStatus.IDLE ; // 重置训练状态
        currentActionFinishedActionCount = 0 ; // 当前动作完成次数重置为0
        currentActionIndex = 0 ; // 让将要显示的动作重回到第一个
        if (currentActionGifDrawable != null) {
            currentActionGifDrawable.reset() ; // 播放gif的动画停止
            currentActionGifDrawable.removeAnimationListener(GifTrainFragment.this); // 当前gif动画的监听器移除
            // The drawable is recycled before it is replaced below, so the old one is never shown
            // again.
            currentActionGifDrawable.recycle();// gifDrawable的释放，一定要释放，这样才会好回收垃圾资源
        }
        // Only the action timer is cancelled here; the count-type listener is removed above.
        if (trainCountDownTimer != null) {
            trainCountDownTimer.cancel(); // 当前如果有倒计时类的计时，停止计时
        }

        startButton.setText(getString(R.string.start)); // 开始按钮显示“开始训练”

        // 更新训练，动作的信息
        updateTrainAndActionInfo();

        // 显示当前应该显示的动作
        currentActionGifDrawable = getActionGifDrawable(workoutInfo.getActionGifInfos().get(currentActionIndex)) ;
        // 显示新的动作
        gifImageView.setImageDrawable(currentActionGifDrawable);
    }

    /**
     * 显示下一个动作的信息
     */
    private void showNextActionInfo() {
        // Requires currentActionIndex to be in range, which both callers of rest() check first.
        currentActionFinishedActionCount = 0 ; // 重置当前动作完成次数为0

        if (currentActionGifDrawable != null) {
            currentActionGifDrawable.reset() ; // 重置当前gif动画播放状态
            currentActionGifDrawable.removeAnimationListener(GifTrainFragment.this); // 移除监听器
            currentActionGifDrawable.recycle();// 释放资源
        }
        // Also recomputes currentActionTotalActionCount for the new action.
        updateTrainAndActionInfo(); // 更新训练信息和动作信息

        // 显示下个动作的gif
        currentActionGifDrawable = getActionGifDrawable(workoutInfo.getActionGifInfos().get(currentActionIndex)) ;
        gifImageView.setImageDrawable(currentActionGifDrawable);
    }

    /**
     * 开始下个动作的训练
     */
    private void nextAction() {
        // Called when a rest ends, with status already TRAINING and the action's GIF already
        // loaded by showNextActionInfo.
        if (workoutInfo.getActionGifInfos().get(currentActionIndex).getActionType() == ActionGifInfo.ACTION_TYPE_COUNT) {
            // 给gif的drawable添加一个动画播放的监听器，用以检测动画播放的结束
            if (currentActionGifDrawable != null) currentActionGifDrawable.addAnimationListener(GifTrainFragment.this);
        } else {
            // Same sizing as a start press: action count seconds at one tick per second.
            trainCountDownTimer = new TrainCountDownTimer(workoutInfo.getActionGifInfos().get(currentActionIndex).getActionCount() * 1000, 1000);
            trainCountDownTimer.start();
        }
    }

    /**
     * 更新动作信息，训练信息
     */
    private void updateTrainAndActionInfo() {
        // Resources come from the application object, so these strings resolve without the
        // fragment's activity.
        Resources resources = MyApp.getInstance().getResources() ;
        // 格式化动作基本情况信息，提示当前进行到了第几个动作
        trainInfo = resources.getString(R.string.train_info, currentActionIndex+1, workoutInfo.getActionGifInfos().size());
        trainInfoTextView.setText(trainInfo);

        ActionGifInfo info = workoutInfo.getActionGifInfos().get(currentActionIndex) ;

        // 当前动作的总次数赋值为所要做的当前动作总次数
        currentActionTotalActionCount = info.getActionCount();

        // The unit stays empty for an action type that is neither count nor time.
        String unit = "" ;
        if (info.getActionType() == ActionGifInfo.ACTION_TYPE_COUNT) {
            unit = resources.getString(R.string.unit_count) ;
        } else if (info.getActionType() == ActionGifInfo.ACTION_TYPE_TIME) {
            unit = resources.getString(R.string.unit_second) ;
        }

        // 格式化第currentActionIndex个动作的信息
        actionInfo = resources.getString(R.string.action_info, info.getName(), info.getActionCount(), unit);
        // 显示当前动作的基本信息
        actionInfoTextView.setText(actionInfo);
        // 显示当前动作的完成情况
        actionProgressTextView.setText(currentActionFinishedActionCount+1 + "/" + currentActionTotalActionCount);
    }

    /**
     * 根据动作信息ActionGifInfo对象，从文件系统获取要显示的Gif，读取失败时返回null
     */
    private GifDrawable getActionGifDrawable(ActionGifInfo info) {
        GifDrawable result = null ;
        try {
            // Reads from the app's internal files directory under gif; an IOException is printed
            // and null is returned, which every caller guards against.
            result = new GifDrawable(getActivity().getFilesDir() + "/gif/" + info.getGifName());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }



    /**
     * 视图销毁时执行的方法，该界面退出会在这里进行资源的回收
     */
    @Override
    public void onDestroyView() {
        // The fragment and its fields survive this call; the GIF recycled here is loaded again by
        // init on the next view.
        super.onDestroyView();
        if (currentActionGifDrawable != null) {
            currentActionGifDrawable.removeAnimationListener(this);
            currentActionGifDrawable.recycle();
        }

        // Only TRAINING is paused. In REST the rest timer keeps running, and in IDLE there is
        // nothing to hold.
        if (status == TrainStatus.TRAINING) {
            status = TrainStatus.PAUSE ; // 如果当前状态正处于训练中，则需要把它变为暂停状态，这样再次进入到该页面的时候才好处理
            // The bounds check keeps get within the list. Count-type actions need no pause,
            // because their listener was removed above and init adds it back.
            if (currentActionIndex < workoutInfo.getActionGifInfos().size()
                    && workoutInfo.getActionGifInfos().get(currentActionIndex).getActionType() == ActionGifInfo.ACTION_TYPE_TIME) {
                trainCountDownTimer.pause() ;
            }
        }
    }

    /**
     * 训练结束时的逻辑处理方法
     */
    private void trainFinish() {
        // Plays the finish sound before the screen is reset.
        audioHelper.play("finish.mp3");

        // Removed before resetTrain, so the last loop of the final action cannot count into the
        // first action again.
        if (currentActionGifDrawable != null) currentActionGifDrawable.removeAnimationListener(GifTrainFragment.this); // 移除之前的监听器
        resetTrain(); // 重置当前训练界面
        // The share dialog and screenshot need the activity; without one, only a toast is shown
        // through the application context.
        if (getActivity() != null) {
            shareToMaopao();
        } else {
            Toast.makeText(MyApp.getInstance(), MyApp.getInstance().getString(R.string.train_finish), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On the positive button, takes a screenshot of the window and opens MaopaoAddActivity_ with
     * its path and an isSharing flag; the negative button only dismisses.
     */
    private void shareToMaopao() {
        DialogUtil.showAlert(getActivity(),
                getString(R.string.train_finish),
                getString(R.string.share_train_plan),
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface. BUTTON_NEGATIVE: // 取消
                            {
                                dialog.dismiss();
                                break ;
                            } case DialogInterface. BUTTON_POSITIVE: // 确定
                            {
                                dialog.dismiss();
                                // The dialog is dismissed first, and the screenshot is then taken
                                // from the activity's decor view.
                                String path = Util.takeScreenShot(getActivity().getWindow().getDecorView()) ;
                                Intent intent = new Intent(getActivity(), MaopaoAddActivity_.class) ;
                                intent.putExtra("shareImgPath", path) ;
                                intent.putExtra("isSharing", true) ;
                                startActivity(intent);
                            }
                        }

                    }
                });
    }

    /**
     * Per-second progress for time-type actions; the pausable base class lets onDestroyView pause
     * it and init resume it.
     */
    private class TrainCountDownTimer extends CountDownTimerWithPause {

        public TrainCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished, long interval) {
            // Each tick adds one, and the display shows count + 1 as the second in progress.
            currentActionFinishedActionCount++ ; // 当前动作完成次数+1
            // 显示最新已完成次数
            actionProgressTextView.setText( (currentActionFinishedActionCount + 1) + "/" + currentActionTotalActionCount);
        }

        @Override
        public void onFinish() {
            // Reset here so the count starts at 0 if the rest is skipped; showNextActionInfo
            // resets it as well.
            currentActionFinishedActionCount = 0 ;
            currentActionIndex++; // 让将要显示的动作的索引+1
            // 如果下个动作还没到最后一个，则需要休息
            if (currentActionIndex < workoutInfo.getActionGifInfos().size()) {
                // Same branch as onAnimationCompleted: rest while actions remain, otherwise
                // finish.
                rest(); // 休息
            } else { // 如果下个动作已经超过了Json文件中动作的个数，则需要处理训练结束的逻辑了
                trainFinish();
            }
        }
    }

    /**
     * Runs the 30-second rest and keeps running after the view is destroyed.
     */
    private class RestCountDownTimer extends CountDownTimer {

        public RestCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The cue plays whether or not a view exists.
            audioHelper.play("ready.mp3");
            // If the view is gone when the rest ends, the next action is not started. Status PAUSE
            // makes init take its resume branch on the next view, with a timed action's timer
            // paused at its start.
            if (getView() != null) {
                restLayout.setVisibility(View.INVISIBLE); // 休息布局隐藏
                startButton.setEnabled(true); // 开始按钮可用
                status = TrainStatus.TRAINING;
                // Adds the GIF listener or starts the action timer for the action loaded during
                // the rest.
                nextAction();
            } else {
                status = TrainStatus.PAUSE ;
                currentActionFinishedActionCount = 0 ;
                trainCountDownTimer = new TrainCountDownTimer(workoutInfo.getActionGifInfos().get(currentActionIndex).getActionCount() * 1000, 1000);
                // For a count-type action this timer is made too, but init resumes it only for
                // time-type actions and adds the GIF listener otherwise.
                trainCountDownTimer.start().pause();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated: 29 500 ms shows "29". Nothing shows while the view is
            // gone.
            if (getView() != null) {
                countDownTextView.setText("" + (int) (millisUntilFinished / 1000)); // 更新倒计时剩余时间
            }
        }
    }

    /**
     * 训练状态的枚举类
     * ***/
    enum TrainStatus {
        IDLE,
        TRAINING,
        REST,
        PAUSE
    }

}
