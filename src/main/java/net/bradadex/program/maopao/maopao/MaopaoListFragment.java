package net.bradadex.program.maopao.maopao;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.echo.plank.R;
import com.echo.plank.config.Config;
import com.echo.plank.event.EventMessage;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.bradadex.program.app.LoginActivity_;
import net.bradadex.program.app.MyApp;
import net.bradadex.program.maopao.FootUpdate;
import net.bradadex.program.maopao.common.Global;
import net.bradadex.program.maopao.common.network.MyAsyncHttpClient;
import net.bradadex.program.maopao.model.AccountInfo;
import net.bradadex.program.maopao.model.Maopao;
import net.bradadex.program.maopao.model.NotifyObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The maopao feed, newest first, in pages of PAGE_SIZE: pull to refresh, the next page when the
 * last row shows, and the count of unread notifications above it.
 */
public class MaopaoListFragment extends Fragment implements FootUpdate.LoadMore {

    public enum Type {
        time
    }

    static final String MAOPAO_URL = Global.HOST + "/api/maopao";
    static final String NOTIFICATION_URL = Global.HOST + "/api/notification";
    private static final int PAGE_SIZE = 20;

    ListView listView;
    View blankLayout;
    View commonEnterRoot;
    FloatingActionButton floatButton;
    TextView unreadCountTextView;

    Type mType = Type.time;
    /**
     * Shows only this user's maopao when not 0.
     */
    int userId;
    int ownerId;
    boolean showUnreadTextView = true;

    private SwipeRefreshLayout swipeRefreshLayout;
    private FootUpdate mFootUpdate;
    private final ArrayList<Maopao.MaopaoObject> mData = new ArrayList<>();
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mData.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The last row asks for the next page, unless the last one was short.
            if (position == mData.size() - 1 && !mNoMore && !mLoading) {
                mFootUpdate.showLoading();
                loadMore();
            }
            return bindItem(convertView, parent, mData.get(position));
        }
    };
    private boolean mNoMore;
    private boolean mLoading;
    private NotifyObject mUnreadNotify;

    void init() {
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mFootUpdate = new FootUpdate();
        mFootUpdate.init(listView, LayoutInflater.from(getActivity()), this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MaopaoDetailActivity_.intent(MaopaoListFragment.this)
                        .mMaopaoObject(mData.get(position))
                        .isPrivate(MaopaoListFragment.this instanceof PrivateMaopaoListFragment)
                        .start();
            }
        });
        if (unreadCountTextView != null) {
            unreadCountTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUnreadNotifications();
                }
            });
        }
    }

    /**
     * Signed in, this posts a new maopao; otherwise it signs in first.
     */
    void floatButton() {
        Class<?> next = AccountInfo.isLogin(getActivity()) ? MaopaoAddActivity_.class : LoginActivity_.class;
        startActivity(new Intent(getActivity(), next));
    }

    /**
     * Coming back from posting, a detail or signing in shows the feed as the server has it now.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            refresh();
        }
    }

    private void refresh() {
        swipeRefreshLayout.setRefreshing(true);
        load(0);
        if (unreadCountTextView != null && AccountInfo.isLogin(getActivity())) {
            loadUnreadCount();
        }
    }

    @Override
    public void loadMore() {
        if (!mData.isEmpty()) {
            load(mData.get(mData.size() - 1).id);
        }
    }

    int getUserId() {
        return userId;
    }

    /**
     * lastId 0 asks for the first page; otherwise the page of maopao older than lastId.
     */
    private void load(final int lastId) {
        mLoading = true;
        String url = MAOPAO_URL + "?type=" + mType + "&last_id=" + lastId + "&user_id=" + getUserId();
        MyAsyncHttpClient.createClient(getActivity()).get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                mLoading = false;
                if (listView == null) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONArray data = response.getJSONArray("data");
                    if (lastId == 0) {
                        mData.clear();
                    }
                    for (int i = 0; i < data.length(); i++) {
                        mData.add(new Maopao.MaopaoObject(data.getJSONObject(i)));
                    }
                    mNoMore = data.length() < PAGE_SIZE;
                    mFootUpdate.dismiss();
                } catch (JSONException e) {
                    mFootUpdate.showFail();
                }
                blankLayout.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                mLoading = false;
                if (listView == null) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                mFootUpdate.showFail();
                Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Counts the signed-in user's unread notifications, for this feed and for the badge of the
     * plank tab (EventMessage.UnreadCount).
     */
    private void loadUnreadCount() {
        MyAsyncHttpClient.createClient(getActivity()).get(NOTIFICATION_URL, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray data = response.optJSONArray("data");
                if (data == null) {
                    return;
                }
                int count = 0;
                mUnreadNotify = null;
                try {
                    for (int i = 0; i < data.length(); i++) {
                        NotifyObject notify = new NotifyObject(data.getJSONObject(i));
                        if (notify.isUnRead()) {
                            count++;
                            if (mUnreadNotify == null) {
                                mUnreadNotify = notify;
                            }
                        }
                    }
                } catch (JSONException e) {
                    return;
                }
                MyApp.unreadCount = count;
                EventBus.getDefault().postSticky(new EventMessage.UnreadCount(count));
                if (unreadCountTextView != null) {
                    unreadCountTextView.setText(getString(R.string.maopao_unread_count, count));
                    unreadCountTextView.setVisibility(showUnreadTextView && count > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Opens the maopao of the newest unread notification; the detail marks them read.
     */
    private void showUnreadNotifications() {
        unreadCountTextView.setVisibility(View.GONE);
        MyApp.unreadCount = 0;
        EventBus.getDefault().post(new EventMessage.UnreadTextClicked());
        if (mUnreadNotify != null) {
            MaopaoDetailActivity_.intent(this)
                    .mTweetId(mUnreadNotify.target_id)
                    .mIsStartFromNotification(true)
                    .start();
        }
    }

    /**
     * Fills a maopao_list_item row (a new one when convertView is null); the detail uses it for
     * its header too.
     */
    static View bindItem(View convertView, ViewGroup parent, Maopao.MaopaoObject maopao) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.maopao_list_item, parent, false);
        }
        ImageLoader.getInstance().displayImage(maopao.owner.avatar, (ImageView) view.findViewById(R.id.icon));
        ((TextView) view.findViewById(R.id.name)).setText(maopao.owner.name);
        ((TextView) view.findViewById(R.id.time)).setText(DateUtils.getRelativeTimeSpanString(maopao.created_at));
        ((TextView) view.findViewById(R.id.content)).setText(maopao.content);
        ((TextView) view.findViewById(R.id.commentCount)).setText(
                parent.getContext().getString(R.string.maopao_comment_count, maopao.comments));
        ImageView image = (ImageView) view.findViewById(R.id.image);
        if (TextUtils.isEmpty(maopao.image)) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(maopao.image + Config.QINIU_SCALE_MAOPAO_SINGLE_IMAGE_MODE, image);
        }
        MaopaoLocationArea.bind((TextView) view.findViewById(R.id.location), maopao);
        return view;
    }
}
