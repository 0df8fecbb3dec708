/*
 * Tests buying, selling and extending. The screens are started with DetailTest.detail intents for
 * a code, a name and a flag, and the results are checked against the backend's JSON. Each order
 * plays a three-second flash before its success screen opens, so order tests call animation before
 * follow. user exposes the first backend user, so balance, coupon, trades and holdings can be
 * checked after requests. count sets an EditText and idles, so the figures derived from it are
 * recomputed before assertions. Failure paths stop the backend, expire the session, or drop the
 * data a screen needs.
 */
package com.privezo.stockexchangeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.pingplusplus.android.PaymentActivity;
import com.privezo.stockexchangeapp.activity.BaseActivity;
import com.privezo.stockexchangeapp.activity.BottomNavActivity;
import com.privezo.stockexchangeapp.activity.OptionalDetailActivity;
import com.privezo.stockexchangeapp.activity.StockBuyActivity;
import com.privezo.stockexchangeapp.activity.StockBuySuccessActivity;
import com.privezo.stockexchangeapp.activity.StockHoldActivity;
import com.privezo.stockexchangeapp.activity.StockHoldSuccessActivity;
import com.privezo.stockexchangeapp.activity.StockSaleActivity;
import com.privezo.stockexchangeapp.activity.StockSaleSuccessActivity;
import com.privezo.stockexchangeapp.activity.TradeRuleActivity;
import com.privezo.stockexchangeapp.model.ExchangeLog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buy, sell and extend, from the detail screen and the 交易 tab. */
public class TradingTest extends AppTest {

    /**
     * Reads the backend's live JSON each time, so an assertion sees whatever the app's requests
     * have changed since.
     */
    private JSONObject user() {
        return backend.state.getJSONArray("users").getJSONObject(0);
    }

    /**
     * setText fires any text watchers on the box. The idle then runs the work they post, so
     * dependent figures such as cost or amount to pay are current.
     */
    private static void count(Activity activity, int id, String count) {
        ((EditText) activity.findViewById(id)).setText(count);
        idle();
    }

    /** The order's animation plays for three seconds on a free UI thread; then the success screen opens. */
    private static void animation(Activity activity) {
        // No activity may have started yet: the success screen waits for the flash. Advancing
        // three seconds of main-looper time then lets it open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.operate_trading_flash).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void buyScreenFiguresAndCountChecks() {
        loginUser();
        StockBuyActivity buy = start(StockBuyActivity.class, DetailTest.detail("600000", "浦发银行", false));
        // Worked figures: the default count is 2700 and the price 10.5, so the cost is 2700 × 10.5
        // = 28350. The freeze is ¥3000, less a ¥100 coupon, so 3000 − 100 = 2900 is taken from the
        // balance. should_pay_style stays hidden because nothing more is owed.
        assertEquals("￥10.5", text(buy, R.id.stock_price));
        assertEquals("￥10.0", text(buy, R.id.stock_price_yesterday));
        assertEquals("2700", text(buy, R.id.stock_buy_count));
        assertEquals("28350", text(buy, R.id.stock_buy_cost));
        assertEquals("￥3000", text(buy, R.id.freeze_amount));
        assertEquals("-￥100", text(buy, R.id.coupon_amount));
        assertEquals("-￥2900.0", text(buy, R.id.balance_amount));
        assertEquals(View.GONE, buy.findViewById(R.id.should_pay_style).getVisibility());

        // Add and sub step the count by 100.
        click(buy, R.id.stock_buy_count_add);
        assertEquals("2800", text(buy, R.id.stock_buy_count));
        click(buy, R.id.stock_buy_count_sub);
        assertEquals("2700", text(buy, R.id.stock_buy_count));
        // 4700 is the cap at this price: 4700 × 10.5 = 49350 fits under 50000, but 4800 × 10.5 =
        // 50400 does not. Add is therefore refused with a toast that names 4700.
        count(buy, R.id.stock_buy_count, "4700");
        click(buy, R.id.stock_buy_count_add);
        assertEquals("50000元封顶，最多可购买4700股", ShadowToast.getTextOfLatestToast());
        // Buying checks the count: below 100 is refused, then a count that is not a multiple of
        // 100, such as 150.
        count(buy, R.id.stock_buy_count, "50");
        click(buy, R.id.stock_buy_buy);
        assertEquals("购买股票数不能小于100", ShadowToast.getTextOfLatestToast());
        count(buy, R.id.stock_buy_count, "150");
        click(buy, R.id.stock_buy_buy);
        assertEquals("购买股票数只能为100的整数倍", ShadowToast.getTextOfLatestToast());
        // With an empty box, add and sub have no number to work from. After a price refresh the
        // count is back at the default 2700.
        count(buy, R.id.stock_buy_count, "");
        click(buy, R.id.stock_buy_count_add);
        click(buy, R.id.stock_buy_count_sub);
        click(buy, R.id.stock_price_refresh);
        assertEquals("2700", text(buy, R.id.stock_buy_count));

        // Turning the warning off must last beyond this screen: a newly started buy screen hides
        // stock_buy_warning.
        click(buy, R.id.stock_buy_warning_off);
        buy = start(StockBuyActivity.class, DetailTest.detail("600000", "浦发银行", false));
        assertEquals(View.GONE, buy.findViewById(R.id.stock_buy_warning).getVisibility());
        click(buy, R.id.stock_buy_rule);
        TradeRuleActivity rule = follow(buy, TradeRuleActivity.class);
        // The rule page loads Constant.H5_HOST followed by Constant.RULE in its WebView.
        assertEquals(Constant.H5_HOST + Constant.RULE, shadowOf((WebView) rule.findViewById(R.id.trade_rule_content)).getLastLoadedUrl());
    }

