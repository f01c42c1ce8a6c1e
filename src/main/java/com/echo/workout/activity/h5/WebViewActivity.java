/*
 * Hosts a WebViewFragment in an activity whose toolbar, title and back behavior come from intent
 * extras. Every static start helper goes through getIntent. onCreate reads those extras back,
 * picks one of two layouts, resolves the URL, then adds or reuses the fragment and registers on
 * the default EventBus. The fragment reports page titles through onReceivedTitle and gets the
 * first chance at the back key. Registration lasts from onCreate to onDestroy, and a PaySuccess
 * event posted in that time closes the activity.
 */
package com.echo.workout.activity.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.echo.workout.R;
import com.echo.workout.activity.base.BaseMaterialActivity;
import com.echo.workout.constant.MessageEvent;
import com.echo.workout.fragment.h5.WebViewFragment;
import com.echo.workout.utils.PreferencesUtils;
import com.echo.workout.utils.Utils;

import de.greenrobot.event.EventBus;

public class WebViewActivity extends BaseMaterialActivity implements WebViewFragment.OnReceivedTitleListener {

    public static final String TITLE = "title";

    public static final String URL = "url";

    /**
     * Toolbar部分的页面默认带回退按钮
     */
    public static final String DISPLAY_HOME_AS_UP_ENABLED = "displayHomeAsUpdate";

    /**
     * 透明标题栏
     */
    public static final String TRANSPARENT_TITLE_BAR = "transparentTitleBar";

    WebViewFragment webViewFragment;
    private String title;
    private Toolbar toolbar;
    private ImageButton customHomeIndicator;
    private String url;

    /**
     * Only this overload refuses a null or empty URL, by returning without starting anything; the
     * longer overloads pass the URL on unchecked. It defaults to showing the up button.
     */
    public static void start(Context context, String title, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        start(context, title, url, true);
    }

    /**
     * Defaults to an opaque title bar with a toolbar.
     */
    public static void start(Context context, String title, String url, boolean displayHomeAsUp) {
        start(context, title, url, displayHomeAsUp, false);
    }

    public static void start(Context context, String title, String url, boolean displayHomeAsUp, boolean transparentTitleBar) {
        start(context, title, url, displayHomeAsUp, transparentTitleBar, false);
    }

    public static void start(Context context, String title, String url, boolean displayHomeAsUp, boolean transparentTitleBar, boolean payActivate) {
        context.startActivity(getIntent(context, title, url, displayHomeAsUp, transparentTitleBar, payActivate), null);
    }

    /**
     * Always shows the up button and an opaque title bar; the result returns to the caller's
     * onActivityResult with requestCode.
     */
    public static void startForResult(Activity activity, String title, String url, int requestCode) {
        activity.startActivityForResult(getIntent(activity, title, url, true, false, false), requestCode);
    }

    /**
     * fragment.getActivity() is the intent's context, so the fragment must be attached when this
     * is called.
     */
    public static void startForResult(Fragment fragment, String title, String url, int requestCode) {
        fragment.startActivityForResult(getIntent(fragment.getActivity(), title, url, true, false, false), requestCode);
    }

    public static void startForResult(Fragment fragment, String title, String url, int requestCode, boolean payActivate) {
        fragment.startActivityForResult(getIntent(fragment.getActivity(), title, url, true, false, payActivate), requestCode);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
     */
    public static void startInNewTask(Context context, String title, String url, boolean displayHomeAsUp) {
        Intent intent = getIntent(context, title, url, displayHomeAsUp, false, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds the intent for every start helper; title and url may be null or empty, and onCreate
     * falls back in that case.
     */
    public static Intent getIntent(Context context, String title, String url, boolean displayHomeAsUp, boolean transparentTitleBar, boolean payActivate) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, url);
        intent.putExtra(DISPLAY_HOME_AS_UP_ENABLED, displayHomeAsUp);
        intent.putExtra(TRANSPARENT_TITLE_BAR, transparentTitleBar);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent layout has no toolbar, only its own back button, and title stays null,
        // so onReceivedTitle later shows the page's title.
        if (getIntent().getBooleanExtra(TRANSPARENT_TITLE_BAR, false)) {
            setContentView(R.layout.activity_webview_no_actionbar);
            customHomeIndicator = (ImageButton) findViewById(R.id.customHomeIndicator);
            customHomeIndicator.setOnClickListener(view -> finish());
        } else {
            setContentView(R.layout.callme_base_webview_layout);
            title = getIntent().getStringExtra(TITLE);
            // An empty extra falls back to getActivityTitle, whose empty result here leaves title
            // empty so page titles take over.
            if (TextUtils.isEmpty(title))
                title = getActivityTitle();
            // A missing extra defaults to showing the up arrow.
            boolean displayHomeAsDpdate = getIntent().getBooleanExtra(DISPLAY_HOME_AS_UP_ENABLED, true);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(displayHomeAsDpdate);
            setTitle(title);
        }

        // The URL comes from the extra, then from getUrl, then from the intent's data string, so
        // an intent carrying only a data URI still loads a page.
        url = getIntent().getStringExtra(URL);
        if (TextUtils.isEmpty(url))
            url = getUrl();
        if (TextUtils.isEmpty(url))
            url = getIntent().getDataString();

        // A recreated activity keeps the fragment restored into the container and gives it the
        // listener again; only a first start adds one.
        webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webviewContent);
        boolean restored = webViewFragment != null;
        if (!restored)
            webViewFragment = (WebViewFragment) WebViewFragment.newInstance(url);
        webViewFragment.setOnReceivedTitleListener(this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!restored)
            fragmentTransaction.add(R.id.webviewContent, webViewFragment);
        // Committed even when nothing was added; commitAllowingStateLoss does not throw if the
        // activity's state was already saved.
        fragmentTransaction.commitAllowingStateLoss();
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Utils.hideKeyBoard(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The soft keyboard is hidden each time the activity pauses, and again in onDestroy.
        Utils.hideKeyBoard(this);
    }

    /**
     * Called by EventBus on the posting thread when a PaySuccess event is posted; it closes the
     * page.
     */
    public void onEvent(MessageEvent.PaySuccess paySuccess) {
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Delegates to the fragment, so it is only valid after onCreate has set webViewFragment.
     */
    public void refesh() {
        webViewFragment.refresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Fallback title used when the TITLE extra is empty.
     */
    public String getActivityTitle() {
        return "";
    }

    /**
     * Second source for the URL in onCreate; an empty result moves on to the intent's data.
     */
    public String getUrl() {
        return "";
    }

    public void loadUrl(String url) {
        webViewFragment.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens a second WebViewActivity for the activation page, with the stored uid in the
        // query. This branch does not return true, so the item is still reported as unhandled.
        if (item.getItemId() == R.id.item_activate) {
            String url = String.format("http://h5.example/paymentActivateNew?uid=%s", PreferencesUtils.getString(this, "uid"));
            start(WebViewActivity.this,getString(R.string.payment_activate_new) , url);
        }
        // The toolbar's up arrow simply finishes, without navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The fragment handles the back key first; the activity closes only when the fragment
        // returns false.
        if (!webViewFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String receivedTitle) {
        // Page titles replace the toolbar title only when onCreate resolved no title. The title
        // field is never reassigned, so each later page title replaces it as well.
        if (TextUtils.isEmpty(title)) {
            setTitle(receivedTitle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_buy_activity, menu);
        // The activation item is visible only when the resolved title equals the buy_activity
        // string. With the transparent layout, title is null and the item stays hidden.
        menu.findItem(R.id.item_activate).setVisible(getString(R.string.buy_activity).equals(title));
        return true;
    }
}
