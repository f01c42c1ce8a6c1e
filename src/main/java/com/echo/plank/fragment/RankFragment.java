/*
 * Shows a top-10 ranking for one of four kinds, chosen by the rankType fragment argument, using
 * AndroidAnnotations to inflate fragment_rank and inject the views. After injection, init sets up
 * the adapter and the refresh listener and starts the first fetch, and each swipe refresh fetches
 * again. A reply replaces mRecordList only when it has code 0 and at least one record. The adapter
 * then draws each record's avatar, name and hold duration.
 */
package com.echo.plank.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.echo.plank.R;
import com.echo.plank.config.Config;
import com.echo.plank.model.Record;
import com.echo.plank.model.RecordList;
import com.echo.plank.util.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_rank)
public class RankFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Each of the four kinds maps to its own Config URL in fetchRankInfo.
     */
    public static final int TYPE_CHALLENGE_TODAY = 0;
    public static final int TYPE_CHALLENGE_WEEK = 1;
    public static final int TYPE_TRAIN_TODAY = 2;
    public static final int TYPE_TRAIN_WEEK = 3;
    /**
     * Fills the URL's format placeholder as the number of entries to request.
     */
    public static final int topCount = 10;
    @FragmentArg
    int rankType;
    @ViewById(R.id.listView)
    ListView listView;
    @ViewById(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.loadFailedTextView)
    TextView loadFailedTextView;

    RankAdapter rankAdapter;
    RecordList mRecordList;

    @AfterViews
    void init() {
        rankAdapter = new RankAdapter();
        listView.setAdapter(rankAdapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.google_blue, R.color.google_green, R.color.google_red, R.color.google_yellow);
        // The first fetch from init runs without showing the spinner.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(this);

        fetchRankInfo();
    }

    @Override
    public void onRefresh() {
        fetchRankInfo();
    }

    private void fetchRankInfo() {

        // A rankType outside the four cases leaves url empty.
        String url = "";
        switch (rankType) {
            case TYPE_CHALLENGE_TODAY:
                url = String.format(Config.CHALLENGE_TODAY_RANK_URL, topCount);
                break;
            case TYPE_CHALLENGE_WEEK:
                url = String.format(Config.CHALLENGE_WEEK_RANK_URL, topCount);
                break;
            case TYPE_TRAIN_TODAY:
                url = String.format(Config.TRAIN_TODAY_RANK_URL, topCount);
                break;
            case TYPE_TRAIN_WEEK:
                url = String.format(Config.TRAIN_WEEK_RANK_URL, topCount);
                break;
        }

        // No request is sent, so the list, the failure text and the refresh indicator stay as they
        // are.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        HttpUtil.get(getActivity(), url, RecordList.class, new HttpUtil.HttpResponseListener<RecordList>() {
            @Override
            public void onSuccess(RecordList recordList) {
                // Replies can arrive after the fragment has lost its activity, and then nothing is
                // touched.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                swipeRefreshLayout.setRefreshing(false);

                // Only a code-0 response with at least one record replaces mRecordList and hides
                // the failure text. Any other response keeps the previous rows and shows it.
                if (recordList != null && recordList.getCode() == 0
                        && recordList.getRecordList() != null
                        && recordList.getRecordList().size() > 0) {

                    mRecordList = recordList;
                    rankAdapter.notifyDataSetChanged();
                    loadFailedTextView.setVisibility(View.GONE);
                } else {
                    loadFailedTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                swipeRefreshLayout.setRefreshing(false);
                loadFailedTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    class RankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Shows 0 rows until a code-0 list arrives. getItem and getView rely on being asked
            // only for positions below this count.
            if (mRecordList != null && mRecordList.getCode() == 0) {
                return mRecordList.getRecordList().size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return mRecordList.getRecordList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.rank_list_row, parent, false);
                holder = new Holder();
                holder.headIcon = (CircleImageView) convertView.findViewById(R.id.headIconCircleImageView);
                holder.userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
                holder.durationTextView = (TextView) convertView.findViewById(R.id.durationTextView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.update(mRecordList.getRecordList().get(position));

            return convertView;
        }

        class Holder {
            CircleImageView headIcon;
            TextView userNameTextView;
            TextView durationTextView;

            void update(Record record) {
                // A null record or one with a nonzero code returns early, so a reused row keeps
                // the contents it last showed.
                if (record == null || record.getCode() != 0) {
                    return;
                }

                ImageLoader.getInstance().displayImage(record.getOwner().avatar, headIcon);
                userNameTextView.setText(record.getOwner().name);
                // The duration is the hold time in milliseconds, end minus start.
                long durationMillis = record.endMillis - record.startMillis;

                String durationText = "";

                // Over one hour uses hours, minutes and seconds, so 3,725,000 ms gives 1 h,
                // 125,000/60,000 = 2 min and 5,000/1,000 = 5 s. Exactly 3,600,000 ms falls to the
                // minute branch as 60 min 0 s.
                if (durationMillis > 60 * 60 * 1000) {
                    durationText = getString(R.string.duration_hour,
                            durationMillis / (60 * 60 * 1000),
                            (durationMillis % (60 * 60 * 1000)) / (60 * 1000),
                            (durationMillis % (60 * 1000)) / 1000
                    );
                } else {
                    // 95,000 ms gives 1 min and 35 s, and any hours are folded into the minutes.
                    durationText = getString(R.string.duration_minute,
                            durationMillis / (60 * 1000),
                            (durationMillis % (60 * 1000)) / 1000
                    );
                }

                durationTextView.setText(durationText);
            }
        }
    }
}
