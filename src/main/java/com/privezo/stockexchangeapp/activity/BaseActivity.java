/*
 * Shared base for the app's screens. Subclasses implement setupView, setListener and fillData. The
 * helpers here query the server through HttpUtil and parse the GeneralResult JSON with fastjson;
 * they return null or a default when the response is empty or reports success false. Login state
 * lives in the static sessionId, which login() fills from credentials kept in the private setting
 * preferences, so it is shared by all subclasses. buyVerify builds on getExchangeState. initPara
 * must run before the commission, msgCost and excangeLimit fields are read. pay fetches a charge
 * off the UI thread and passes it to Pingpp.
 */
package com.privezo.stockexchangeapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pingplusplus.android.Pingpp;
import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.R;
import com.privezo.stockexchangeapp.model.Stock;
import com.privezo.stockexchangeapp.model.StockBuyVerify;
import com.privezo.stockexchangeapp.model.SystemPara;
import com.privezo.stockexchangeapp.util.HttpUtil;
import com.privezo.stockexchangeapp.util.Util;
import com.privezo.stockexchangeapp.view.GeneralResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class BaseActivity extends Activity {
    /**
     * Trade parameters filled by initPara; they stay null until it runs.
     */
    public Double commission;
    public Double msgCost;
    public Integer excangeLimit;
    /**
     * Static, so one login is visible to every screen. A null or empty value means logged out (see
     * isLogin).
     */
    public static String sessionId;
    /**
     * Stocks collected in memory only. Entries are matched by code on removal, and adding the same
     * code twice leaves two entries.
     */
    public static List<Stock> preCollectStockList = new ArrayList<Stock>();

    public static void addPreCollectStockList(String code, String name) {
        Stock stock = new Stock();

        stock.setName(name);
        stock.setCode(code);

        preCollectStockList.add(stock);
    }

    public static void removePreCollectStockList(String code) {
        for (Stock stock : preCollectStockList) {
            if (stock.getCode().equals(code)) {
                // The break right after remove is required, because continuing the for-each loop
                // over a list that was just modified throws ConcurrentModificationException. As a
                // result, only the first stock with the code is removed.
                preCollectStockList.remove(stock);
                break;
            }
        }
    }

    public abstract void setupView();
    public abstract void setListener();
    public abstract void fillData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showLoading() {

    }

    public void hideLoading() {

    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false only when the stored showWarning value equals today's formatted date. Storing
     * today's date under that key therefore silences the warning until the date changes. A missing
     * value reads as empty and yields true.
     */
    public Boolean showWarning() {
        Boolean result = true;

        SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
        String day = settings.getString("showWarning", "");
        if (day.equals(Util.getFormatDate(new Date()))) {
            result = false;
        }

        return result;
    }

    public static Boolean isLogin() {
        Boolean result = true;
        if (sessionId == null || sessionId.equals("")) {
            result = false;
        }
        return result;
    }

    /**
     * Returns null, not false, when the request fails. The body is rejected if it contains the
     * text success":false or is empty, so callers must tell null apart from a real false.
     */
    public Boolean isOpen() {
        Boolean result = null;
        String response = HttpUtil.get(Constant.HOST + Constant.GET_STOCK_IS_OPEN);
        if (!response.contains("success\":false") && !response.equals("")) {
            GeneralResult<Boolean> generalResult = JSON.parseObject(response, new TypeReference<GeneralResult<Boolean>>(){});
            result = generalResult.getValue();
        }
        return result;
    }

    public Boolean isRisk(String code) {
        Boolean result = null;
        String response = HttpUtil.get(Constant.HOST + Constant.GET_STOCK_IS_RISK + "?code=" + code);
        if (!response.contains("success\":false") && !response.equals("")) {
            GeneralResult<Boolean> generalResult = JSON.parseObject(response, new TypeReference<GeneralResult<Boolean>>(){});
            result = generalResult.getValue();
        }
        return result;
    }

    /**
     * Uses the same request and rejection pattern as isOpen. buyVerify reads the exchangeState,
     * isopen, desc and state keys from the returned map.
     */
    public HashMap<String, String> getExchangeState(String code) {
        HashMap<String, String> result = null;
        String response = HttpUtil.get(Constant.HOST + Constant.GET_STOCK_STATE + "?code=" + code);
        if (!response.contains("success\":false") && !response.equals("")) {
            GeneralResult<HashMap<String, String>> generalResult = JSON.parseObject(response, new TypeReference<GeneralResult<HashMap<String, String>>>(){});
            result = generalResult.getValue();
        }
        return result;
    }

    public String querySystemPara(String name) {
        String result = null;
        String response = HttpUtil.get(Constant.HOST + Constant.GET_SYSTEM_PARA + "?name=" + name);
        if (!response.contains("success\":false") && !response.equals("")) {
            GeneralResult<SystemPara> generalResult = JSON.parseObject(response, new TypeReference<GeneralResult<SystemPara>>(){});
            // Unwraps twice: the GeneralResult value is a SystemPara, and that object's own value
            // is the string returned.
            result = generalResult.getValue().getValue();
        }
        return result;
    }

    /**
     * Here, success false means the check could not be made. A null or empty code gives false with
     * no message, and a failed state query gives false with a network error message. Whenever the
     * state map arrives, success ends true and the flags tell the caller what to do.
     */
    public StockBuyVerify buyVerify(String code) {
        StockBuyVerify result = new StockBuyVerify(false);

        if (code != null && !code.equals("")) {
            HashMap<String, String> es = getExchangeState(code);
            if (es == null) {
                result.setMessage("网络错误，请稍后重试");
            } else {
                if (es.get("exchangeState").equals("0")) {
                    result.setSuccess(true);
                    result.setIsCloseBack(true);
                    result.setMessage(es.get("desc"));
                }
                if ("0".equals(es.get("isopen"))) {
                    result.setSuccess(true);
                    result.setIsOpen(false);
                }
                // This check is written after the close check, so when both apply, the state text
                // replaces the desc message.
                if (!"正常".equals(es.get("state"))) {
                    result.setSuccess(true);
                    result.setIsRisk(true);
                    result.setMessage(es.get("state"));
                }
                result.setSuccess(true);
            }
        }

        return result;
    }

    /**
     * Issues three server queries in sequence through querySystemPara. The fields stay null until
     * this returns.
     */
    public void initPara() {
        excangeLimit = getExchangeLimit();
        msgCost = getMsgCost();
        commission = getCommission();
    }

    public Integer getExchangeLimit() {
        // Falls back to 50000 when the parameter is missing or empty. A non-numeric value makes
        // parseInt throw NumberFormatException.
        Integer result = 50000;

        String re = querySystemPara("exchangeLimit");
        if (re != null && !re.equals("")) {
            result = Integer.parseInt(re);
        }
        return result;
    }

    public Double getMsgCost() {
        // The defaults of 0.0035 here and 0.05 in getCommission apply only when querySystemPara
        // returns null or empty.
        Double result = 0.0035;
        String re = querySystemPara("msgCost");
        if (re != null && !re.equals("")) {
            result = Double.parseDouble(re);
        }
        return result;
    }

    public Double getCommission() {
        Double result = 0.05;
        String re = querySystemPara("commission");
        if (re != null && !re.equals("")) {
            result = Double.parseDouble(re);
        }
        return result;
    }

    public static String getSessionId() {
        // Returns null, never an empty string, when not logged in.
        return isLogin() ? sessionId : null;
    }

    public String getSharePreference(String name) {
        SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
        return sp.getString(name, "");
    }

    public void setSharePreference(String neme, String value) {
        SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(neme, value);
        // commit writes synchronously, so a read right after this call sees the new value.
        editor.commit();
    }

    public void showShare(Context context, String text, String title, String url) {
        // The sharing SDK is initialised on every call before the share sheet is built, so callers
        // need no setup of their own.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(text);
        //分享网络图片
        oks.setImageUrl("http://media.example/icon.jpg");
        // 分享链接
        oks.setUrl(url);
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);

        // 启动分享GUI
        oks.show(context);
    }

    public void pay(final BigDecimal amount, final Activity context) {
        // Amounts of zero or below are rejected before any request is made.
        if (amount.doubleValue() <= 0) {
            showToast("参数错误");
        } else {
            new AsyncTask<BigDecimal,Void,String>() {
                @Override
                protected void onPostExecute(String charge) {
                    super.onPostExecute(charge);

                    // onPostExecute runs on the UI thread, which both the toast and the payment
                    // screen need. A null charge means the request was rejected or came back
                    // empty.
                    if (charge == null) {
                        showToast("付款失败，请重新下单");
                    } else {
                        Pingpp.createPayment(context, charge);
                    }
                }

                @Override
                protected String doInBackground(BigDecimal... params) {
                    String result = null;
                    // The server takes the amount in cents as an int. For example, 12.34 becomes
                    // 1234, and intValue drops any remaining fraction, so 12.345 also becomes
                    // 1234.
                    String reponse = HttpUtil.get(Constant.HOST + Constant.USER_CHARGE_URL + "?amount=" + amount.multiply(new BigDecimal(100)).intValue());
                    if (!reponse.contains("success\":false") && !reponse.equals("")) {
                        GeneralResult<String> generalResult = JSON.parseObject(reponse, new TypeReference<GeneralResult<String>>(){});
                        result = generalResult.getValue();
                    } else {
                        Log.i("充值", reponse);
                    }
                    return result;
                }
            }.execute(amount);
        }
    }

    // 本站的页面在带InterfaceForH5的WebView中打开，其他网站的链接交给系统浏览器
    public void openLink(WebView view, String url) {
        // Only hosts are compared, so any path on the H5 host stays in the WebView. Links on other
        // hosts go to whatever app handles ACTION_VIEW.
        if (Uri.parse(Constant.H5_HOST).getHost().equals(Uri.parse(url).getHost())) {
            view.loadUrl(url);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void login() {
        //获取用户名和密码
        String userName = getSharePreference("userName");
        String password = getSharePreference("password");
        // Does nothing unless both stored values are non-empty; getSharePreference returns an
        // empty string for missing keys.
        if (userName.equals("") == false && password.equals("") == false) {
            //获取sessionid
            String sessionId = HttpUtil.getSessionId(Constant.HOST + Constant.USER_LOGIN + "?tel=" + userName + "&password=" + password);

            // The static session is replaced only on a non-empty result, so a failed login keeps
            // any earlier session id.
            if (sessionId.equals("") == false) {
                BaseActivity.sessionId = sessionId;
            }

        }
    }
}
