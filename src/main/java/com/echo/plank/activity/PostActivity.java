/*
 * Displays a post and lets the user collect it. showPost is the only writer of title, date and
 * content, and collect sends those fields along with url, so what is sent is whatever was last
 * shown. The remote load runs only when the extras carry no content but do carry a url, and its
 * result also goes through showPost.
 */
package com.echo.plank.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.echo.plank.R;
import com.echo.plank.config.Config;
import com.echo.plank.rongCloud.PhotoActivity;
import com.echo.plank.util.HttpUtil;
import com.echo.plank.wordpress.model.Post;
import com.echo.plank.wordpress.model.PostListInfo;

import java.util.HashMap;
import java.util.Map;

import net.bradadex.program.maopao.BaseToolBarActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one post: title, date and HTML content from the extras, or, without content, the post that
 * the url extra (a get_post request) returns. A tapped image link opens PhotoActivity when
 * enableImageClick is set; another tapped link opens the browser when enableLink is set. The
 * collect menu, unless showCollectMenu is false, stores the post on the server.
 */
public class PostActivity extends BaseToolBarActivity {
    private TextView dateTextView;
    private WebView webView;
    /**
     * These hold the last shown values, which collect reads; any of them may be null when neither
     * the extras nor the reply supplied it.
     */
    private String title;
    private String date;
    private String content;
    /**
     * The post url extra. It is also sent when collecting, and it is null when the post came only
     * from the extras.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // Both link flags default to false, so a plain launch ignores taps inside the post.
        final boolean enableImageClick = intent.getBooleanExtra("enableImageClick", false);
        final boolean enableLink = intent.getBooleanExtra("enableLink", false);

        dateTextView = (TextView) findViewById(R.id.postDateTextView);
        webView = (WebView) findViewById(R.id.postWebView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // The match is case-insensitive and must cover the whole link. ".../a.JPEG"
                // matches, while ".../a.png?w=1" does not and is handled as an ordinary link.
                if (enableImageClick && link.matches("(?i).*\\.(jpe?g|png|gif)")) {
                    Intent photoIntent = new Intent(PostActivity.this, PhotoActivity.class);
                    photoIntent.putExtra("photo", Uri.parse(link));
                    startActivity(photoIntent);
                } else if (enableLink) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
                // Returning true stops the WebView from navigating by itself, so a tap that
                // neither branch takes does nothing.
                return true;
            }
        });

        // Called even when extras are missing, so the fields are set before the check below reads
        // content.
        showPost(intent.getStringExtra("title"), intent.getStringExtra("date"), intent.getStringExtra("content"));
        if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(url)) {
            HttpUtil.get(this, url, PostListInfo.class, new HttpUtil.HttpResponseListener<PostListInfo>() {
                @Override
                public void onSuccess(PostListInfo postListInfo) {
                    Post post = postListInfo.getPost();
                    // Skips updating a screen that is already closing when the reply arrives.
                    if (post != null && !isFinishing()) {
                        // A title from the extras wins over the fetched one.
                        showPost(TextUtils.isEmpty(title) ? post.getTitle() : title, post.getDate(), post.getContent());
                    }
                }

                @Override
                public void onFail() {
                    Toast.makeText(PostActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showPost(String title, String date, String content) {
        this.title = title;
        this.date = date;
        this.content = content;
        setTitle(title);
        dateTextView.setText(date);
        if (content != null) {
            // With a null base URL the HTML is loaded as given; null content leaves the page as it
            // was.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The collect item is shown by default, and only an explicit false hides it.
        if (getIntent().getBooleanExtra("showCollectMenu", true)) {
            getMenuInflater().inflate(R.menu.plank_post, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_collect) {
            collect();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the post to the collection of the signed-in user; the reply's code 0 means stored.
     */
    private void collect() {
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("date", date);
        params.put("url", url);
        params.put("content", content);
        HttpUtil.post(this, Config.COLLECT_POST_URL, params, String.class, new HttpUtil.HttpResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                int code;
                try {
                    // A reply with no code field, or one that is not JSON, becomes -1 and shows
                    // the failure toast.
                    code = new JSONObject(response).getInt("code");
                } catch (JSONException e) {
                    code = -1;
                }
                Toast.makeText(PostActivity.this, code == 0 ? R.string.plank_collect_success : R.string.plank_collect_fail,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail() {
                Toast.makeText(PostActivity.this, R.string.plank_collect_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
