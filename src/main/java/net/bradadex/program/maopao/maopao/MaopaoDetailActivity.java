package net.bradadex.program.maopao.maopao;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.echo.plank.R;
import com.echo.plank.util.ClipUtil;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;

import net.bradadex.program.app.LoginActivity_;
import net.bradadex.program.app.MyApp;
import net.bradadex.program.maopao.BaseToolBarActivity;
import net.bradadex.program.maopao.common.network.MyAsyncHttpClient;
import net.bradadex.program.maopao.model.AccountInfo;
import net.bradadex.program.maopao.model.BaseComment;
import net.bradadex.program.maopao.model.Maopao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One maopao with its comments, given whole (mMaopaoObject) or by id (mTweetId); the user adds
 * comments below it.
 */
public class MaopaoDetailActivity extends BaseToolBarActivity {

    static final int RESULT_LOGIN = 1;

    ListView listView;
    SwipeRefreshLayout swipeRefreshLayout;

    Maopao.MaopaoObject mMaopaoObject;
    ClickParam mClickParam;
    boolean isPrivate;
    int mTweetId;
    boolean mIsStartFromNotification;

    private View mHeader;
    private EditText mCommentEditText;
    private final ArrayList<BaseComment> mComments = new ArrayList<>();
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mComments.size();
        }

        @Override
        public Object getItem(int position) {
            return mComments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mComments.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.maopao_comment_item, parent, false);
            }
            BaseComment comment = mComments.get(position);
            ((TextView) view.findViewById(R.id.name)).setText(comment.owner.name);
            ((TextView) view.findViewById(R.id.content)).setText(comment.content);
            ((TextView) view.findViewById(R.id.time)).setText(DateUtils.getRelativeTimeSpanString(comment.created_at));
            return view;
        }
    };

    /**
     * Whom a new comment answers: the comment box starts with "@name ".
     */
    public static class ClickParam implements Serializable {
        public String name;

        public ClickParam(String name) {
            this.name = name;
        }
    }

    void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.maopao_detail);
        mCommentEditText = (EditText) findViewById(R.id.commentEditText);
        findViewById(R.id.sendCommentButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping someone else's comment answers it.
                BaseComment comment = (BaseComment) parent.getItemAtPosition(position);
                if (comment != null && !comment.isMy()) {
                    reply(new ClickParam(comment.owner.name));
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });
        if (mMaopaoObject != null) {
            mTweetId = mMaopaoObject.id;
            showMaopao();
        }
        if (mClickParam != null) {
            reply(mClickParam);
        }
        if (mIsStartFromNotification) {
            MyAsyncHttpClient.createClient(this).post(MaopaoListFragment.NOTIFICATION_URL + "/read",
                    new BlackholeHttpResponseHandler());
        }
        swipeRefreshLayout.setRefreshing(true);
        load();
    }

    private void reply(ClickParam param) {
        mCommentEditText.setText("@" + param.name + " ");
        mCommentEditText.setSelection(mCommentEditText.length());
    }

    private void showMaopao() {
        if (mHeader == null) {
            mHeader = MaopaoListFragment.bindItem(null, listView, mMaopaoObject);
            listView.addHeaderView(mHeader, null, false);
        } else {
            MaopaoListFragment.bindItem(mHeader, listView, mMaopaoObject);
        }
        mComments.clear();
        mComments.addAll(mMaopaoObject.comment_list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The maopao comes back with all its comments.
     */
    private void load() {
        MyAsyncHttpClient.createClient(this).get(MaopaoListFragment.MAOPAO_URL + "/" + mTweetId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                swipeRefreshLayout.setRefreshing(false);
                try {
                    mMaopaoObject = new Maopao.MaopaoObject(response.getJSONObject("data"));
                    showMaopao();
                } catch (JSONException e) {
                    Toast.makeText(MaopaoDetailActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(MaopaoDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendComment() {
        final String content = mCommentEditText.getText().toString().trim();
        if (content.isEmpty() || mMaopaoObject == null) {
            return;
        }
        if (!AccountInfo.isLogin(this)) {
            startActivityForResult(new Intent(this, LoginActivity_.class), RESULT_LOGIN);
            return;
        }
        RequestParams params = new RequestParams("content", content);
        String url = MaopaoListFragment.MAOPAO_URL + "/" + mMaopaoObject.id + "/comment";
        MyAsyncHttpClient.createClient(this).post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    mComments.add(new BaseComment(response.getJSONObject("data")));
                    mMaopaoObject.comments++;
                    mMaopaoObject.comment_list = new ArrayList<>(mComments);
                    MaopaoListFragment.bindItem(mHeader, listView, mMaopaoObject);
                    mAdapter.notifyDataSetChanged();
                    mCommentEditText.setText("");
                } catch (JSONException e) {
                    Toast.makeText(MaopaoDetailActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(MaopaoDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies the text; the author may also delete the maopao.
     */
    void action_more() {
        if (mMaopaoObject == null) {
            return;
        }
        final boolean isMine = mMaopaoObject.owner_id == MyApp.sUserObject.id;
        String[] items = isMine
                ? new String[]{getString(R.string.maopao_copy), getString(R.string.maopao_delete)}
                : new String[]{getString(R.string.maopao_copy)};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    ClipUtil.clip(MaopaoDetailActivity.this, "maopao", mMaopaoObject.content);
                    Toast.makeText(MaopaoDetailActivity.this, R.string.maopao_copied, Toast.LENGTH_SHORT).show();
                } else {
                    delete();
                }
            }
        }).show();
    }

    private void delete() {
        String url = MaopaoListFragment.MAOPAO_URL + "/" + mMaopaoObject.id + "/delete";
        MyAsyncHttpClient.createClient(this).post(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.optInt("code", -1) == 0) {
                    finish();
                } else {
                    Toast.makeText(MaopaoDetailActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    void close() {
        finish();
    }

    /**
     * Back from signing in, the comment that asked for it is sent.
     */
    void onResultLogin(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            sendComment();
        }
    }
}
