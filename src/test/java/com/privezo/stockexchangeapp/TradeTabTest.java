/*
 * Tests TradeActivity. A logged-in user sees balance and frozen amount, and holdings split into a
 * yesterday grid and a today grid. The tiles lead to detail or buy screens, pull-to-refresh
 * rereads the backend, and a refresh failure ends in a toast. A guest sees no yesterday section
 * and an 添加 tile that leads to login. tile and pullDown are shared helpers: tile finds the
 * clickable trade_bg in a laid-out grid cell, and pullDown drags the scroll view down and idles.
 */
package com.privezo.stockexchangeapp;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.privezo.stockexchangeapp.activity.LoginActivity;
import com.privezo.stockexchangeapp.activity.OptionalDetailActivity;
import com.privezo.stockexchangeapp.activity.SearchActivity;
import com.privezo.stockexchangeapp.activity.StockBuyActivity;
import com.privezo.stockexchangeapp.activity.TradeActivity;
import com.privezo.stockexchangeapp.model.CollectStock;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The 交易 tab. */
public class TradeTabTest extends AppTest {

    /**
     * getChildAt only returns cells that are laid out, so position must be on screen. The click
     * goes to trade_bg inside the cell, not to the cell itself.
     */
    private static View tile(TradeActivity trade, int grid, int position) {
        return ((GridView) trade.findViewById(grid)).getChildAt(position).findViewById(R.id.trade_bg);
    }

    @Test
    public void showsBalanceAndHoldingsSplitByDay() {
        loginUser();
        TradeActivity trade = start(TradeActivity.class);
        assertEquals("3000", text(trade, R.id.trade_balance));
        assertEquals("1600", text(trade, R.id.trade_freeze));
        assertEquals(1, ((GridView) trade.findViewById(R.id.trade_yesterday_item)).getAdapter().getCount());
        assertEquals(2, ((GridView) trade.findViewById(R.id.trade_today_item)).getAdapter().getCount());

        // A tile from yesterday's grid must open the detail screen with isHold true, while the
        // first tile of today's grid opens it with isHold false.
        tile(trade, R.id.trade_yesterday_item, 0).performClick();
        CollectStock held = (CollectStock) follow(trade, OptionalDetailActivity.class).getIntent().getSerializableExtra("collectStock");
        assertEquals("600000", held.getCode());
        assertTrue(held.getIsHold());
        tile(trade, R.id.trade_today_item, 0).performClick();
        assertEquals(false, ((CollectStock) follow(trade, OptionalDetailActivity.class).getIntent().getSerializableExtra("collectStock")).getIsHold());
        click(trade, R.id.trade_search);
        follow(trade, SearchActivity.class);

        // Changes the balance on the backend behind the screen's back. Only a pull-down can make
        // 2500 appear, so this proves the refresh reloads rather than reusing earlier data.
        backend.state.getJSONArray("users").getJSONObject(0).put("balance", 2500);
        pullDown(trade);
        assertEquals("2500", text(trade, R.id.trade_balance));

        // The second tile of today's grid opens the buy screen rather than detail, in code-entry
        // mode, where stock_buy_edit_code is visible.
        tile(trade, R.id.trade_today_item, 1).performClick();
        StockBuyActivity buy = follow(trade, StockBuyActivity.class);
        assertEquals(View.VISIBLE, buy.findViewById(R.id.stock_buy_edit_code).getVisibility());

        backend.stop();
        pullDown(trade);
        assertEquals("查询交易数据失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Drags straight down from y 10 to 400 at a fixed x of 50, in two moves over 50 ms, far enough
     * to trigger the refresh. The closing idle lets the refresh request finish.
     */
    private static void pullDown(TradeActivity trade) {
        View scroll = trade.findViewById(R.id.channel_scroll_view);
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 50, 200, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 50, 400, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 400, 0));
        idle();
    }

    @Test
    public void guestAddTileOpensLogin() {
        TradeActivity trade = start(TradeActivity.class);
        // For a guest the whole yesterday section is GONE, and today's grid starts with an 添加 tile
        // instead of a holding.
        assertEquals(View.GONE, trade.findViewById(R.id.trade_yesterday).getVisibility());
        assertEquals("添加", text(((GridView) trade.findViewById(R.id.trade_today_item)).getChildAt(0), R.id.trade_stock_name));
        tile(trade, R.id.trade_today_item, 0).performClick();
        follow(trade, LoginActivity.class);
    }
}
