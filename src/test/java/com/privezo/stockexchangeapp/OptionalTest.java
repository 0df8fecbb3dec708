/*
 * Robolectric tests for OptionalActivity, the watch list, with OptionalTest extending AppTest.
 * They cover the index strip, a failed first load, paging of a logged-in user's list, and a guest
 * list built from BaseActivity's static preCollectStockList. They also cover row taps,
 * slide-to-delete, and login from saved preferences. The helper list finds the ListView, row reads
 * adapter items, and settle lets delayed main-thread work finish. The expected names, prices and
 * counts come from the state of the test backend, which the tests also inspect or stop.
 */
package com.privezo.stockexchangeapp;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.privezo.stockexchangeapp.activity.BaseActivity;
import com.privezo.stockexchangeapp.activity.OptionalActivity;
import com.privezo.stockexchangeapp.activity.OptionalDetailActivity;
import com.privezo.stockexchangeapp.model.CollectStock;
import com.privezo.stockexchangeapp.util.SlideView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 自选 tab. */
public class OptionalTest extends AppTest {

    private static ListView list(OptionalActivity activity) {
        return (ListView) activity.findViewById(R.id.optional_list);
    }

    /**
     * Reads through the adapter rather than the child views, so it also reaches rows that are not
     * laid out on screen, such as position 24. The cast assumes every item is a CollectStock.
     */
    private static CollectStock row(OptionalActivity activity, int position) {
        return (CollectStock) activity.optionalAdaptor.getItem(position);
    }

    /**
     * Advances the main looper's clock by 500 ms and runs what falls due, so a scroll from
     * setSelection or a SlideView's settling scroll has finished before the next assertion.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Ratio text carries a sign, the change and the percentage, as in "+12.3 +0.38%". A rise is
     * drawn in text_button_red and a fall in green, so the colour follows the sign of the change.
     */
    @Test
    public void indicesAreRedForARiseAndGreenForAFall() {
        OptionalActivity activity = start(OptionalActivity.class);
        assertEquals("3250.12", text(activity, R.id.SH_composite_index_value));
        assertEquals("+12.3 +0.38%", text(activity, R.id.SH_composite_index_ratio));
        assertEquals("-20.1 -0.19%", text(activity, R.id.SIASA_ratio));
        int red = activity.getResources().getColor(R.color.text_button_red);
        int green = activity.getResources().getColor(R.color.green);
        assertEquals(red, activity.<android.widget.TextView>findViewById(R.id.GEM_index_ratio).getCurrentTextColor());
        assertEquals(green, activity.<android.widget.TextView>findViewById(R.id.SIASA_value).getCurrentTextColor());
    }

    @Test
    public void backendFailureSaysSo() {
        // Stopping the backend before the activity starts makes its very first load fail, which
        // must surface as the 加载数据失败 toast.
        backend.stop();
        start(OptionalActivity.class);
        assertEquals("加载数据失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userListLoadsTwentyAtATimeFromTheFooter() {
        loginUser();
        OptionalActivity activity = start(OptionalActivity.class);
        assertEquals(20, activity.optionalAdaptor.getCount());
        assertEquals("浦发银行", row(activity, 0).getName());
        // Takes the list's own listener from ListView's private mOnScrollListener field, so the
        // test can deliver an idle-scroll callback itself after moving the selection.
        AbsListView.OnScrollListener onScroll = ReflectionHelpers.getField(list(activity), "mOnScrollListener");

        // Selecting position 20, the first row past the loaded page, puts the footer in view. The
        // idle callback then asks for the next page, which brings 5 more rows: 20 + 5 = 25.
        list(activity).setSelection(20);
        settle();
        onScroll.onScrollStateChanged(list(activity), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(25, activity.optionalAdaptor.getCount());
        assertEquals("中国人寿", row(activity, 24).getName());

        // A further idle scroll at the end finds no more rows, and it must say so with the 数据加载完毕
        // toast instead of adding rows.
        list(activity).setSelection(25);
        settle();
        onScroll.onScrollStateChanged(list(activity), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("数据加载完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestListHasBatchPricesInOrderAndDeletesLocally() {
        // A guest has no server list, so the screen is built from these static entries. Their
        // prices must come back in insertion order, with 600519 first even though the two codes
        // are on different exchanges.
        BaseActivity.addPreCollectStockList("600519", "贵州茅台");
        BaseActivity.addPreCollectStockList("000001", "平安银行");
        OptionalActivity activity = start(OptionalActivity.class);
        assertEquals(2, activity.optionalAdaptor.getCount());
        assertEquals(1683.0, row(activity, 0).getPrice(), 0.001);
        assertEquals(11.76, row(activity, 1).getPrice(), 0.001);
        assertEquals(-2.0, row(activity, 1).getFloatRatio(), 0.001);

        // Clicks the holder view inside the second row directly, without sliding the row open. The
        // deletion must reach both the adapter and the static list, leaving only 600519.
        list(activity).getChildAt(1).findViewById(R.id.holder).performClick();
        idle();
        assertEquals(1, activity.optionalAdaptor.getCount());
        assertEquals(1, BaseActivity.preCollectStockList.size());
        assertEquals("600519", BaseActivity.preCollectStockList.get(0).getCode());
    }

    @Test
    public void rowTapOpensDetailAndSlidOpenRowDeletesItsOwnStock() throws Exception {
        loginUser();
        OptionalActivity activity = start(OptionalActivity.class);
        ListView list = list(activity);
        // Tapping position 1 must hand that row's CollectStock to OptionalDetailActivity under the
        // "collectStock" extra. Here that is 000001.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptionalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("000001", ((CollectStock) detail.getSerializableExtra("collectStock")).getCode());

        // The third row holds 600519; its delete must not touch the tapped row above it.
        SlideView third = (SlideView) list.getChildAt(2);
        long now = SystemClock.uptimeMillis();
        // Drags right to left, from x 300 to 100 at a steady y of 20, over two moves and an up.
        // After settling, the row's scrollX must equal the holder's width, which means it is fully
        // open.
        third.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 20, 0));
        third.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 20, 0));
        third.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, 20, 0));
        third.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 100, 20, 0));
        settle();
        View holder = third.findViewById(R.id.holder);
        assertEquals(holder.getWidth(), third.getScrollX());

        holder.performClick();
        idle();
        // The delete goes to the backend for the first user's collects. It removes 600519 but
        // keeps 000001, so only the slid row's own stock goes.
        assertFalse(backend.state.getJSONArray("users").getJSONObject(0).getJSONArray("collects").contains("600519"));
        assertTrue(backend.state.getJSONArray("users").getJSONObject(0).getJSONArray("collects").contains("000001"));
        // One row fewer than the first page of 20, and position 2 now holds 万科A.
        assertEquals(19, activity.optionalAdaptor.getCount());
        assertEquals("万科A", row(activity, 2).getName());
    }

    @Test
    public void savedCredentialsLogInAtStart() {
        // Writes the phone number and password into the private "setting" preferences, which the
        // activity reads at start. commit writes synchronously, so they exist before the activity
        // is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putString("userName", "13800000001").putString("password", "123456").commit();
        OptionalActivity activity = start(OptionalActivity.class);
        assertTrue(BaseActivity.isLogin());
        assertEquals(20, activity.optionalAdaptor.getCount());
    }
}
