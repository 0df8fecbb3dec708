/*
 * Tests SearchActivity: typing in search_text queries the backend, and the matches fill
 * search_result_list_view. A tap on a result opens the detail screen. The follow button records
 * the code in BaseActivity's static list for a guest, or in the logged-in user's collects on the
 * backend. The type helper idles after setText, so the request and the adapter update have run
 * before anything is asserted.
 */
package com.privezo.stockexchangeapp;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.privezo.stockexchangeapp.activity.BaseActivity;
import com.privezo.stockexchangeapp.activity.OptionalDetailActivity;
import com.privezo.stockexchangeapp.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search and follow. */
public class SearchTest extends AppTest {

    private static ListView results(SearchActivity search) {
        return (ListView) search.findViewById(R.id.search_result_list_view);
    }

    private static void type(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.search_text)).setText(text);
        idle();
    }

    @Test
    public void twoCharactersQueryTheBackend() throws Exception {
        SearchActivity search = start(SearchActivity.class);
        type(search, "银行");
        assertEquals(6, results(search).getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_list).getVisibility());
        // A single character leaves the earlier six results untouched, so only queries of at least
        // two characters reach the backend.
        type(search, "9");
        assertEquals(6, results(search).getAdapter().getCount());
        // A code that matches nothing empties the list and shows search_no_result instead.
        type(search, "999999");
        assertEquals(0, results(search).getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_no_result).getVisibility());

        type(search, "600519");
        results(search).getChildAt(0).performClick();
        assertEquals("600519", follow(search, OptionalDetailActivity.class).<android.widget.TextView>findViewById(R.id.optional_detail_code).getText().toString());

        // With the backend stopped, the same two-character query that worked above must end in the
        // 获取数据失败 toast.
        backend.stop();
        type(search, "银行");
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followGoesToTheBackendOrTheLocalList() {
        SearchActivity search = start(SearchActivity.class);
        type(search, "600036");
        View row = results(search).getChildAt(0);
        // The label is read from the same row view before and after the click, so the row must
        // update in place from ＋关注 to 已关注.
        assertEquals("＋关注", text(row, R.id.search_stock_collect));
        row.findViewById(R.id.search_stock_collect).performClick();
        idle();
        assertEquals("已关注", text(row, R.id.search_stock_collect));
        assertEquals("600036", BaseActivity.preCollectStockList.get(0).getCode());

        // Logged in as the second user, following goes to the backend. The test checks users[1],
        // not the guest list.
        login("13800000002", "654321");
        search = start(SearchActivity.class);
        type(search, "601166");
        results(search).getChildAt(0).findViewById(R.id.search_stock_collect).performClick();
        idle();
        assertTrue(backend.state.getJSONArray("users").getJSONObject(1).getJSONArray("collects").contains("601166"));
    }
}
