/*
 * Shows one user's profile. UserDetailActivity_ fills the globalKey extra and the three view
 * fields, then calls init, which formats the profile URL and requests it asynchronously. On a
 * reply it fills the name, slogan and avatar from the "data" object. A reply without "data" shows
 * the server's "msg" in a toast, and a failed request shows the network error string.
 */
package net.bradadex.program.maopao.user;

import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.echo.plank.R;
import com.echo.plank.config.Config;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import net.bradadex.program.maopao.BaseToolBarActivity;
import net.bradadex.program.maopao.common.network.MyAsyncHttpClient;
import net.bradadex.program.maopao.model.UserObject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import org.json.JSONObject;

/**
 * A user's profile, fetched from the server by the user's global key.
 */
@EActivity(R.layout.activity_user_detail)
public class UserDetailActivity extends BaseToolBarActivity {

    /**
     * Copied from the launching intent by UserDetailActivity_ before init reads it.
     */
    @Extra
    String globalKey;

    @ViewById
    ImageView icon;
    @ViewById
    TextView name;
    @ViewById
    TextView slogan;

    @AfterViews
    void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.user_detail);
        // The key is substituted into the format pattern Config.USER_INFO_URL.
        String url = String.format(Config.USER_INFO_URL, globalKey);
        MyAsyncHttpClient.createClient(this).get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optJSONObject returns null when "data" is missing or is not an object; that is
                // how a refused lookup is told apart from a profile.
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    Toast.makeText(UserDetailActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The user object's opt getters leave absent fields as "", so the views show empty
                // text rather than "null".
                UserObject user = new UserObject(data);
                name.setText(user.name);
                slogan.setText(user.slogan);
                // The avatar string is handed to the shared ImageLoader, which loads it into the
                // icon view.
                ImageLoader.getInstance().displayImage(user.avatar, icon);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(UserDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
