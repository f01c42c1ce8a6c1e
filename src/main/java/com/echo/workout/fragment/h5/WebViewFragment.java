/*
 * Hosts a WebView that is made again in each onCreateView, with JavaScript and DOM storage turned
 * on. newInstance stores the url in the arguments, and onCreateView loads it when it is not empty.
 * refresh and loadUrl act on that WebView, so they need onCreateView to have run first.
 * onBackPressed checks for the view and returns false without one.
 */
package com.echo.workout.fragment.h5;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.echo.workout.ui.viewinterface.WebViewFragmentView;

/**
 * 网页: a WebView that opens the "url" argument, follows links inside itself and reports each
 * page title to the listener.
 */
public class WebViewFragment extends Fragment implements WebViewFragmentView {
    private static final String URL = "url";

    private WebView webView;
    /**
     * Read at each title callback, so a listener set after the view exists still gets titles;
     * while it is null, titles are dropped.
     */
    private OnReceivedTitleListener onReceivedTitleListener;

    public static Fragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        Fragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnReceivedTitleListener(OnReceivedTitleListener onReceivedTitleListener) {
        this.onReceivedTitleListener = onReceivedTitleListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (onReceivedTitleListener != null) {
                    onReceivedTitleListener.onReceivedTitle(view, title);
                }
            }
        });
        // Needs arguments, as newInstance sets them; a null or empty url leaves the WebView blank
        // until loadUrl is called.
        String url = getArguments().getString(URL);
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
        return webView;
    }

    public void refresh() {
        // Loads the current page again in the same WebView.
        webView.reload();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Goes back one page and returns true when the WebView has history to go back to.
     */
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Called on the UI thread for each page title the WebView reports, with the WebView that
     * loaded the page.
     */
    public interface OnReceivedTitleListener {
        void onReceivedTitle(WebView view, String title);
    }
}