    @Test
    public void buyPlacesTheOrderAndTheSuccessScreenShowsIt() throws Exception {
        loginUser();
        StockBuyActivity buy = start(StockBuyActivity.class, DetailTest.detail("600000", "浦发银行", false));
        click(buy, R.id.stock_buy_buy);
        animation(buy);
        StockBuySuccessActivity success = follow(buy, StockBuySuccessActivity.class);
        assertEquals("浦发银行", text(success, R.id.stock_name));
        assertEquals("10.5", text(success, R.id.stock_price));
        assertEquals("2700", text(success, R.id.stock_count));
        assertEquals("28350", text(success, R.id.stock_cost));
        assertEquals("3000", text(success, R.id.freeze_amount));
        // The backend balance falls from 3000 to 3000 − 2900 = 100, and the coupon is gone from
        // the user, so both were spent on the order.
        assertEquals(0, new BigDecimal(100).compareTo(user().getBigDecimal("balance")));
        assertEquals(null, user().get("coupon"));

        click(success, R.id.stock_buy_success_share);
        // Share opens a system chooser rather than a particular app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(success).getNextStartedActivity().getAction());
        // The back button and the hardware back must each start BottomNavActivity on the "trading"
        // tab. The loop reads both queued intents in order.
        click(success, R.id.stock_buy_success_back);
        success.onBackPressed();
        for (int i = 0; i < 2; i++) {
            Intent trading = shadowOf(success).getNextStartedActivity();
            assertEquals(BottomNavActivity.class.getName(), trading.getComponent().getClassName());
            assertEquals("trading", trading.getStringExtra("tab"));
        }
    }

    @Test
    public void buyScreenSaysSoWhenItsDataFailsToLoad() {
        // A session id the backend does not know makes the screen's own data load fail, so the
        // toast shows and the count stays empty. Stopping the backend must end the same way.
        BaseActivity.sessionId = "expired";
        StockBuyActivity buy = start(StockBuyActivity.class, DetailTest.detail("600000", "浦发银行", false));
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(buy, R.id.stock_buy_count));
        backend.stop();
        start(StockBuyActivity.class, DetailTest.detail("600000", "浦发银行", false));
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortBalanceAsksForPaymentAndUnpaidPlacesNoOrder() {
        loginUser();
        StockBuyActivity buy = start(StockBuyActivity.class, DetailTest.detail("600000", "浦发银行", false));
        // At 2900 shares the balance no longer covers the order, so ¥100 is shown as owed and
        // buying asks for payment.
        count(buy, R.id.stock_buy_count, "2900");
        assertEquals("￥100", text(buy, R.id.should_pay));
        click(buy, R.id.stock_buy_buy);
        ShadowActivity.IntentForResult pay = shadowOf(buy).getNextStartedActivityForResult();
        // The charge carries the ¥100 in hundredths: 100 × 100 = 10000.
        assertTrue(pay.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE).contains("\"amount\":10000"));
        // Runs the payment screen on the same intent and hands its result code and data back to
        // the buy screen as an activity result.
        PaymentActivity payment = start(PaymentActivity.class, pay.intent);
        shadowOf(buy).receiveResult(pay.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals("付款失败，请重新下单", ShadowToast.getTextOfLatestToast());
        // A failed payment leaves the user's trades at 3, so no order was placed.
        assertEquals(3, user().getJSONArray("trades").size());
    }

