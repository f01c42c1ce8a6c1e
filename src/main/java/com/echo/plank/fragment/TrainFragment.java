/*
 * Runs a plank training session of several timed holds separated by rests. The set count, hold
 * length and rest length come from the default shared preferences, stored as seconds and kept in
 * milliseconds; a preference listener keeps them current. The start button begins a hold on the
 * StopWatchView alongside an AudioCountDown that plays cues. Each onTimeUp either starts a
 * RestCountDown, which starts the next hold when it ends, or, after the last set, records the
 * session, starts an upload and updates a streak that can lengthen the hold. The parent must be a
 * TabPlankFragment, which supplies sounds, challenge status and tab switching.
 */
package com.echo.plank.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.echo.plank.R;
import com.echo.plank.activity.PostActivity;
import com.echo.plank.config.Config;
import com.echo.plank.service.SyncIntentService;
import com.echo.plank.util.ClipUtil;
import com.echo.plank.util.Constant;
import com.echo.plank.util.DBHelper;
import com.echo.plank.util.DialogUtil;
import com.echo.plank.util.HttpUtil;
import com.echo.plank.util.Util;
import com.echo.plank.view.StopWatchView;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import net.bradadex.program.app.MyApp;
import net.bradadex.program.maopao.maopao.MaopaoAddActivity_;

/**
 * The fragment is itself the click, stopwatch-event and preference-change listener, so all three
 * kinds of callback land on the shared fields below.
 */
