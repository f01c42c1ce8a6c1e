/*
 * Shows blog posts fetched page by page as JSON over HTTP, with page 1 cached in SQLite. Page 1
 * responses are bulk-inserted through the SQLitePostDataLoader, and the loader's rows replace
 * postList in onLoadFinished; later pages are appended straight to postList. The adapter's getView
 * calls loadMore when the last row is bound, and nextPage, totalPage and isLoadingMore, shared
 * with FetchPostListener, decide whether a request is sent. Pull-to-refresh and every onCreateView
 * start again at page 1. Tapping a row opens PostActivity with the post's title and content.
 */
package com.echo.plank.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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
import com.echo.plank.util.HttpUtil;
import com.echo.plank.wordpress.db.WordPressDBHelper;
import com.echo.plank.wordpress.loader.SQLitePostDataLoader;
import com.echo.plank.wordpress.loader.WordPressDataSource;
import com.echo.plank.wordpress.model.Post;
import com.echo.plank.wordpress.model.PostListInfo;

import java.util.ArrayList;
import java.util.List;

import net.bradadex.program.maopao.FootUpdate;

/**
 * Fragment for the list of posts
 */
public class PostListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<List<Post>>,
                AdapterView.OnItemClickListener, FootUpdate.LoadMore {

    private static final int LOADER_ID = 1 ;
    /**
     * %d takes the page number, starting at 1.
     */
    private static final String BASE_URL = "http://blog-feed.example/?json=get_recent_posts&page=%d" ;


    private View rootView ; // fragment的填充布局
    private ListView postListListView ; // 填充文章列表的ListView
    private BaseAdapter postListAdapter ;
    private List<Post> postList ;

    /**
     * Left null in this code, so the loader query has no row filter.
     */
    private String selection ; // SQLite表查询的selection
    private String loadMoreSelection = "postId < %d" ;

    /**
     * The limit is written into the order clause, so the loader returns at most the 50 highest
     * postIds.
     */
    private String orderBy = "postId desc limit 50" ;

    private SwipeRefreshLayout refreshLayout ; // 下拉刷新View，官方的SwipeRefreshLayout视图
    /**
     * Page the next response belongs to. It is set to 1 for a refresh and raised by one on each
     * successful response.
     */
    private int nextPage = 1 ;
    /**
     * Set only from a page-1 response; before that it is 0, so loadMore just dismisses the footer.
     */
    private int totalPage ;
    private Button button ;

    private SQLitePostDataLoader loader ;

    private HttpUtil.HttpResponseListener httpResponseListener ;

    private WordPressDataSource dataSource ;

    private WordPressDBHelper dbHelper ;
    private SQLiteDatabase database ;

    private FootUpdate mFootUpdate;
    /**
     * Set by loadMore and cleared by both listener callbacks, so at most one next-page request is
     * pending.
     */
    private boolean isLoadingMore ; // 下一页的请求是否还未返回

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before initLoader, because onCreateLoader reads dataSource.
        dbHelper = WordPressDBHelper.getInstance(getActivity()) ;
        database = dbHelper.getWritableDatabase() ;
        dataSource = new WordPressDataSource(database) ;
        // The cast holds because onCreateLoader always builds an SQLitePostDataLoader.
        loader = (SQLitePostDataLoader) getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the adapter, list and listener exist when the
        // views are wired.
        postListAdapter = new PostListAdapter() ;
        postList = new ArrayList<>() ;
        httpResponseListener = new FetchPostListener() ;
        mFootUpdate=new FootUpdate();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in the fragment and reused when the view is created again.
        if (rootView == null) { // 如果当前的rootView为null，则代表从未进入到其所在的activity，则进行初始化
            rootView=inflater.inflate(R.layout.fragment_post_list, container, false);
            postListListView= (ListView) rootView.findViewById(R.id.post_list);
            mFootUpdate.init(postListListView, inflater, this);
            postListListView.setAdapter(postListAdapter);
            postListListView.setOnItemClickListener(this);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
            refreshLayout.setColorSchemeResources(R.color.google_blue, R.color.google_green, R.color.google_red, R.color.google_yellow);
            refreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Resetting to page 1 sends the response down the database path in
                            // onSuccess.
                            nextPage = 1;
                            String url = String.format(BASE_URL, (nextPage));
                            HttpUtil.get(getActivity(), url, PostListInfo.class, httpResponseListener);
                        }
                    }
            );
        }

        // 如果父布局不为空，则rootView有父布局
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            // 移除rootView的父布局里面的rootView布局
            parent.removeView(rootView);
        }

        //获取最新的文章列表
        nextPage = 1 ;
        // Every onCreateView, even with a reused view, shows the spinner and fetches page 1 again.
        String url = String.format(BASE_URL, 1);
        refreshLayout.setRefreshing(true) ;
        HttpUtil.get(getActivity(), url, PostListInfo.class, httpResponseListener);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed when the fragment is destroyed, not when its view is.
        dbHelper.close();
        database.close();
        dataSource = null ;
        dbHelper = null ;
        database = null ;
    }

    @Override
    public Loader<List<Post>> onCreateLoader(int id, Bundle args) {
        // Queries through dataSource with the null selection and the limited orderBy.
        return new SQLitePostDataLoader(getActivity(), dataSource, selection, null, null, null, orderBy);
    }

    /**
     * 加载完成时调用的方法
     */
    @Override
    public void onLoadFinished(Loader<List<Post>> loader, List<Post> data) {
        // A null or empty result leaves the list and the spinner unchanged.
        if (data != null && data.size() != 0) { // 加载成功,数据不空,则显示列表
            postList.clear();
            postList.addAll(data) ;
            postListAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Post>> loader) {
        postList.clear();
        postListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes postList directly.
        Post post = postList.get(position) ;

        // 通过Intent将数据传递给PostActivity
        Intent intent = new Intent(getActivity(), PostActivity.class) ;
        intent.putExtra("title", post.getTitle()) ;
        intent.putExtra("content", post.getContent()) ;
        startActivity(intent);
    }

    /**
     * 加载下一页文章列表，没有更多页时隐藏FooterView
     */
    @Override
    public void loadMore() {
        // Binding further rows while a request is pending sends no duplicate request.
        if (isLoadingMore) { // 下一页还在加载中，不再重复请求
            return ;
        }
        // With totalPage 5, after pages 1 to 5 succeed nextPage is 6, so the footer is dismissed.
        if (nextPage<=totalPage) {
            isLoadingMore = true ;
            String url = String.format(BASE_URL, nextPage);
            HttpUtil.get(getActivity(), url, PostListInfo.class, httpResponseListener);
        } else {
            mFootUpdate.dismiss();
        }
    }

    /**
     * HttpUtil.get()传入的监听器
     */
    private class FetchPostListener implements HttpUtil.HttpResponseListener<PostListInfo> {

        @Override
        public void onSuccess(PostListInfo data) {
            isLoadingMore = false ;
            refreshLayout.setRefreshing(false);
            // The footer keeps showing loading only if the page returned posts.
            if (data != null&&data.getPosts().size()>0) {
                mFootUpdate.showLoading();
            } else {
                mFootUpdate.dismiss();
            }

            // Page 1 goes into the database for the loader to deliver; later pages exist only in
            // memory.
            if (nextPage == 1) {
                loader.bulkInsert(data.getPosts());
                totalPage=data.getPages();
            } else {
                postList.addAll(data.getPosts());
                postListAdapter.notifyDataSetChanged();
            }
            nextPage++;
        }

        @Override
        public void onFail() {
                // nextPage is left as it was, so the next loadMore asks for the same page again.
                isLoadingMore = false ;
                refreshLayout.setRefreshing(false) ;
                mFootUpdate.showFail();
        }
    }

    /**
     * 此ListView的适配器
     */
    private class PostListAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return postList.size() ;
        }

        @Override
        public Object getItem(int position) {
            return postList.get(position) ;
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0; onItemClick uses position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is given; its holder is stored as
            // the tag and reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.post_list_row, parent, false) ;
                ViewHolder viewHolder = new ViewHolder() ;
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.post_list_title);
                viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.post_list_date) ;
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.titleTextView.setText(postList.get(position).getTitle());
            viewHolder.dateTextView.setText(postList.get(position).getDate());
            // Fires when the last row is bound: with 50 posts, position 49 gives 50 - 49 = 1.
            if (postList.size() - position <=1) {
                    mFootUpdate.showLoading();
                    loadMore();
            }
            return convertView;
        }

        public class ViewHolder {
            TextView titleTextView ;
            TextView dateTextView ;
        }

    }
}
