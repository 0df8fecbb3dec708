/*
 * Exposes methods to JavaScript in an H5 WebView page so the page can log in and out, share, pay,
 * upload an image and show or hide native widgets. Login state lives in the static
 * BaseActivity.sessionId, which HttpUtil reads to attach the session cookie to later requests.
 * Most methods cast the context to MyActivity, and hideWidget and showWidget need the Handler from
 * the two-argument constructor.
 */
package com.privezo.stockexchangeapp.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.activity.BaseActivity;
import com.privezo.stockexchangeapp.activity.LoginActivity;
import com.privezo.stockexchangeapp.activity.MyActivity;
import com.privezo.stockexchangeapp.activity.OptionalActivity;
import com.privezo.stockexchangeapp.model.Stock;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Random;

public class InterfaceForH5 {

    private Context context;
    private Handler handler;

    public InterfaceForH5(Context context) {
        this.context = context;
    }

    public InterfaceForH5(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @JavascriptInterface
    public void login(final String userName, final String password, final String sessionId) {
        // sessionId is set before the background task starts so the batch collect request below
        // already carries the session cookie.
        OptionalActivity.isBack = true;
        BaseActivity.sessionId = sessionId;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (context instanceof LoginActivity) {
                    ((LoginActivity) context).setSharePreference("userName", userName);
                    ((LoginActivity) context).setSharePreference("password", password);
                } else if (context instanceof MyActivity) {
                    ((MyActivity) context).setSharePreference("userName", userName);
                    ((MyActivity) context).setSharePreference("password", password);
                }
                // 网络请求在后台线程，保存失败时保留未登录时的收藏
                String codes = "";
                // Stock codes collected before login are joined with a leading comma that
                // substring(1) strips: codes 600000 and 000001 become ",600000,000001" and are
                // sent as "600000,000001".
                if (BaseActivity.preCollectStockList.size() > 0) {
                    for (Stock stock : BaseActivity.preCollectStockList) {
                        codes = codes + "," + stock.getCode();
                    }
                    if (codes.substring(1).length() >= 1) {
                        String reponse = HttpUtil.get(Constant.HOST + Constant.STOCK_COLLECTS_URL + "?codes="
                                + codes.substring(1));
                        // On failure the task returns early, so the pre-login list is kept rather
                        // than cleared.
                        if (reponse.contains("success\":false") || reponse.equals("")) {
                            Log.i("批量保存收藏记录", reponse);
                            return null;
                        }
                    }
                    // Reached only after a successful save or when the joined codes are empty.
                    BaseActivity.preCollectStockList = new ArrayList<Stock>();
                }
                return null;
            }
        }.execute();

    }

    /**
     * Returns null when no login has happened or after logout.
     */
    @JavascriptInterface
    public String getToken() {
        return BaseActivity.sessionId;
    }
    /**
     * Clears the shared session and the stored credentials; the context must be a MyActivity or
     * the cast throws.
     */
    @JavascriptInterface
    public void logout() {
        BaseActivity.sessionId = null;
        ((MyActivity)context).setSharePreference("userName", null);
        ((MyActivity)context).setSharePreference("password", null);
    }

    @JavascriptInterface
    public void share(String userName, String inviteCode, String type) {
        // Type "2" shares an invite link carrying userName and inviteCode, type "1" shares a boast
        // link, and any other value, including null, does nothing.
        if (type != null && type.equals("2")) {
            String title = "就爱涨停股，躺着也赚钱！你还不来试试？";
            String text = "「就爱涨停股」，天天抓涨停的炒股神器，注册立即获得￥100代金券";
            String url = Constant.H5_SHARE_HOST + Constant.SHARE_INVITE + "?username=" + userName + "&inviteCode=" + inviteCode;
            ((MyActivity)context).showShare((MyActivity) context , text, title, url);

        } else if (type != null && type.equals("1")) {
            Random rand = new Random();
            // nextInt(40) returns 0 to 39, so the shown percentage ranges from 50 to 89.
            String s = "" + (50 + rand.nextInt(40));
            String title = "我的投资能力击败了" + s + "%的人！";
            String text = "就爱涨停股，你呢？天天抓涨停的炒股神器，躺着也赚钱！";
            String url = Constant.H5_SHARE_HOST + Constant.SHARE_DL;
            ((MyActivity)context).showShare((MyActivity) context, text, title, url);
        }
    }

    /**
     * new BigDecimal throws on a null or non-numeric amount, so the page must pass a plain decimal
     * string such as "100.00".
     */
    @JavascriptInterface
    public void pay(String amount) {
        Log.i("amount", "" + amount);
        ((MyActivity)context).pay(new BigDecimal(amount), (MyActivity) context);
    }

    @JavascriptInterface
    public void hideWidget() {
        // what 0 tells the handler to hide the widget; showWidget sends 1. Both are paired with an
        // update to MyActivity.isBack.
        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);
        MyActivity.isBack = true;
    }

    @JavascriptInterface
    public void showWidget() {
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
        MyActivity.isBack = false;
    }
    /**
     * Only a LoginActivity is finished; from any other context the call is ignored.
     */
    @JavascriptInterface
    public void back() {
        if (context instanceof LoginActivity) {
            ((LoginActivity)context).finish();
        }
    }
    @JavascriptInterface
    public String getVersion() {
        return "1.0";
    }

    @JavascriptInterface
    public void uploadImg() {
        ((MyActivity)context).showPicturePopupWindow();
    }
}