public class TrainFragment extends Fragment implements View.OnClickListener,
		StopWatchView.OnCountDownEventListener, SharedPreferences.OnSharedPreferenceChangeListener {
	public interface OnTrainCompleteListener {
		void onTrainComplete();
	}

	private StopWatchView stopWatchView;
	private View rootView;
	private Button startButton;
	LinearLayout restLayout;
	private TextView countdownView;
	/**
	 * Rest length in milliseconds; the preference holds seconds.
	 */
	private int duration_per_reset;
	private CountDownTimer restCountDownTimer;
	private int status;
	private int duration_per_time;
	/**
	 * Number of the set in progress; beginTrain increments it before starting a hold, so it is 1
	 * during the first hold and goes back to 0 on stop or completion.
	 */
	private int currentTimes;
	private int trainTimes;
	private CountDownTimer audioCountDownTimer;
	private SharedPreferences sharedPreferences;
	private String durationPerTimeKey;
	private String durationPerResetKey;
	private String trainTimesKey;
	/**
	 * Interval in seconds between tick sounds during a hold.
	 */
	private long durationToTick = 15;
	private TextView todayTrainInfoTextView;
	private TextView currentTrainPlanValue;
	private TextView trainFinishTextView;
	private TextView questionTextView;
	private boolean isInitialized = false;
	/**
	 * Wall-clock times of the session's start and end, stored with the training detail.
	 */
	private long startMillis;
	private long endMillis;

	/**
	 * Timer for the rest between sets; finishing it starts the next hold, so sets follow each
	 * other without another button press.
	 */
	private class RestCountDown extends CountDownTimer {
		public RestCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			restLayout.setVisibility(View.INVISIBLE);
			startButton.setEnabled(true);
			beginTrain();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 29,600 ms left shows as 29.
			countdownView.setText("" + (int) (millisUntilFinished / 1000));
		}
	}

	/**
	 * Parses the three preferences, falling back on unparsable text: "45" gives 45,000 ms, "abc"
	 * gives 30,000 ms. It needs an attached activity for the resources and preferences.
	 */
	private void init() {
		status = 0;
		isInitialized = true;

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		durationPerTimeKey = getResources()
				.getString(R.string.duration_per_time_key);
		String time = sharedPreferences.getString(durationPerTimeKey, "30");
		try {
			duration_per_time = Integer.valueOf(time) * 1000;
		} catch (Exception exception) {
			duration_per_time = 30 * 1000;
		}

		durationPerResetKey = getResources().getString(
				R.string.duration_per_reset_key);
		time = sharedPreferences.getString(durationPerResetKey, "30");
		try {
			duration_per_reset = Integer.valueOf(time) * 1000;
		} catch (Exception exception) {
			duration_per_reset = 30 * 1000;
		}

		trainTimesKey = getResources().getString(R.string.times_per_set_key);
		time = sharedPreferences.getString(trainTimesKey, "3");
		try {
			trainTimes = Integer.valueOf(time);
		} catch (Exception exception) {
			trainTimes = 3;
		}
		// A count of zero or less would never equal currentTimes, which is at least 1 once a hold
		// starts, so onTimeUp would schedule rests without end.
		if (trainTimes <= 0) {
			trainTimes = 3;
		}

		currentTimes = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init registers the preference listener, so it runs once per instance.
		if (!isInitialized) {
			init();
		}

	}

	@Override
	public View getView() {
		return super.getView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so inflation and listener wiring happen once and
		// later calls reuse the same widgets and state.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.train_fragment, container,
					false);
			stopWatchView = (StopWatchView) rootView
					.findViewById(R.id.stopWatchView);
			startButton = (Button) rootView.findViewById(R.id.startButton);
			startButton.setOnClickListener(view -> {
				onStartButtonClick();
			});
			restLayout = (LinearLayout) rootView.findViewById(R.id.restLayout);
			countdownView = (TextView) rootView
					.findViewById(R.id.countDownTextView);
			todayTrainInfoTextView = (TextView) rootView
					.findViewById(R.id.today_train_info);
			currentTrainPlanValue = (TextView) rootView
					.findViewById(R.id.current_train_plan_value);

			stopWatchView.setCountDownEventListener(this);
			trainFinishTextView = (TextView) rootView
					.findViewById(R.id.train_finish);
			questionTextView = (TextView) rootView
					.findViewById(R.id.question_textView);
			questionTextView.setOnClickListener(this);
		}

		// Refreshed on every call; for 3 sets, 30,000 ms holds and 30,000 ms rests the arguments
		// are 3, 30, 30.
		String currentTrainPlanText = getActivity().getResources().getString(
				R.string.current_train_plan_value, trainTimes,
				duration_per_time / 1000, duration_per_reset / 1000);
		currentTrainPlanValue.setText(currentTrainPlanText);

		// The cached view may still sit in its former container, and a view that has a parent
		// cannot be added to another, so it is detached first.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}

		// Copies a fixed text to the clipboard and confirms with a toast.
		rootView.findViewById(R.id.weixinOfficialAccount).setOnClickListener(
				view -> {
					ClipUtil.clip(getActivity(), "offical_weixin",
							"example_account");
					Toast.makeText(getActivity(),
							getString(R.string.clip_offical_weixin_prompt),
							Toast.LENGTH_SHORT).show();
				});

		// Requests today's figure again each time the view is created.
		fetchTodayTrainCount();

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timers run independently of the fragment; cancelling them keeps their callbacks from
		// touching it after destruction.
		if (restCountDownTimer != null) {
			restCountDownTimer.cancel();
		}

		if (audioCountDownTimer != null) {
			audioCountDownTimer.cancel();
		}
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

	/**
	 * Runs alongside one hold with the same length, so its cues line up with the stopwatch.
	 */
	private class AudioCountDown extends CountDownTimer {
		private long millisInFuture;

		public AudioCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.millisInFuture = millisInFuture;
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			TabPlankFragment parent = (TabPlankFragment) getParentFragment();
			if (parent == null) {
				return;
			}

			// Elapsed seconds are measured against the full length. With 30,000 ms and 15,000 ms
			// left, 15 s have passed and 15 % 15 is 0, so sound 0 plays. The first tick also
			// truncates to 0 elapsed seconds and plays it.
			long elapsedSeconds = (millisInFuture - millisUntilFinished) / 1000;
			if (elapsedSeconds % durationToTick == 0) {
				parent.playAudioSound(0);
			}

			// Only in the final set, when the remaining time truncates to 5 seconds, sound 2
			// plays.
			if (currentTimes == trainTimes
					&& millisUntilFinished / 1000 == 5) {
				parent.playAudioSound(2);
			}
		}
	}

	/**
	 * Dispatches clicks by view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startButton:
			onStartButtonClick();
			break;
		case R.id.question_textView:
			onQuestionTextViewClick();
			break;
		}
	}

	/**
	 * Opens PostActivity on the guide page, with image clicks disabled.
	 */
	private void onQuestionTextViewClick() {
		Intent intent = new Intent(getActivity(), PostActivity.class);
		intent.putExtra("title", getString(R.string.plank_guide));
		intent.putExtra("enableImageClick", false);
		intent.putExtra("url", "http://guide.example/?json=get_post&post_id=13");
		startActivity(intent);
	}

	// status 0: not training, 2: training in progress
	private void onStartButtonClick() {
		// A nonzero challenge status in the parent blocks training; returning here leaves status
		// unchanged.
		TabPlankFragment tabPlankFragment = (TabPlankFragment) getParentFragment();
		if (tabPlankFragment.getChallengeStatus() != 0) {
			String title = getActivity().getResources().getString(
					R.string.attention);
			String message = getActivity().getResources().getString(
					R.string.challenge_mode);
			DialogUtil.showAlert(getActivity(), title, message, false, null);
			return;
		}
		// The start time is taken right after the first hold begins.
		if (status == 0) {
			trainFinishTextView.setVisibility(View.INVISIBLE);
			status = 2;
			startButton.setText(R.string.stop);
			beginTrain();
			startMillis = System.currentTimeMillis();
		} else if (status == 2) {
			stopWatchView.stop();
			audioCountDownTimer.cancel();
			status = 0;
			currentTimes = 0;
			startButton.setText(R.string.tryAgain);
			trainFail();
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	/**
	 * With three sets, the holds end with currentTimes at 1 and 2, which lead to rests, then at 3,
	 * which completes the session.
	 */
	@Override
	public void onTimeUp() {
		if (trainTimes == currentTimes) {
			currentTimes = 0;
			trainComplete();
		} else {
			haveRest();
		}
	}

	/**
	 * A new cue timer is made for each hold, using the current hold length.
	 */
	private void beginTrain() {
		currentTimes++;
		stopWatchView.start(duration_per_time);
		audioCountDownTimer = new AudioCountDown(duration_per_time, 1000);
		audioCountDownTimer.start();
	}

	/**
	 * Plays sound 1 and disables the start button for the rest; RestCountDown's finish enables it
	 * again.
	 */
	private void haveRest() {
		TabPlankFragment parent = (TabPlankFragment) getParentFragment();
		parent.playAudioSound(1);
		restLayout.setVisibility(View.VISIBLE);
		stopWatchView.stop();
		startButton.setEnabled(false);
		restCountDownTimer = new RestCountDown(duration_per_reset, 1000);
		restCountDownTimer.start();
	}

	/**
	 * Does nothing when detached, since the database, toast and dialog need the activity.
	 */
	private void trainComplete() {
		if (getActivity() == null) {
			return;
		}

		status = 0;
		endMillis = System.currentTimeMillis();

		DBHelper dbHelper = DBHelper.getInstance(getActivity());
		// Stores the total hold time, e.g. 3 × 30,000 = 90,000 ms, then the session's start and
		// end times.
		dbHelper.insertOrUpdate("train",
				trainTimes * duration_per_time);
		dbHelper.insertTrainDetail(startMillis, endMillis);
		SyncIntentService.startUpload(getActivity());

		// after more than five finished trainings in a row, add five seconds per set
		int continueFinishTimes = sharedPreferences.getInt(
				"continueFinishTrainTimes", 0);
		// Below the threshold the streak count goes up by one. At the threshold it goes back to 0
		// and the hold grows by one step, saved as seconds. Saving that key also triggers
		// onSharedPreferenceChanged, which parses it again and refreshes the plan text.
		if (continueFinishTimes < Constant.CONTINUE_FINISH_TRAIN_TIMES_TO_ADD_DURATION) {
			sharedPreferences
					.edit()
					.putInt("continueFinishTrainTimes",
							continueFinishTimes + 1).apply();
		} else {
			continueFinishTimes = 0;
			sharedPreferences
					.edit()
					.putInt("continueFinishTrainTimes",
							continueFinishTimes).apply();
			duration_per_time += Constant.ADD_DURATION_STEP;
			sharedPreferences.edit()
					.putString(durationPerTimeKey,
							Integer.toString(duration_per_time / 1000)).apply();
			Toast.makeText(getActivity(), getString(R.string.add_5_train_second),
					Toast.LENGTH_LONG).show();
		}

		startButton.setText(R.string.again);
		stopWatchView.stop();
		trainFinishTextView.setVisibility(View.VISIBLE);
		showTrainFinishDialog();
		TabPlankFragment parent = (TabPlankFragment) getParentFragment();
		parent.onTrainComplete();
	}

	/**
	 * The positive button takes a screenshot of the window's decor view, opens MaopaoAddActivity_
	 * with its path and a sharing flag, and switches the parent to tab 3.
	 */
	private void showTrainFinishDialog() {
		String message = getActivity().getResources().getString(R.string.share_train_plan);
		DialogUtil.showAlert(getActivity(), "完成今日平板支撑训练", message,
				true, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							dialog.dismiss();
							String imageUri = Util.takeScreenShot(getActivity().getWindow().getDecorView());
							Intent intent = new Intent(getActivity(), MaopaoAddActivity_.class);
							intent.putExtra("shareImgPath", imageUri);
							intent.putExtra("isSharing", true);
							startActivity(intent);
							TabPlankFragment parent = (TabPlankFragment) getParentFragment();
							parent.setCurrentTab(3, false);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						}
					}
				});
	}

	/**
	 * Resets the streak to 0 so that longer holds need an unbroken run of completed sessions.
	 */
	private void trainFail() {
		String message = getActivity().getResources().getString(
				R.string.failMessage);
		String title = getActivity().getResources()
				.getString(R.string.fail);
		sharedPreferences.edit().putInt("continueFinishTrainTimes", 0).apply();
		DialogUtil.showAlert(getActivity(), title, message, false, null);
	}

	/**
	 * Reparses only the changed key, falls back on parse errors or values of zero or less, then
	 * refreshes the plan text. It returns early when detached because that text needs the
	 * activity's resources. Holds started after a change use the new value.
	 */
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		if (getActivity() == null)
			return;

		if (key.equals(durationPerTimeKey)) {
			String time = sharedPreferences.getString(key, "60");
			try {
				duration_per_time = Integer.valueOf(time) * 1000;
			} catch (Exception exception) {
				duration_per_time = 30 * 1000;
			}
			// Zero or negative values fall back to the defaults here. init checks only the sets.
			if (duration_per_time <= 0) {
				duration_per_time = 30 * 1000;
			}
		} else if (key.equals(trainTimesKey)) {
			String time = sharedPreferences.getString(key, "3");
			try {
				trainTimes = Integer.valueOf(time);
			} catch (Exception exception) {
				trainTimes = 3;
			}
			if (trainTimes <= 0) {
				trainTimes = 3;
			}
		} else if (key.equals(durationPerResetKey)) {
			String time = sharedPreferences.getString(key, "30");
			try {
				duration_per_reset = Integer.valueOf(time) * 1000;
			} catch (Exception exception) {
				duration_per_reset = 30 * 1000;
			}
			if (duration_per_reset <= 0) {
				duration_per_reset = 30 * 1000;
			}
		}

		String currentTrainPlanText = getActivity().getResources().getString(
				R.string.current_train_plan_value, trainTimes,
				duration_per_time / 1000, duration_per_reset / 1000);
		currentTrainPlanValue.setText(currentTrainPlanText);
	}

	/**
	 * Returns 0 or 2, as described at onStartButtonClick.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Fetches today's training figure and shows it only when the body parses as a number above 0.
	 * Other bodies and failed requests leave the label unchanged, and a response that arrives
	 * after detaching is dropped.
	 */
	private void fetchTodayTrainCount() {
		HttpUtil.getClient(MyApp.getInstance()).get(MyApp.getInstance(), Config.TODAY_TRAIN_COUNT_URL,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						if (getActivity() == null) {
							return;
						}

						if (!TextUtils.isEmpty(responseString)) {
							try {
								long todayTrainTime = Long.parseLong(responseString);
								if (todayTrainTime > 0) {
									todayTrainInfoTextView.setVisibility(View.VISIBLE);
									todayTrainInfoTextView.setText(getString(
											R.string.today_train_info,
											todayTrainTime));
								}
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					}
				});
	}
}
