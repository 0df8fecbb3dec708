/*
 * Hosts the 我 page as a web page in a WebView, with JavaScript enabled and an InterfaceForH5
 * object, built from this activity and its handler, registered under the name InterfaceForH5. The
 * handler hides the tab strip of a BottomNavActivity parent when a message's what is 0 and shows
 * it for any other value; the tests drive this through the bridge's hideWidget and showWidget.
 * Link clicks inside the page go to openLink instead of the WebView's own navigation. The back key
 * steps back inside the page only while the static isBack flag is true. Payment results come back
 * through onActivityResult and end in a toast.
 */
package com.privezo.stockexchangeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.pingplusplus.android.Pingpp;
import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.R;
import com.privezo.stockexchangeapp.util.InterfaceForH5;

/**
 * 我
 */
public class MyActivity extends BaseActivity {
    // 页面内可以后退时为true，返回键在页面内后退
    public static Boolean isBack = false;

    /**
     * Request codes passed with the camera and album intents started from the picture popup.
     */
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int REQUEST_CODE_ALBUM = 3;

    private WebView my_webview;
    private PopupWindow picturePopupWindow;

    // 0: 隐藏底部导航 1: 显示底部导航
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // getParent is a BottomNavActivity only when this screen runs as a tab; started on its
            // own, the message changes nothing. Example: what 0 sets the tabs to GONE, and what 1
            // or any other value sets them to VISIBLE.
            if (getParent() instanceof BottomNavActivity) {
                getParent().findViewById(android.R.id.tabs).setVisibility(msg.what == 0 ? View.GONE : View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my);
        setupView();
        setListener();
        fillData();
    }

    @Override
    public void setupView() {
        my_webview = (WebView) findViewById(R.id.my_webview);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void fillData() {
        WebSettings webSettings = my_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        //js和html交互
        my_webview.addJavascriptInterface(new InterfaceForH5(this, handler), "InterfaceForH5");
        my_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the URL is handled, so it does not load the
                // link itself; openLink decides what happens to it.
                openLink(view, url);
                return true;
            }
        });
        my_webview.loadUrl(Constant.H5_HOST + Constant.MY_URL);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All three must hold: the back key, the static isBack flag set, and history in the
        // WebView; otherwise the event goes to the superclass handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isBack && my_webview.canGoBack()) {
            my_webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showPicturePopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.picture_popup, null);
        // The last argument makes the popup focusable, so it takes key input while shown.
        picturePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.picture_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option dismisses the popup before starting the next screen, so it is not
                // left showing when the user returns.
                picturePopupWindow.dismiss();
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
            }
        });
        view.findViewById(R.id.picture_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picturePopupWindow.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_ALBUM);
            }
        });
        view.findViewById(R.id.picture_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picturePopupWindow.dismiss();
            }
        });
        // Anchored to the WebView and pinned to the bottom edge with no offset.
        picturePopupWindow.showAtLocation(my_webview, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Success needs both RESULT_OK and a pay_result extra equal to success; because of
            // short-circuiting the extras are read only after RESULT_OK holds, and a cancel or any
            // other result string shows the failure toast.
            if (resultCode == RESULT_OK && "success".equals(data.getExtras().getString("pay_result"))) {
                showToast("付款成功");
            } else {
                showToast("付款失败，请重新下单");
            }
        }
    }
}