    @Test
    public void codeBoxesFindTheStock() {
        loginUser();
        // Started without a stock, the screen shows the six code boxes, and buying with them empty
        // is refused with 请输入股票代码.
        StockBuyActivity buy = start(StockBuyActivity.class);
        assertEquals(View.VISIBLE, buy.findViewById(R.id.stock_buy_edit_code).getVisibility());
        count(buy, R.id.stock_buy_count, "100");
        click(buy, R.id.stock_buy_buy);
        assertEquals("请输入股票代码", ShadowToast.getTextOfLatestToast());
        int[] boxes = {R.id.stock_buy_code_1, R.id.stock_buy_code_2, R.id.stock_buy_code_3, R.id.stock_buy_code_4, R.id.stock_buy_code_5, R.id.stock_buy_code_6};
        // Each code is typed one digit per box, with focus on the box being filled. The first
        // code, 999999, must be rejected, and 600519 must fill in its name and price.
        for (String code : new String[]{"999999", "600519"}) {
            for (int i = 0; i < 6; i++) {
                // Robolectric's activity reports the focus that the test gives it
                buy.findViewById(boxes[i]).requestFocus();
                shadowOf(buy).setCurrentFocus(buy.findViewById(boxes[i]));
                count(buy, boxes[i], code.substring(i, i + 1));
            }
        }
        assertEquals("股票代码不存在，请检查是否输入正确", ShadowToast.getTextOfLatestToast());
        assertEquals("贵州茅台", text(buy, R.id.stock_buy_name_2));
        assertEquals("￥1683.0", text(buy, R.id.stock_price));
    }

