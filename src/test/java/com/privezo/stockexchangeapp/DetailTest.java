/*
 * Tests OptionalDetailActivity opened with a CollectStock extra: the name and quote page it shows,
 * following and unfollowing for a logged-in user and for a guest, sharing, and the buy button's
 * login and market-open checks. Follows of a logged-in user are checked against the backend's JSON
 * state, and guest follows against BaseActivity.preCollectStockList.
 */
package com.privezo.stockexchangeapp;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.privezo.stockexchangeapp.activity.BaseActivity;
import com.privezo.stockexchangeapp.activity.LoginActivity;
import com.privezo.stockexchangeapp.activity.OptionalDetailActivity;
import com.privezo.stockexchangeapp.activity.StockBuyActivity;
import com.privezo.stockexchangeapp.model.CollectStock;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail screen, without trading. */
public class DetailTest extends AppTest {

    /**
     * Builds the intent the detail screen reads: the stock as a serializable collectStock extra
     * and isCollect false, so the first favor click follows it.
     */
    static Intent detail(String code, String name, boolean held) {
        CollectStock stock = new CollectStock();
        stock.setCode(code);
        stock.setName(name);
        stock.setIsHold(held);
        return new Intent().putExtra("collectStock", stock).putExtra("isCollect", false);
    }

    @Test
    public void showsTheStockAndFollowsOnTheBackend() {
        loginUser();
        OptionalDetailActivity activity = start(OptionalDetailActivity.class, detail("600030", "中信证券", false));
        assertEquals("中信证券", text(activity, R.id.optional_detail_name));
        // The quote page URL is built from the stock code with an sh prefix.
        assertEquals("http://stocks.sina.cn/sh/?vt=4&code=sh600030",
                shadowOf((WebView) activity.findViewById(R.id.sina_content)).getLastLoadedUrl());
        // Holds the live array; the assertions after each click rely on the backend changing this
        // same array in place.
        JSONArray collects = backend.state.getJSONArray("users").getJSONObject(0).getJSONArray("collects");
        // The favor button toggles: the first click adds the code on the backend and the second
        // removes it.
        click(activity, R.id.favor);
        assertTrue(collects.contains("600030"));
        click(activity, R.id.favor);
        assertFalse(collects.contains("600030"));

        click(activity, R.id.share);
        // Sharing goes through a chooser; the text to share sits in the wrapped EXTRA_INTENT and
        // names the stock as name（code） with full-width brackets.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("中信证券（600030）"));
    }

    @Test
    public void guestFollowsLocallyAndBuyAsksToLogIn() throws Exception {
        // No loginUser here, so the screen acts for a guest: the follow is kept locally and buy
        // leads to LoginActivity.
        OptionalDetailActivity activity = start(OptionalDetailActivity.class, detail("600030", "中信证券", false));
        click(activity, R.id.favor);
        assertEquals("600030", BaseActivity.preCollectStockList.get(0).getCode());
        click(activity, R.id.buy);
        follow(activity, LoginActivity.class);
    }

    @Test
    public void buyChecksTheMarketFirst() throws Exception {
        loginUser();
        OptionalDetailActivity activity = start(OptionalDetailActivity.class, detail("600000", "浦发银行", false));
        // With the market open, buy starts StockBuyActivity.
        click(activity, R.id.buy);
        follow(activity, StockBuyActivity.class);

        // Flipping marketOpen in the backend's state makes the next buy click show the
        // closed-market toast instead of opening the buy screen.
        backend.state.put("marketOpen", false);
        click(activity, R.id.buy);
        assertEquals("休市中，无法买入", ShadowToast.getTextOfLatestToast());
    }
}
