/*
 * Holds the server base addresses and the relative request paths that the activities join to them.
 * BaseActivity appends paths such as GET_STOCK_IS_OPEN, GET_SYSTEM_PARA, USER_CHARGE_URL and
 * USER_LOGIN to HOST to form request URLs.
 */
package com.privezo.stockexchangeapp;

import java.math.BigDecimal;

public class Constant {
    /**
     * Base for API requests. Relative paths are concatenated directly after it, so its trailing
     * slash is what separates the base from the path.
     */
    public static final String HOST = "http://stockapp.example/r/";
    /**
     * Base for the in-app H5 pages. BaseActivity.openLink compares only this address's host with a
     * link's host to decide whether the link stays in the WebView.
     */
    public static final String H5_HOST = "http://stockapp.example/stock/#/";
    public static final String H5_SHARE_HOST = "http://stockapp.example/share/";

    public static final String INDEX_BANNERS_URL = "index/banners";
    public static final String STOCK_SEARCH_URL = "stock/query";
    public static final String STOCK_COLLECT_LIST_URL = "stock/collect/list";
    public static final String STOCK_PRICE_URL = "stock/price";
    public static final String STOCK_BATCH_PRICE_URL = "stock/batch/price";
    public static final String USER_CHARGE_URL = "user/charge";
    public static final String STOCK_BUY_URL = "stock/exchange/buy";
    /**
     * These two paths already carry a query string, so any further parameter must be joined with &
     * rather than ?.
     */
    public static final String REGISTER_URL = "register?noHeader=true";
    public static final String LOGIN_URL = "login?noHeader=true";
    public static final String MY_URL = "my";
    public static final String STOCK_EXCHANGE_LIST_URL = "stock/exchange";
    public static final String STOCK_EXCHANGE_YESTERDAY = "stock/exchange/yestoday";
    public static final String IM_APP_KEY = "YOUR_IM_APP_KEY";
    public static final String STOCK_COLLECT_URL = "stock/collect";
    public static final String STOCK_EXCHANGE_LOG_URL = "stock/exchange/log";
    public static final String GET_STOCK_INDEX_URL = "stock/getStockMarketIndex";
    public static final String GET_STOCK_STATE = "stock/exchangeState";
    public static final String GET_SYSTEM_PARA = "system/query";
    public static final String GET_STOCK_IS_OPEN = "stock/isOpen";
    public static final String GET_STOCK_IS_RISK = "stock/isRisk";
    public static final String GET_STOCK_RECOMMEND_URL = "stock/recommend";
    public static final String STOCK_COLLECT_DELETE_URL = "stock/delete";
    public static final String USER_COUPON_URL = "user/coupon";
    public static final String USER_COUPON_AVAILABLE_URL = "user/coupon/available";
    public static final String STOCK_SALE_URL = "stock/exchange/sale";
    public static final String STOCK_COLLECTS_URL = "stock/collects";
    public static final String STOCK_HOLD_URL = "stock/exchange/hold";
    public static final String QIUNIU_UPLOAD = "user/token/upload";
    public static final String APK_DOWNLOAD = "oper/apk/latest/download";
    public static final String VERSION = "oper/apk/latest/version";
    public static final String SHARE_DL = "share/share-dl.html";
    public static final String SHARE_INVITE = "share/share-invite.html";
    public static final String SHARE_STOCK = "share/share-stock.html";
    /**
     * Trade amount ceiling as a BigDecimal. When the exchangeLimit parameter is missing,
     * BaseActivity falls back to the same 50000.
     */
    public static final BigDecimal MAX_TRADE_AMOUNT = new BigDecimal(50000);
    public static final String QUESTION = "faq";
    public static final String RULE = "rule";
    public static final String USER_LOGIN = "user/login";
    public static final String LOGIN_USER_URL = "user/loginUser";
    public static final String ACTIVITY_ALL = "activity";
    /**
     * An absolute address ending in code=, so a stock code is appended directly to it. It is not
     * joined to HOST.
     */
    public static final String SINA_URL = "http://stocks.sina.cn/sh/?vt=4&code=";
}
