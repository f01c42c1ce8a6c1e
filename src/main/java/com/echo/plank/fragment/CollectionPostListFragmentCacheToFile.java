/*
 * Shows the user's collected posts as a list paged by post id. Requests fill COLLECTION_POSTS_URL
 * with lastId, starting from Long.MAX_VALUE for the first page and then using the id of the last
 * post on a full page of 20. A shorter or empty page sets lastId to -1, which ends paging. One
 * listener handles initial loads, pull-to-refresh and later pages: a reply while lastId is
 * Long.MAX_VALUE replaces the list and is saved through AccountInfo.savePost, and any other reply
 * is appended. The list is first filled from that saved copy, and rendering the last row calls
 * loadMore, guarded by isLoadingMore.
 */
package com.echo.plank.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.echo.plank.R;
import com.echo.plank.activity.PostActivity;
import com.echo.plank.config.Config;
import com.echo.plank.util.HttpUtil;
import com.echo.plank.wordpress.model.Post;
import com.echo.plank.wordpress.model.PostListInfo;

import java.util.List;

import net.bradadex.program.app.MyApp;
import net.bradadex.program.maopao.FootUpdate;
import net.bradadex.program.maopao.model.AccountInfo;

public class CollectionPostListFragmentCacheToFile extends Fragment
        implements AdapterView.OnItemClickListener, FootUpdate.LoadMore {
    private static final String COLLECTION_POST_LIST_BASE_URL = Config.COLLECTION_POSTS_URL;
    /**
     * Long.MAX_VALUE means the next reply is a first page, -1 means no pages remain, and any other
     * positive value is the cursor for the next page.
     */
    private long lastId = Long.MAX_VALUE;
    /**
     * Key under which the first page is saved and from which the list is loaded.
     */
    private String postType = "COLLECTION_POST";

    private ListView postListListView;
    private List<Post> postList;
    private BaseAdapter postListAdapter;
    private HttpUtil.HttpResponseListener httpResponseListener;
    private SwipeRefreshLayout refreshLayout;
    private FootUpdate mFootUpdate;
    /**
     * Set while a later page is being requested, so repeated last-row renders do not send
     * duplicate requests.
     */
    private boolean isLoadingMore;

    private View rootView;// cache view


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts with the saved posts so the list has content before the network replies; the
        // adapter and the reply handler work on this list directly, so it must be non-null and
        // mutable.
        postList = AccountInfo.loadPost(getActivity(), postType);

        // The adapter, the listener and the footer are created once per instance, so they survive
        // view recreation with the cached rootView.
        if (postListAdapter == null) {
            postListAdapter = new PostListAdapter();
            httpResponseListener = new FetchPostListener();
            mFootUpdate = new FootUpdate();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_post_list, container, false);

            // 下拉刷新
            postListListView = (ListView) rootView.findViewById(R.id.post_list);
            // Registers this fragment as the footer's LoadMore callback.
            mFootUpdate.init(postListListView, inflater, this);

            postListListView.setAdapter(postListAdapter);
            postListListView.setOnItemClickListener(this);

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
            refreshLayout.setColorSchemeResources(R.color.google_blue, R.color.google_green,
                    R.color.google_red, R.color.google_yellow);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Resetting the cursor makes the refresh reply replace the list instead of
                    // appending to it.
                    lastId = Long.MAX_VALUE;
                    String url = String.format(COLLECTION_POST_LIST_BASE_URL, lastId);
                    HttpUtil.get(getActivity(), url, PostListInfo.class, httpResponseListener);
                }
            });
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Posted to the view's queue so the spinner is turned on after the current pass rather
        // than during it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // The reply is a first page again and replaces the list.
        lastId = Long.MAX_VALUE;
        String url = String.format(COLLECTION_POST_LIST_BASE_URL, Long.MAX_VALUE);
        HttpUtil.get(getActivity(), url, PostListInfo.class, httpResponseListener);

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private class FetchPostListener implements HttpUtil.HttpResponseListener<PostListInfo> {

        @Override
        public void onSuccess(PostListInfo postListInfo) {
            // Cleared before any early return so that loadMore can run again.
            isLoadingMore = false;

            // A reply that arrives after paging has ended is dropped without touching the list.
            if (lastId == -1) {
                return;
            }

            if (lastId == Long.MAX_VALUE) {
                // 第一次加载时缓存到磁盘
                AccountInfo.savePost(MyApp.getInstance(), postType, postListInfo.getPosts());
                if (getActivity() == null) {
                    return;
                }

                // Clearing here is what makes a first-page reply replace the list; later pages
                // skip this and append.
                postList.clear();
            }

            refreshLayout.setRefreshing(false);

            if (postListInfo != null && postListInfo.getPosts() != null && postListInfo.getPosts().size() > 0) {
                mFootUpdate.showLoading();
                // A full page of 20 means more may exist. For example, if its last post has id
                // 487, the next request uses 487; a page of 15 sets -1.
                if (postListInfo.getPosts().size() == 20) {
                    lastId = postListInfo.getPosts().get(postListInfo.getPosts().size() - 1).getId();
                } else {
                    lastId = -1;
                }
            } else {
                mFootUpdate.dismiss();
                lastId = -1;
            }

            // The posts are appended even when this reply ended paging, so the last short page is
            // still shown.
            if (postListInfo != null && postListInfo.getPosts() != null) {
                postList.addAll(postListInfo.getPosts());
            }

            postListAdapter.notifyDataSetChanged();
        }


        /**
         * lastId is left unchanged, so the next loadMore asks for the same page again.
         */
        @Override
        public void onFail() {
            isLoadingMore = false;
            refreshLayout.setRefreshing(false);
            mFootUpdate.showFail();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's position is used directly as an index into postList.
        Post post = postList.get(position);
        Intent intent = new Intent(getActivity(), PostActivity.class);
        intent.putExtra("title", post.getTitle());
        intent.putExtra("date", post.getDate());
        intent.putExtra("content", post.getContent());
        intent.putExtra("url", post.getUrl());

        // The post screen is opened with its collect menu turned off.
        intent.putExtra("showCollectMenu", false);

        startActivity(intent);
    }


    @Override
    public void loadMore() {
        // A lastId set by a page means another page can be requested; before the first reply
        // (Long.MAX_VALUE) scrolling only hides the footer. While a page is on its way, it is not
        // asked for again.
        if (isLoadingMore) {
            return;
        }
        if (lastId > 0 && lastId != Long.MAX_VALUE) {
            isLoadingMore = true;
            String url = String.format(COLLECTION_POST_LIST_BASE_URL, lastId);
            HttpUtil.get(getActivity(), url, PostListInfo.class, httpResponseListener);
        } else {
            // Also reached when lastId is -1, after the last page has arrived.
            mFootUpdate.dismiss();
        }
    }

    private class PostListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return postList.size();
        }

        @Override
        public Object getItem(int i) {
            return postList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; clicks are resolved by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // The view holder is created only when a row is inflated; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.post_list_row, parent, false);
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.post_list_title);
                viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.post_list_date);
                convertView.setTag(viewHolder);
            }


            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.titleTextView.setText(postList.get(position).getTitle());
            viewHolder.dateTextView.setText(postList.get(position).getDate());

            // Rendering the last row triggers the next page. For example, with 20 posts, position
            // 19 gives 20 - 19 = 1 and calls loadMore.
            if ((postList.size() - position) <= 1) {
                mFootUpdate.showLoading();
                loadMore();
            }
            return convertView;

        }

        public class ViewHolder {
            TextView titleTextView, dateTextView;
        }
    }
}
