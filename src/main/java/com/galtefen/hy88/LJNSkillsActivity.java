/*
 * Screen that shows a forum page inside a WebView with a progress wheel. It warns when the network
 * is neither wifi nor fast mobile, then loads the page anyway. The WebView client hides the wheel
 * when a page finishes loading and keeps followed links inside the same view. Those links build up
 * the history that onKeyDown walks back through.
 */
package com.galtefen.hy88;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galtefen.hy88.view.ProgressWheel;
import com.galtefen.utils.HWFConnectivity;
import com.galtefen.utils.NetUtil;

public class LJNSkillsActivity extends LJNBaseActivity {

    private WebView webView_public;
    private ProgressWheel proWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ljn_web);
        initView();
        initEvent();

        changeTitleText("发布技巧");

        // The toast appears only when both checks fail; it is a warning and does not stop the page
        // from loading.
        if (NetUtil.getAPNType(this) != 1
                && !HWFConnectivity.isFastMobileNetwork(this)) {
            Toast.makeText(this, "网络不稳定，请稍候", Toast.LENGTH_LONG).show();
        }

        proWheel = (ProgressWheel) findViewById(R.id.progress);

        webView_public = (WebView) findViewById(R.id.webView_public);
        webView_public.loadUrl("http://t.forum.example/bbs-56-1.html");

        webView_public.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The wheel is hidden on every finished page, including later navigations, and
                // nothing here shows it again.
                proWheel.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link into this view and returning true keeps navigation inside the
                // app, and each followed page joins the history used by the Back key.
                view.loadUrl(url);
                return true;
            }

        });

        WebSettings webSettings = webView_public.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it is stale and goes to the
        // network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first and leaves the screen only when none is
        // left; the Home key ends the app, other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView_public.canGoBack()) {
                webView_public.goBack();
                return true;
            }

            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }

}
