/*
 * Checks that BottomNavActivity opens on tab index 0 with the expected content behind the tabs. It
 * checks that 自选 and 交易 start OptionalActivity and TradeActivity, and that the 我 indicator shows
 * its own title in tvTitle. It checks that the "tab" extra "trading" selects index 1. contentOf
 * reads a tab's target class from the content intent on its Robolectric shadow.
 */
package com.privezo.stockexchangeapp;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.privezo.stockexchangeapp.activity.BottomNavActivity;
import com.privezo.stockexchangeapp.activity.OptionalActivity;
import com.privezo.stockexchangeapp.activity.TradeActivity;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The launcher opens the four tabs. */
public class StartTest extends AppTest {

    /**
     * Returns the class name only, so the assertions compare against Class.getName() strings.
     */
    private static String contentOf(TabHost host, String tag) {
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(host).getSpecByTag(tag));
        return spec.getContentAsIntent().getComponent().getClassName();
    }

    @Test
    public void launcherOpensFourTabsOnOptional() {
        BottomNavActivity nav = start(BottomNavActivity.class);
        TabHost host = nav.getTabHost();
        assertEquals(0, host.getCurrentTab());
        assertEquals(OptionalActivity.class.getName(), contentOf(host, "自选"));
        assertEquals(TradeActivity.class.getName(), contentOf(host, "交易"));
        ShadowTabHost.ShadowTabSpec my = Shadow.extract(shadowOf(host).getSpecByTag("我"));
        assertEquals("我", ((TextView) my.getIndicatorAsView().findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void tabExtraPicksTheTab() {
        // The extra's value "trading" maps to the second tab, index 1, i.e. 交易.
        BottomNavActivity nav = start(BottomNavActivity.class, new Intent().putExtra("tab", "trading"));
        assertEquals(1, nav.getTabHost().getCurrentTab());
    }
}
