/*
 * Web page screen: actionStart passes the url as the "url" extra, initView sets up the WebView and
 * its clients, and initData loads that url. Links open in the same view, each received page title
 * replaces the title bar text, and back steps through the page history before closing the screen.
 */
package com.dorvafen.www.dorvafen.myutils;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvafen.www.dorvafen.BaseActivity;
import com.dorvafen.www.dorvafen.R;

/**
 * A web page (activities, help, updates): loads the given url, follows its links inside, and
 * shows the page's title in the title bar; back goes back in the page's history first.
 */
public class UWebViewActivity extends BaseActivity {
    private TitleLayout title;
    private WebView webView;

    public static void actionStart(Context context, String url) {
        Intent intent = new Intent(context, UWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public int intiLayout() {
        return R.layout.w_activity_uweb;
    }

    @Override
    public void initView() {
        title = findViewById(R.id.w_web_title);
        webView = findViewById(R.id.w_web_view);
        // JavaScript and DOM storage are enabled for the pages to run their scripts and storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Without a WebViewClient, followed links would leave for an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                title.setTitle(pageTitle);
            }
        });
    }

    @Override
    public void initData() {
        // Needs the "url" extra set by actionStart.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the activity's own teardown, releasing its resources.
        webView.destroy();
        super.onDestroy();
    }
}
