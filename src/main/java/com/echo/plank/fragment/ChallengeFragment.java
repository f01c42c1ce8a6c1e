/*
 * A challenge tab in which one button starts and stops an unbounded stopwatch while a one-second
 * timer asks the parent TabPlankFragment to play a sound every durationToTick seconds. When the
 * stopwatch stops, the elapsed time is written to the local database, an upload is started, and
 * the parent is notified. The time is then compared with today's top record, fetched when the view
 * is created, and with the personal best kept in SharedPreferences under "myTopChallengeRecord";
 * beating either can open a share dialog. The fragment assumes it is nested in TabPlankFragment.
 * The inflated root view is cached and reused whenever the view is created again.
 */
package com.echo.plank.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.echo.plank.R;
import com.echo.plank.activity.RankActivity;
import com.echo.plank.config.Config;
import com.echo.plank.model.Record;
import com.echo.plank.model.RecordList;
import com.echo.plank.service.SyncIntentService;
import com.echo.plank.util.ClipUtil;
import com.echo.plank.util.DBHelper;
import com.echo.plank.util.DialogUtil;
import com.echo.plank.util.HttpUtil;
import com.echo.plank.util.Util;
import com.echo.plank.view.StopWatchView;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import net.bradadex.program.app.MyApp;
import net.bradadex.program.maopao.maopao.MaopaoAddActivity_;
import net.bradadex.program.maopao.model.AccountInfo;

