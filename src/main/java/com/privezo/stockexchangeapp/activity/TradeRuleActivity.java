/*
 * Displays the trading rules as a web page loaded from Constant.H5_HOST plus Constant.RULE, with a
 * back control that simply finishes the activity.
 */
package com.privezo.stockexchangeapp.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.R;

/**
 * 交易规则
 */
public class TradeRuleActivity extends BaseActivity {

    private LinearLayout trade_rule_back;
    private WebView trade_rule_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_rule);
        setupView();
        setListener();
        fillData();
    }

    @Override
    public void setupView() {
        trade_rule_back = (LinearLayout) findViewById(R.id.trade_rule_back);
        trade_rule_content = (WebView) findViewById(R.id.trade_rule_content);
    }

    @Override
    public void setListener() {
        trade_rule_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void fillData() {
        // JavaScript is enabled before the page loads, so the rule page's scripts can run.
        trade_rule_content.getSettings().setJavaScriptEnabled(true);
        // Each link is loaded into the same WebView and the override returns true, so navigation
        // stays inside this screen instead of going to an external browser.
        trade_rule_content.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        trade_rule_content.loadUrl(Constant.H5_HOST + Constant.RULE);
    }

}
