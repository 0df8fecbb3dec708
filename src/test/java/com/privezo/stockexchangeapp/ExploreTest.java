/*
 * Tests the explore screen against the local Backend. The recent-trades list must show each
 * trader's time, win ratio, trade count and amount, and its buy button must ask a guest to log in
 * and, once logged in, pass the row's stock on to StockBuyActivity. The banner carousel must load
 * two banners with images and open a tapped banner's page in BannerActivity. The remaining links
 * must open SearchActivity, FreshGuideActivity, PublicLayoutActivity for the FAQ and activity
 * pages, and the feedback screen. Each started screen is checked by reading the launching
 * activity's last started intent through follow.
 */
package com.privezo.stockexchangeapp;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.jude.rollviewpager.RollPagerView;
import com.privezo.stockexchangeapp.activity.BannerActivity;
import com.privezo.stockexchangeapp.activity.BottomNavActivity;
import com.privezo.stockexchangeapp.activity.ExploreActivity;
import com.privezo.stockexchangeapp.activity.FreshGuideActivity;
import com.privezo.stockexchangeapp.activity.LoginActivity;
import com.privezo.stockexchangeapp.activity.PublicLayoutActivity;
import com.privezo.stockexchangeapp.activity.SearchActivity;
import com.privezo.stockexchangeapp.activity.StockBuyActivity;
import com.privezo.stockexchangeapp.model.CollectStock;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The 探索 tab. */
public class ExploreTest extends AppTest {

    @Test
    public void recentTradesWithWinRatioAndBuy() {
        ExploreActivity explore = start(ExploreActivity.class);
        ListView list = (ListView) explore.findViewById(R.id.explore_recomm_list);
        // Rows are read as the ListView's child views, so index 0 is the first visible row.
        View first = list.getChildAt(0);
        assertEquals("李四", text(first, R.id.user_name));
        assertEquals("10:30", text(first, R.id.buy_time));
        // The first row's trader shows 0% over one trade, while the second row's 75% checks a
        // nonzero ratio.
        assertEquals("0%", text(first, R.id.success_ratio));
        assertEquals("交易1笔", text(first, R.id.trade_time));
        assertEquals("1660元", text(first, R.id.stock_price));
        assertEquals("75%", text(list.getChildAt(1), R.id.success_ratio));
        // Without a session the buy button leads to the login screen instead of buying.
        first.findViewById(R.id.buy_button).performClick();
        follow(explore, LoginActivity.class);

        // The same row view, clicked again after loginUser sets the session, now opens
        // StockBuyActivity, so the login check happens at click time rather than when the list
        // loads.
        loginUser();
        first.findViewById(R.id.buy_button).performClick();
        StockBuyActivity buy = follow(explore, StockBuyActivity.class);
        // The row's stock reaches the buy screen as a serialized CollectStock under collectStock.
        assertEquals("600519", ((CollectStock) buy.getIntent().getSerializableExtra("collectStock")).getCode());
    }

    @Test
    public void bannersLoadAndOpenTheirPage() {
        ExploreActivity explore = start(ExploreActivity.class);
        // Advances the main looper clock by 500 ms so that tasks posted with a delay up to then
        // also run, which the banner checks below need; plain idle would leave them queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewPager pager = ((RollPagerView) explore.findViewById(R.id.roll_view_pager)).getViewPager();
        // The backend serves exactly two banners.
        assertEquals(2, pager.getAdapter().getCount());
        ImageView page = (ImageView) pager.getChildAt(0);
        // A drawable on the first page shows that the banner's image was downloaded and set.
        assertNotNull(page.getDrawable());
        page.performClick();
        BannerActivity banner = follow(explore, BannerActivity.class);
        // BannerActivity loads the tapped banner's redirect URL in its WebView.
        assertEquals("http://stockapp.example/stock/#/activity/1", shadowOf((WebView) banner.findViewById(R.id.banner_content)).getLastLoadedUrl());
    }

    @Test
    public void linksOpenTheirScreens() {
        // BottomNavActivity is started first on the explore tab; ExploreActivity is then started
        // on its own so its links can be clicked directly.
        start(BottomNavActivity.class, new android.content.Intent().putExtra("tab", "explore"));
        ExploreActivity explore = start(ExploreActivity.class);
        click(explore, R.id.explore_search);
        follow(explore, SearchActivity.class);
        click(explore, R.id.explore_guide);
        follow(explore, FreshGuideActivity.class);
        click(explore, R.id.explore_question);
        PublicLayoutActivity faq = follow(explore, PublicLayoutActivity.class);
        // The FAQ opens in the shared PublicLayoutActivity with its own title, a back label naming
        // the explore tab, and a page on the H5 host.
        assertEquals("常见问题", text(faq, R.id.pb_title));
        assertEquals("探索", text(faq, R.id.pb_tv));
        assertEquals(Constant.H5_HOST + Constant.QUESTION, shadowOf((WebView) faq.findViewById(R.id.pb_webview)).getLastLoadedUrl());
        click(explore, R.id.explore_activity);
        assertEquals("全部活动", text(follow(explore, PublicLayoutActivity.class), R.id.pb_title));
        click(explore, R.id.explore_consult);
        // Feedback is started through the application context, so its intent is read from the
        // application's shadow, not the activity's.
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
