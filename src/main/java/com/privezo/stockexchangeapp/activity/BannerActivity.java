/*
 * Shows a web page inside the app. onCreate binds the views and wires the back button to finish
 * the screen. It then loads the URL passed in the activityUrl extra into a WebView, and the page's
 * title becomes the header text.
 */
package com.privezo.stockexchangeapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privezo.stockexchangeapp.R;

public class BannerActivity extends BaseActivity {
    private LinearLayout banner_back;
    private TextView banner_title;
    private WebView banner_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);

        setupView();
        setListener();
        fillData();
    }

    @Override
    public void setupView() {
        banner_back = (LinearLayout) findViewById(R.id.banner_back);
        banner_title = (TextView) findViewById(R.id.banner_title);
        banner_content = (WebView) findViewById(R.id.banner_content);
    }

    @Override
    public void setListener() {
        banner_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void fillData() {
        // Requires the launching Intent to carry an activityUrl extra, because toString() is
        // called on it directly.
        String url = getIntent().getExtras().getSerializable("activityUrl").toString();

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.i(title, title);
                // Runs whenever a loaded page reports its title, so the header follows every page
                // navigated to, not just the first.
                banner_title.setText(title);
            }
        };

        banner_content.setWebChromeClient(webChromeClient);
        banner_content.getSettings().setJavaScriptEnabled(true);
        //页面中的链接在当前WebView中打开
        banner_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing the link to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // The clients and JavaScript are set before this call so that they apply to the first page
        // load.
        banner_content.loadUrl(url);
    }
}
