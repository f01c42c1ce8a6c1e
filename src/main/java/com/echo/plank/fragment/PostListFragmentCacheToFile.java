/*
 * Shows a paged list of posts fetched as JSON, starting from a copy stored through AccountInfo for
 * the type "POST". Page 1 is requested when a view is returned and on each swipe refresh. Its
 * reply is saved, sets totalPage and replaces the list, while later pages are appended. Binding
 * the last row shows the footer and calls loadMore, which asks for nextPage while it is within
 * totalPage. The refresh, load-more and response paths share nextPage, totalPage and
 * isLoadingMore, and tapping a row opens PostActivity with that post's fields.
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
import android.widget.Button;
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

public class PostListFragmentCacheToFile extends Fragment implements AdapterView.OnItemClickListener, FootUpdate.LoadMore {
    /**
     * The %d takes the page number, which starts at 1.
     */
    private static final String POST_LIST_BASE_URL = "http://blog.example/?json=get_recent_posts&page=%d";
    private static final String COLLECTION_POST_LIST_BASE_URL = Config.COLLECTION_POSTS_URL;
    private static final int LOADER_ID = 1;
    private String loadMoreSelection = "postId < %d";
    private String orderBy = "postId desc limit 50";
    private String selection = null;
    private List<Post> postList;
    private ListView postListListView;
    private BaseAdapter postListAdapter;
    private SwipeRefreshLayout refreshLayout;
    private View rootView;
    private Button button;
    private HttpUtil.HttpResponseListener httpResponseListener;
    /**
     * nextPage is the page the next request asks for, and each successful reply adds one to it;
     * totalPage is the page count from the last page-1 reply. With 3 pages: after page 1 nextPage
     * is 2, loadMore then fetches 2 and 3, and at nextPage 4 the footer is dismissed.
     */
    private int nextPage = 1, totalPage;
    /**
     * Set only in loadMore and cleared by both onSuccess and onFail, so a failed page can be asked
     * for again.
     */
    private boolean isLoadingMore;
    private FootUpdate mFootUpdate;
    private String postType = "POST";

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The view is built once and kept for later calls. It relies on onCreate having created
        // mFootUpdate, postListAdapter and httpResponseListener first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_post_list, container, false);
            postListListView = (ListView) rootView.findViewById(R.id.post_list);
            // This fragment is passed as the LoadMore callback.
            mFootUpdate.init(postListListView, inflater, this);
            postListListView.setAdapter(postListAdapter);
            postListListView.setOnItemClickListener(this);

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
            refreshLayout.setColorSchemeResources(R.color.google_blue, R.color.google_green, R.color.google_red, R.color.google_yellow);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Resetting to 1 makes the reply count as a first page, so it is saved,
                    // updates totalPage and clears the list before adding.
                    nextPage = 1;
                    String url = String.format(POST_LIST_BASE_URL, nextPage);
                    HttpUtil.get(getActivity(), url, PostListInfo.class, httpResponseListener);
                }
            });

        }
        // A view can have only one parent, so the kept view is detached from its old container
        // before it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Switching the spinner on is posted to the view's queue rather than done directly during
        // view creation.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Page 1 is requested every time a view is returned, including when the cached view is
        // reused, and its reply replaces the list.
        nextPage = 1;
        String url = String.format(POST_LIST_BASE_URL, 1);
        HttpUtil.get(getActivity(), url, PostListInfo.class, httpResponseListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter reads this list directly, so a null result here would make getCount throw.
        postList = AccountInfo.loadPost(getActivity(), postType);
        // The adapter, listener and footer are created together once; later lifecycle calls reuse
        // them.
        if (postListAdapter == null) {
            postListAdapter = new PostListAdapter();
            httpResponseListener = new FetchPostListener();
            mFootUpdate = new FootUpdate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Post post = postList.get(position);
        Intent intent = new Intent(getActivity(), PostActivity.class);
        intent.putExtra("title", post.getTitle());
        intent.putExtra("date", post.getDate());
        intent.putExtra("content", post.getContent());
        // The detail URL is built from the post id, not from the list URL.
        intent.putExtra("url", String.format("http://blog.example/?json=get_post&post_id=%d", post.getId()));
        startActivity(intent);
    }

    @Override
    public void loadMore() {
        // totalPage stays 0 until a first page has arrived, so scrolling before then only hides
        // the footer. While a page is on its way, it is not asked for again.
        if (isLoadingMore) {
            return;
        }
        if (nextPage <= totalPage) {
            isLoadingMore = true;
            String url = String.format(POST_LIST_BASE_URL, nextPage);
            HttpUtil.get(getActivity(), url, PostListInfo.class, httpResponseListener);
        } else {
            mFootUpdate.dismiss();
        }
    }

    /**
     * Reads the fragment's postList live, so every change to that list is followed by
     * notifyDataSetChanged.
     */
    private class PostListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return postList.size();
        }

        @Override
        public Object getItem(int position) {
            return postList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; clicks are resolved by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then reused, with their text views cached in a ViewHolder
            // tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.post_list_row, parent, false);
                holder = new ViewHolder();
                holder.titleTextView = (TextView) convertView.findViewById(R.id.post_list_title);
                holder.dateTextView = (TextView) convertView.findViewById(R.id.post_list_date);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            holder.titleTextView.setText(postList.get(position).getTitle());
            holder.dateTextView.setText(postList.get(position).getDate());
            // Only the last row triggers loading. With 20 posts, binding position 19 gives 20 - 19
            // = 1, which shows the footer and calls loadMore.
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

    /**
     * One instance serves page-1 loads, refreshes and load-more, and nextPage tells first pages
     * apart from later ones.
     */
    private class FetchPostListener implements HttpUtil.HttpResponseListener<PostListInfo> {
        @Override
        public void onSuccess(PostListInfo postListInfo) {
            isLoadingMore = false;
            mFootUpdate.dismiss();
            // A first page is saved even when the fragment has no activity. In that case it
            // returns before totalPage or the list are touched.
            if (nextPage == 1) {
                AccountInfo.savePost(MyApp.getInstance(), postType, postListInfo.getPosts());
                if (getActivity() == null) {
                    return;
                }
                totalPage = postListInfo.getPages();
                postList.clear();
            }
            refreshLayout.setRefreshing(false);
            // A page with posts leaves the footer in its loading state so more can follow, and an
            // empty page dismisses it.
            if (postListInfo != null && postListInfo.getPosts().size() > 0) {
                mFootUpdate.showLoading();
            } else {
                mFootUpdate.dismiss();
            }
            postList.addAll(postListInfo.getPosts());
            postListAdapter.notifyDataSetChanged();
            // Only a successful reply advances the page.
            nextPage++;
        }

        @Override
        public void onFail() {
            isLoadingMore = false;
            refreshLayout.setRefreshing(false);
            mFootUpdate.showFail();
        }
    }
}