public class ChallengeFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private StopWatchView stopWatchView;
    private Button startButton;
    private TextView todayTopRecord;
    private TextView rankImageView;

    /**
     * Today's top duration in milliseconds. It stays 0 until a fetch succeeds, so before then any
     * finished challenge counts as beating it.
     */
    private long challengeTopRecordDuration = 0;
    /**
     * Long.MAX_VALUE marks that no personal best is stored yet; onAttach loads the saved value.
     */
    private long myTopRecordDuration = Long.MAX_VALUE;
    private TextView newRecordTextView;
    private TextView todayChallengeInfoTextView;
    /**
     * Wall-clock start time; challengeComplete adds the stopwatch's elapsed time to it to get the
     * stop time it stores.
     */
    private long startMillis;


    @Override
    public View getView() {
        return super.getView();
    }

    public interface OnChallengeCompleteListener {
        void onChallengeComplete();
    }

    /**
     * Only 0 (idle) and 2 (running) are assigned; the start button toggles between them.
     */
    private int status;
    /**
     * Seconds between sound cues, compared against whole elapsed seconds in AudioCountDown.
     */
    private long durationToTick = 15;
    /**
     * Makes onCreate reset status only the first time this instance is created.
     */
    private boolean isInitialized = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isInitialized) {
            isInitialized = true;
            status = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflation and view lookups happen once; later calls reuse the cached rootView and its
        // fields.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.challenge_fragment, container, false);

            stopWatchView = (StopWatchView) rootView.findViewById(R.id.stopWatchView);
            startButton = (Button) rootView.findViewById(R.id.startButton);
            startButton.setOnClickListener(this);

            rankImageView = (TextView) rootView.findViewById(R.id.rankImageView);
            rankImageView.setOnClickListener(this);

            todayTopRecord = (TextView) rootView.findViewById(R.id.today_record_value);
            newRecordTextView = (TextView) rootView.findViewById(R.id.new_record);
            todayChallengeInfoTextView = (TextView) rootView.findViewById(R.id.today_challenge_info);
        }

        // Reattached on every call; copies a fixed account string to the clipboard and shows a
        // prompt.
        rootView.findViewById(R.id.weixinOfficialAccount).setOnClickListener(view -> {
            ClipUtil.clip(getActivity(), "offical_weixin", "demo_account");
            Toast.makeText(getActivity(), getString(R.string.clip_offical_weixin_prompt), Toast.LENGTH_SHORT).show();
        });

        // The cached view may still belong to the previous container, and Android refuses to
        // attach a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Both requests run again each time the view is created, refreshing the top record and
        // today's count.
        fetchTodayTopChallengeRecord();
        fetchTodayChallengeCount();

        return rootView;
    }

    /**
     * Kept so that a running timer can be cancelled on stop and in onDestroy.
     */
    private CountDownTimer audioCountDown;

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (audioCountDown != null) {
            audioCountDown.cancel();
        }
    }

    /**
     * Timer that measures elapsed time from the remaining time. For example, ticks landing between
     * 15000 and 15999 ms give 15 whole seconds, 15 % 15 == 0, and a sound plays; 16 seconds gives
     * a remainder and no sound.
     */
    private class AudioCountDown extends CountDownTimer {
        private long millisInFuture;

        public AudioCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            this.millisInFuture = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // With no parent fragment, for instance once detached, the tick does nothing.
            TabPlankFragment parentFragment = (TabPlankFragment) getParentFragment();
            if (parentFragment == null) {
                return;
            }

            long elapsedTime = millisInFuture - millisUntilFinished;
            if ((elapsedTime / 1000) % durationToTick == 0) {
                parentFragment.playAudioSound(0);
            }
        }

        @Override
        public void onFinish() {


        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reads the stored personal best, falling back to the Long.MAX_VALUE "none yet" marker.
        myTopRecordDuration = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getLong("myTopChallengeRecord", Long.MAX_VALUE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private void onStartButtonClick(View view) {

        // A nonzero train status from the parent blocks challenges and shows an alert instead; the
        // cast assumes the parent is a TabPlankFragment.
        int trainStatus = ((TabPlankFragment) getParentFragment()).getTrainStatus();
        if (trainStatus != 0) {
            String title = getActivity().getResources().getString(R.string.attention);
            String message = getActivity().getResources().getString(R.string.train_mode);
            DialogUtil.showAlert(getActivity(), title, message, false, null);

            return;
        }

        if (status == 0) {
            // The stopwatch and the sound timer both run with Long.MAX_VALUE as their length, so
            // only the button ends a challenge.
            stopWatchView.start(Long.MAX_VALUE);
            audioCountDown = new AudioCountDown(Long.MAX_VALUE, 1000);
            audioCountDown.start();
            status = 2;
            startButton.setText(R.string.stop);

            startMillis = System.currentTimeMillis();
            Toast.makeText(getActivity(), getString(R.string.challenge_start), Toast.LENGTH_LONG).show();

        } else if (status == 2) {
            // stop() returns the elapsed milliseconds that the rest of the completion uses.
            long currentElapsedTime = stopWatchView.stop();
            status = 0;
            startButton.setText(R.string.start);
            audioCountDown.cancel();
            challengeComplete(currentElapsedTime);
        }
    }

    private void onRankImageViewClick(View view) {
        Intent intent = new Intent(getActivity(), RankActivity.class);
        intent.putExtra("title", getString(R.string.challenge_rank));
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.startButton:
                onStartButtonClick(view);
                break;
            case R.id.rankImageView:
                onRankImageViewClick(view);
            default:
                break;
        }
    }

    /**
     * Order: persist the result, start an upload, notify the parent, then update the record views.
     * The comparisons use myTopRecordDuration and challengeTopRecordDuration as they stand at this
     * point.
     */
    private void challengeComplete(long currentElapsedTime) {
        DBHelper dbHelper = DBHelper.getInstance(getActivity());
        dbHelper.insertOrUpdate("challenge", currentElapsedTime);

        // Derived stop time; for example, a start of 1,000,000 plus 90,000 ms elapsed stores the
        // pair 1,000,000 and 1,090,000.
        long stopMillis = startMillis + currentElapsedTime;
        dbHelper.insertChallengeDetail(startMillis, stopMillis);
        SyncIntentService.startUpload(getActivity());

        ((TabPlankFragment) getParentFragment()).onChallengeComplete();


        Activity activity = getActivity();
        // The first finished challenge becomes the personal best directly. Because
        // myTopRecordDuration then equals the current time, the strict personal-best checks below
        // do not fire for this run.
        if (myTopRecordDuration == Long.MAX_VALUE) {
            activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putLong("myTopChallengeRecord", currentElapsedTime).apply();
            myTopRecordDuration = currentElapsedTime;
        }

        // Beating today's top record updates the top-record view, which also raises
        // challengeTopRecordDuration to this time, and offers a share dialog.
        if (currentElapsedTime > challengeTopRecordDuration) {
            newRecordTextView.setVisibility(View.VISIBLE);
            newRecordTextView.setText(R.string.break_top_record_text);
            updateTopRecordView(AccountInfo.loadAccount(getActivity()).name, currentElapsedTime);

            newRecordTextView.setVisibility(View.VISIBLE);
            newRecordTextView.setText(R.string.break_top_record_title);
            showShareAlert(getString(R.string.break_top_record_title),
                    getString(R.string.break_top_record_text));


            if (currentElapsedTime > myTopRecordDuration) {
                activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                        .putLong("myTopChallengeRecord", currentElapsedTime).apply();
                myTopRecordDuration = currentElapsedTime;
            }

        } else if (currentElapsedTime > myTopRecordDuration) {
            activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putLong("myTopChallengeRecord", currentElapsedTime).apply();
            myTopRecordDuration = currentElapsedTime;

            newRecordTextView.setVisibility(View.VISIBLE);
            newRecordTextView.setText(R.string.my_new_record);
            showShareAlert(getString(R.string.my_new_record), getString(R.string.break_top_record_text));
        }


    }

    /**
     * Exposes the current challenge state (0 idle, 2 running) to other classes.
     */
    public int getStatus() {
        return status;
    }

    private void fetchTodayTopChallengeRecord() {
        int topNumber = 1;
        // Appending 1 requests only the single top record.
        String url = Config.TODAY_CHALLENGE_TOP_RECORD_URL + topNumber;
        HttpUtil.get(getActivity(), url, RecordList.class, new HttpUtil.HttpResponseListener<RecordList>() {
            @Override
            public void onSuccess(RecordList recordList) {
                // A reply that arrives after the fragment has detached is ignored, because
                // getString and the views need an attached activity.
                if (getActivity() == null) {
                    return;
                }
                if (recordList != null && recordList.getCode() == 0 && recordList.getRecordList().size() > 0) {
                    Record topRecordObj = recordList.getRecordList().get(0);

                    String username = topRecordObj.getOwner().name;
                    // The record's duration is its end time minus its start time, both in
                    // milliseconds.
                    long topRecord = topRecordObj.endMillis - topRecordObj.startMillis;
                    updateTopRecordView(username, topRecord);
                }
            }

            @Override
            public void onFail() {
                if (getActivity() == null) {
                    return;
                }
                todayTopRecord.setText(getString(R.string.net_error));
            }
        });
    }

    private void fetchTodayChallengeCount() {
        HttpUtil.getClient(getActivity()).get(getActivity(), Config.TODAY_CHALLENGE_COUNT_URL, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String countString) {

                // The count line is shown only for a non-empty body that parses to more than 0.
                if (!TextUtils.isEmpty(countString)) {
                    long challengeCount = Long.parseLong(countString);
                    if (challengeCount > 0) {
                        todayChallengeInfoTextView.setVisibility(View.VISIBLE);
                        todayChallengeInfoTextView.setText(MyApp.getInstance().getResources().getString(R.string.today_challenge_info, challengeCount));
                    }
                }
            }

            // On failure the info line is left unchanged.
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

    /**
     * Also stores topRecord as the bar that later challenges must beat, then formats it with
     * localised unit strings and drops the milliseconds. For example, 3,725,000 ms gives 1 hour, 2
     * minutes and 5 seconds, while 125,000 ms has no hours and shows 2 minutes and 5 seconds.
     */
    private void updateTopRecordView(String username, long topRecord) {

        StringBuilder sb = new StringBuilder();
        sb.append(username).append(" ");
        this.challengeTopRecordDuration = topRecord;
        int hours = (int) (this.challengeTopRecordDuration / 3600000L);
        int mins = (int) (this.challengeTopRecordDuration % 3600000L / 60000L);
        int seconds = (int) (this.challengeTopRecordDuration % 60000L / 1000L);

        if (hours > 0) {
            sb.append(hours).append(getString(R.string.hour))
                    .append(mins).append(getString(R.string.minute))
                    .append(seconds).append(getString(R.string.second));
        } else {
            sb.append(mins).append(getString(R.string.minute))
                    .append(seconds).append(getString(R.string.second));
        }

        todayTopRecord.setText(sb.toString());
    }

    private void showShareAlert(String title, String message) {
        DialogUtil.showAlert(getActivity(), title, message,
                true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case AlertDialog.BUTTON_POSITIVE:
                                // Positive: screenshot the whole window, open the post editor with
                                // the image path, then switch the parent to tab 3.
                                String imagePath = Util.takeScreenShot(getActivity().getWindow().getDecorView());
                                Intent intent = new Intent(getActivity(), MaopaoAddActivity_.class);
                                intent.putExtra("shareImgPath", imagePath);
                                startActivity(intent);
                                dialog.dismiss();

                                ((TabPlankFragment) getParentFragment()).setCurrentTab(3, false);

                                break;
                            case AlertDialog.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }
}
