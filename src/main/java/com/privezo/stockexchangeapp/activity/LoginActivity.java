/*
 * Shows the login and registration web pages in a WebView below a header whose title and switch
 * button toggle between the two. onCreate binds the views, wires the back and switch buttons and
 * then loads the login page. Every page load goes through load, which enables JavaScript and
 * exposes an InterfaceForH5 object to page scripts under that same name. It also sends link
 * navigation to openLink instead of letting the WebView follow links itself.
 */
package com.privezo.stockexchangeapp.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.R;
import com.privezo.stockexchangeapp.util.InterfaceForH5;

public class LoginActivity extends BaseActivity {

    private WebView login_webview;

    //返回
    private LinearLayout login_back;
    //标题
    private TextView login_title;
    //注册
    private TextView login_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setupView();
        setListener();
        fillData();
    }

    @Override
    public void setupView() {

        login_webview = (WebView) findViewById(R.id.login_webview);

        login_back = (LinearLayout) findViewById(R.id.login_back);
        login_register = (TextView) findViewById(R.id.login_register);
        login_title = (TextView) findViewById(R.id.login_title);

    }

    @Override
    public void setListener() {
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this screen and returns to whichever activity started it.
                finish();
            }
        });
        login_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current title decides the direction. When it reads 登录 the screen switches to
                // registration, otherwise it switches back to login, and the button text always
                // names the other page.
                if (login_title.getText().toString().equals("登录")) {
                    //切换到注册页面
                    login_title.setText("注册");
                    login_register.setText("登录");
                    load(Constant.H5_HOST + Constant.REGISTER_URL);
                } else {//切换到登录页面
                    login_title.setText("登录");
                    login_register.setText("注册");
                    load(Constant.H5_HOST + Constant.LOGIN_URL);
                }
            }
        });

    }

    @Override
    public void fillData() {
        load(Constant.H5_HOST + Constant.LOGIN_URL);
    }

    /**
     * Called on every switch, so the settings, the JavaScript bridge and the client are applied
     * again each time before the new address loads.
     */
    private void load(String url) {

        WebSettings webSettings = login_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        //js和html交互
        login_webview.addJavascriptInterface(new InterfaceForH5(this), "InterfaceForH5");
        login_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(view, url);
                // Returning true tells the WebView that the URL was handled, so it does not load
                // the URL itself.
                return true;
            }
        });
        login_webview.loadUrl(url);
    }

}
