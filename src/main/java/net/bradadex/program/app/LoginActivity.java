/*
 * Login screen: init sets up the toolbar once the views are bound, and a click on the login button
 * posts the account and the password as form parameters. A reply whose data is an object becomes
 * the saved account and MyApp's current user; then a login event is posted, a download is started
 * and the activity finishes with RESULT_OK. A reply without that object shows its msg, and a
 * request failure shows a network error.
 */
package net.bradadex.program.app;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Toast;

import com.echo.plank.R;
import com.echo.plank.event.EventMessage;
import com.echo.plank.service.SyncIntentService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import net.bradadex.program.maopao.BaseToolBarActivity;
import net.bradadex.program.maopao.common.Global;
import net.bradadex.program.maopao.common.network.MyAsyncHttpClient;
import net.bradadex.program.maopao.model.AccountInfo;
import net.bradadex.program.maopao.model.UserObject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in to the plank server. The session cookie stays in MyAsyncHttpClient's store, the user
 * is saved as the account, and the records of the account are downloaded.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseToolBarActivity {

    private static final String LOGIN_URL = Global.HOST + "/api/login";

    @ViewById
    EditText editName;
    @ViewById
    EditText editPassword;

    @AfterViews
    void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.login);
    }

    @Click
    void loginButton() {
        // Only the account is trimmed; the password is sent exactly as typed, spaces included.
        String account = editName.getText().toString().trim();
        String password = editPassword.getText().toString();
        if (account.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams("account", account, "password", password);
        MyAsyncHttpClient.createClient(this).post(LOGIN_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The account is saved and MyApp.sUserObject set before the event is posted,
                    // so any subscriber that reads MyApp.sUserObject sees the new user.
                    UserObject user = new UserObject(response.getJSONObject("data"));
                    AccountInfo.saveAccount(LoginActivity.this, user);
                    MyApp.sUserObject = user;
                    EventBus.getDefault().post(new EventMessage.Login());
                    SyncIntentService.startDownload(LoginActivity.this);
                    setResult(Activity.RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    // A missing or non-object data field lands here, and the server's msg is shown
                    // instead; nothing is saved and the activity stays open.
                    Toast.makeText(LoginActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only this overload is overridden, and it shows the same message whatever the
                // status code or errorResponse.
                Toast.makeText(LoginActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