    /**
     * The first holding's detail screen shows the sell bar. Sell and extend open their screens
     * while the backend reports the market open. After marketOpen is set false, the same clicks
     * give 休市中 toasts instead.
     */
    @Test
    public void detailSellAndExtendNeedAnOpenMarket() throws Exception {
        loginUser();
        OptionalDetailActivity detail = start(OptionalDetailActivity.class, DetailTest.detail("600000", "浦发银行", true));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.optional_detail_sale).getVisibility());
        click(detail, R.id.sale);
        follow(detail, StockSaleActivity.class);
        click(detail, R.id.delayed);
        follow(detail, StockHoldActivity.class);
        backend.state.put("marketOpen", false);
        click(detail, R.id.sale);
        assertEquals("休市中，无法卖出", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.delayed);
        assertEquals("休市中，无法延仓", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sellShowsIncomeAndTheSuccessScreenTheReleasedMargin() throws Exception {
        loginUser();
        StockSaleActivity sale = start(StockSaleActivity.class, DetailTest.detail("600000", "浦发银行", true));
        // Cost price 9.8 and current price 10.5, with an amount of 10500: 10500 ÷ 10.5 = 1000
        // shares.
        assertEquals("￥9.8", text(sale, R.id.stock_cost_price));
        assertEquals("￥10.5", text(sale, R.id.stock_price));
        assertEquals("￥10500", text(sale, R.id.stock_sale_cost));
        assertEquals("￥612.94", text(sale, R.id.stock_sale_income));
        // A closed market must block the sale at the button as well, not only on the detail
        // screen.
        backend.state.put("marketOpen", false);
        click(sale, R.id.stock_sale_sale);
        assertEquals("休市中，无法卖出", ShadowToast.getTextOfLatestToast());
        backend.state.put("marketOpen", true);
        // Empties the count, presses sub, then refreshes the price. Five seconds of looper time
        // let whatever the refresh schedules run before max sets the count.
        count(sale, R.id.stock_sale_count, "");
        click(sale, R.id.stock_sale_count_sub);
        click(sale, R.id.stock_price_refresh);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        click(sale, R.id.stock_count_max);
        click(sale, R.id.stock_sale_sale);
        animation(sale);
        StockSaleSuccessActivity success = follow(sale, StockSaleSuccessActivity.class);
        assertEquals("￥10500", text(success, R.id.stock_sale_amount));
        assertEquals("￥612.94", text(success, R.id.stock_sale_income));
        // The amount released is 612.94 income plus 1912.94 − 612.94 = 1300 beyond it.
        assertEquals("￥1912.94", text(success, R.id.stock_sale_unfreeze));
        assertEquals(View.VISIBLE, success.findViewById(R.id.stock_sale_success_share).getVisibility());
        // After the sale the backend is left with one holding.
        assertEquals(1, user().getJSONArray("holdings").size());

        // A hand-built log for a sale at a loss, with profit −12.5. Its success screen hides the
        // share button that the profitable sale above showed.
        ExchangeLog log = new ExchangeLog();
        log.setName("浦发银行");
        log.setCode("600000");
        log.setQuantity(100);
        log.setPrice(new BigDecimal("9"));
        log.setAmount(new BigDecimal("900"));
        log.setProfit(-12.5);
        log.setUnfreezeAmount(new BigDecimal("130"));
        success = start(StockSaleSuccessActivity.class, DetailTest.detail("600000", "浦发银行", true).putExtra("exchangeLog", log));
        assertEquals(View.GONE, success.findViewById(R.id.stock_sale_success_share).getVisibility());
    }

    @Test
    public void extendShowsTheMarginReleasedAndPlacesTheOrder() throws Exception {
        loginUser();
        StockHoldActivity hold = start(StockHoldActivity.class, DetailTest.detail("600000", "浦发银行", true));
        // Figures for extending: 1100 frozen against ¥1265.7, so 1100 − 1265.7 = −165.7 is shown
        // as released.
        assertEquals("1100", text(hold, R.id.stock_hold_freeze));
        assertEquals("-￥1265.7", text(hold, R.id.stock_hold_freeze_amount));
        assertEquals("￥-165.7", text(hold, R.id.stock_hold_unfreeze));
        // Captures the figures at 900, then goes to 1000 and back down with sub. The figures must
        // match, so they depend only on the count.
        count(hold, R.id.stock_hold_count, "900");
        String[] figures = {text(hold, R.id.stock_hold_cost), text(hold, R.id.stock_hold_freeze), text(hold, R.id.stock_hold_freeze_amount)};
        count(hold, R.id.stock_hold_count, "1000");
        click(hold, R.id.stock_hold_count_sub);
        assertEquals("900", text(hold, R.id.stock_hold_count));
        assertArrayEquals(figures, new String[]{text(hold, R.id.stock_hold_cost), text(hold, R.id.stock_hold_freeze), text(hold, R.id.stock_hold_freeze_amount)});
        count(hold, R.id.stock_hold_count, "");
        click(hold, R.id.stock_price_refresh);
        click(hold, R.id.stock_count_max);
        click(hold, R.id.stock_hold_hold);
        animation(hold);
        StockHoldSuccessActivity success = follow(hold, StockHoldSuccessActivity.class);
        // The success screen shows 165.7 released, and the backend balance goes from 3000 to 3000
        // + 165.7 = 3165.70.
        assertEquals(View.VISIBLE, success.findViewById(R.id.stock_hold_unfreeze_layout).getVisibility());
        assertEquals("165.7", text(success, R.id.stock_hold_unfreeze));
        assertEquals(0, new BigDecimal("3165.70").compareTo(user().getBigDecimal("balance")));
    }

    @Test
    public void sellAndExtendWithoutTheirDataFailSafely() {
        loginUser();
        // 300750 has no holding for this user, so after the count changes, sell and extend must
        // both end in 获取数据失败.
        StockSaleActivity sale = start(StockSaleActivity.class, DetailTest.detail("300750", "宁德时代", true));
        count(sale, R.id.stock_sale_count, "100");
        click(sale, R.id.stock_sale_count_add);
        click(sale, R.id.stock_sale_sale);
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        StockHoldActivity hold = start(StockHoldActivity.class, DetailTest.detail("300750", "宁德时代", true));
        count(hold, R.id.stock_hold_count, "100");
        click(hold, R.id.stock_hold_count_add);
        click(hold, R.id.stock_count_max);
        click(hold, R.id.stock_hold_hold);
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());

        // Even with the backend down, both screens must still answer the cost-price hint with its
        // fixed explanatory toast.
        backend.stop();
        for (Class<? extends Activity> type : new Class[]{StockSaleActivity.class, StockHoldActivity.class}) {
            Activity screen = start(type, DetailTest.detail("600000", "浦发银行", true));
            click(screen, R.id.stock_cost_price_hint);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("成本价为昨日多笔交易的加权平均价"));
        }
    }

    @Test
    public void aHoldingUnderOneHundredSharesClosesSellAndExtend() {
        loginUser();
        // Clearing the first holding's quantity makes the sell screen toast 没有持仓该股票，不能卖出 and
        // finish. The extend screen must finish as well.
        user().getJSONArray("holdings").getJSONObject(0).put("quantity", null);
        StockSaleActivity sale = start(StockSaleActivity.class, DetailTest.detail("600000", "浦发银行", true));
        assertEquals("没有持仓该股票，不能卖出", ShadowToast.getTextOfLatestToast());
        assertTrue(sale.isFinishing());
        assertTrue(start(StockHoldActivity.class, DetailTest.detail("600000", "浦发银行", true)).isFinishing());
    }

    @Test
    public void successScreenWithoutItsTradeHasNoShare() {
        // Started with no trade in its intent, the success screen toasts 获取数据失败 and keeps share
        // hidden.
        StockHoldSuccessActivity success = start(StockHoldSuccessActivity.class);
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, success.findViewById(R.id.stock_hold_success_share).getVisibility());
    }
}
