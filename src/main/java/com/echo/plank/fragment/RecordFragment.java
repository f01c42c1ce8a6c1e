/*
 * Shows the last 30 days of records from two database tables. The training table goes into a table
 * view and the challenge table into a line chart, with values in seconds. queryAndUpdateRecord
 * builds the date keys from today backwards, then starts one background query per table. Each
 * result is mapped onto those dates, with missing days set to 0. The fragment registers with
 * EventBus when its view is created and unregisters when it is destroyed, so a RecordSynced event
 * reloads both tables. Tapping a table cell shows that day's training time.
 */
package com.echo.plank.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.dacer.androidcharts.LineView;
import com.echo.plank.R;
import com.echo.plank.event.EventMessage;
import com.echo.plank.util.DBHelper;
import com.echo.plank.view.TableView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class RecordFragment extends Fragment implements TableView.OnCellClickListener {

    /**
     * Sets the length of the date list and of both value lists, and the day count passed to the
     * query.
     */
    private static final int DISPLAY_DAY_COUNT = 30;

    private TextView trainDetailTV;
    private ArrayList<String> recordDateList;
    private ArrayList<Integer> challengeRecordDurationList;
    private ArrayList<Long> trainRecordDurationList;
    private TableView tableView;
    private LineView lineView;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is paired with unregister in onDestroyView, so each created view registers once.
        EventBus.getDefault().register(this);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.record_layout, container, false);
            tableView = (TableView) rootView.findViewById(R.id.tableView);
            tableView.setOnCellClickListener(this);
            trainDetailTV = (TextView) rootView.findViewById(R.id.trainDetailTV);
            lineView = (LineView) rootView.findViewById(R.id.line_view);
            lineView.setDrawDotLine(false);

            final HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.scrollView);
            scrollView.scrollTo(220, 220);
        }
        // New lists are made on every view creation before the query, so results for an earlier
        // view are not carried over.
        trainRecordDurationList = new ArrayList<>();
        recordDateList = new ArrayList<>();
        challengeRecordDurationList = new ArrayList<>();
        queryAndUpdateRecord();
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void imVisible() {
    }

    /**
     * The table name is passed as the task parameter. The two tasks finish in either order, and
     * both deliver on the main thread.
     */
    private void queryAndUpdateRecord(String table) {
        new AsyncTask<String, Void, Hashtable<String, Long>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Hashtable<String, Long> doInBackground(String... params) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return null;
                }
                // Returns the durations keyed by date string, which onPostExecute then lays over
                // recordDateList.
                return DBHelper.getInstance(activity).queryLatestRecord(params[0], DISPLAY_DAY_COUNT);
            }

            @Override
            protected void onPostExecute(Hashtable<String, Long> durations) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // A null result, from a lost activity, leaves the views as they were.
                if (durations == null) {
                    return;
                }

                // Any table name other than "train" is treated as challenge data.
                if ("train".equals(table)) {
                    updateTrainRecord(durations);
                } else {
                    updateChallengeRecord(durations);
                }
            }
        }.execute(table);
    }

    /**
     * Builds one entry per date in recordDateList, where index 0 is today, with missing days as 0.
     * It then shows today's detail.
     */
    private void updateTrainRecord(Hashtable<String, Long> durations) {
        trainRecordDurationList.clear();
        for (int i = 0; i < DISPLAY_DAY_COUNT; i++) {
            // recordDateList must already hold DISPLAY_DAY_COUNT dates, which queryAndUpdateRecord
            // fills before starting the tasks.
            String date = recordDateList.get(i);
            if (durations != null) {
                Long duration = durations.get(date);
                if (duration == null) {
                    trainRecordDurationList.add(0L);
                } else {
                    trainRecordDurationList.add(duration);
                }
            } else {
                trainRecordDurationList.add(0L);
            }
        }

        tableView.setDataList(trainRecordDurationList);
        setTrainDetail(0);
        tableView.invalidate();
    }

    private void updateChallengeRecord(Hashtable<String, Long> durations) {
        challengeRecordDurationList.clear();
        for (int i = 0; i < DISPLAY_DAY_COUNT; i++) {
            String date = recordDateList.get(i);
            if (durations != null) {
                Long duration = durations.get(date);
                if (duration == null) {
                    challengeRecordDurationList.add(0);
                } else {
                    //取秒位
                    int second = duration.intValue() / 1000;
                    // Integer division truncates, so 45,900 ms becomes 45.
                    challengeRecordDurationList.add(second);
                }
            } else {
                challengeRecordDurationList.add(0);
            }
        }
        // The labels are newest first, in the same order as the values.
        lineView.setBottomTextList(recordDateList);
        ArrayList<ArrayList<Integer>> dataList = new ArrayList<>();
        dataList.add(challengeRecordDurationList);
        lineView.setDataList(dataList);
        lineView.invalidate();
    }

    /**
     * EventBus calls this method on the main thread, so the views can be touched here after a
     * sync.
     */
    public void onEventMainThread(EventMessage.RecordSynced message) {
        queryAndUpdateRecord();
    }

    public void queryAndUpdateRecord() {
        // Returns when called before the view exists, for example from an event.
        if (lineView == null || tableView == null) return;
        if (getActivity() == null) {
            return;
        }
        // This pattern must match the date keys returned by queryLatestRecord, otherwise every
        // day reads as 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        recordDateList.clear();
        // Index 0 is today and index 29 is 29 days earlier, one day back per step.
        for (int i = 0; i < DISPLAY_DAY_COUNT; i++) {
            String date = simpleDateFormat.format(calendar.getTime());
            recordDateList.add(date);
            calendar.add(Calendar.DATE, -1);
        }
        queryAndUpdateRecord("train");
        queryAndUpdateRecord("challenge");
    }

    @Override
    public void onCellClick(int position) {
        setTrainDetail(position);
    }

    private void setTrainDetail(int position) {
        // Nothing is shown until training data has arrived.
        if (trainRecordDurationList.size() == 0) {
            return;
        }
        long duration = trainRecordDurationList.get(position);
        StringBuffer stringBuffer = new StringBuffer();
        // substring(5) drops the year and its dash, leaving month and day.
        stringBuffer.append(recordDateList.get(position).substring(5));
        if (duration > 0) {
            stringBuffer.append(getResources().getString(R.string.finish_train));
            stringBuffer.append(", ");
            stringBuffer.append(getResources().getString(R.string.train_time));
            // The stored duration is in milliseconds and is shown as whole seconds.
            stringBuffer.append(duration / 1000);
        } else {
            stringBuffer.append(getResources().getString(R.string.do_not_finish_train));
        }
        trainDetailTV.setText(stringBuffer.toString());
    }
}
