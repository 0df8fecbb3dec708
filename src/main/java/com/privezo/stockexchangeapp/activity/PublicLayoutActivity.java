/*
 * Shows a web page from Intent extras, under a given title, with a back label that closes the
 * activity. fillData reads the url, title and back_name extras with
 * getSerializable(...).toString(), so each one must be present.
 */
package com.privezo.stockexchangeapp.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.privezo.stockexchangeapp.R;

public class PublicLayoutActivity extends BaseActivity {

    private WebView pb_webview;
    private TextView pb_title,pb_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.public_layout);
        setupView();
        setListener();
        fillData();
    }


    @Override
    public void setupView() {
        pb_webview = (WebView)findViewById(R.id.pb_webview);
        pb_title = (TextView)findViewById(R.id.pb_title);
        pb_tv = (TextView)findViewById(R.id.pb_tv);
    }

    @Override
    public void setListener() {
        pb_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //退出当前activity
                PublicLayoutActivity.this.finish();
            }
        });

    }

    @Override
    public void fillData() {
        Bundle bundle = this.getIntent().getExtras();
        String url = bundle.getSerializable("url").toString();
        String title = bundle.getSerializable("title").toString();
        String back_name = bundle.getSerializable("back_name").toString();

        pb_tv.setText(back_name);
        pb_title.setText(title);

        WebSettings wsSettings = pb_webview.getSettings();
        wsSettings.setJavaScriptEnabled(true);
        // UTF-8 is set as the text encoding the WebView uses when a page does not state one.
        wsSettings.setDefaultTextEncodingName("UTF-8");
        pb_webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open in this same WebView because the client loads each link itself and
                // returns true.
                view.loadUrl(url);
                return true;
            }
        });
        pb_webview.loadUrl(url);
    }


}
