/*
 * Hosts the app's four main screens in a bottom tab bar. onCreate starts the feedback SDK and
 * reads the optional tab extra to pick the starting tab. It then adds the tabs in the fixed order
 * 自选, 交易, 探索, 我, each with an inflated icon-and-title indicator drawn in its selected or
 * unselected style. A tab-change listener repaints every indicator in the unselected style and
 * then highlights the current one. The positions in its reset loop and the ids in its switch must
 * therefore stay in step with the order and tags used when the tabs are built.
 */
package com.privezo.stockexchangeapp.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.R;

public class BottomNavActivity extends TabActivity {

    private LayoutInflater inflater;
    private TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bottom_nav);
        FeedbackAPI.init(getApplication(), Constant.IM_APP_KEY);
        // When extras exist, they must contain tab, since toString is called on it directly. With
        // no extras, sel stays empty and falls to the default branch.
        Bundle bundle = getIntent().getExtras();
        String sel = "";
        if (bundle != null) {
            sel = bundle.getSerializable("tab").toString();
        }

        inflater = LayoutInflater.from(this);
        // 获取TabHost对象
        tabHost = getTabHost();
        // Every branch adds the same four tabs in the same order. The branches differ only in
        // which tab is built selected and in the index passed to setCurrentTab. An unrecognised
        // value falls to the 自选 tab at index 0.
        if (sel.equals("my")) {
            tabHost.addTab(getOptionalTab(false));
            tabHost.addTab(getTradingTab(false));
            tabHost.addTab(getExploreTab(false));
            tabHost.addTab(getMyTab(true));
            tabHost.setCurrentTab(3);
        } else if (sel.equals("trading")) {
            tabHost.addTab(getOptionalTab(false));
            tabHost.addTab(getTradingTab(true));
            tabHost.addTab(getExploreTab(false));
            tabHost.addTab(getMyTab(false));
            tabHost.setCurrentTab(1);
        } else if (sel.equals("explore")){
            tabHost.addTab(getOptionalTab(false));
            tabHost.addTab(getTradingTab(false));
            tabHost.addTab(getExploreTab(true));
            tabHost.addTab(getMyTab(false));
            tabHost.setCurrentTab(2);
        } else {
            tabHost.addTab(getOptionalTab(true));
            tabHost.addTab(getTradingTab(false));
            tabHost.addTab(getExploreTab(false));
            tabHost.addTab(getMyTab(false));
            tabHost.setCurrentTab(0);
        }

        // The initial highlight comes from the isSelected argument when the tabs are built. This
        // listener is registered after setCurrentTab, so it handles only later switches.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // 根据tabId切换各标签的图标和文字颜色
                View currentTabView = tabHost.getCurrentTabView();
                TabWidget tabWidget = tabHost.getTabWidget();
                int tabCount = tabWidget.getTabCount();
                // Reset pass: positions 0 to 3 map to the unselected icons in build order, so
                // reordering the tabs means changing these branches too.
                for (int i = 0; i < tabCount; i++) {
                    View childAt = tabWidget.getChildAt(i);
                    ImageView iv = (ImageView) childAt.findViewById(R.id.ivIcon);
                    TextView tv = (TextView) childAt.findViewById(R.id.tvTitle);
                    tv.setTextColor(getResources().getColor(R.color.text_black_one));
                    if (i == 0) {
                        iv.setImageResource(R.drawable.optional2);
                    } else if (i == 1) {
                        iv.setImageResource(R.drawable.trading2);
                    } else if (i == 2) {
                        iv.setImageResource(R.drawable.explore2);
                    } else if (i == 3) {
                        iv.setImageResource(R.drawable.my2);
                    }
                }
                ImageView iv = (ImageView) currentTabView
                        .findViewById(R.id.ivIcon);
                TextView tv = (TextView) currentTabView.findViewById(R.id.tvTitle);
                tv.setTextColor(getResources().getColor(R.color.text_button_red));
                // tabId is the tag given to newTabSpec, which is also the visible title. An id not
                // listed here keeps its unselected icon but still gets the red text.
                switch (tabId) {
                    case "自选":
                        iv.setImageResource(R.drawable.optional1);
                        break;
                    case "交易":
                        iv.setImageResource(R.drawable.trading1);
                        break;
                    case "探索":
                        iv.setImageResource(R.drawable.explore1);
                        break;
                    case "我":
                        iv.setImageResource(R.drawable.my1);
                        break;
                }
            }
        });
    }

    /**
     * Each tab builder sets its activity as the tab content. isSelected only chooses between the
     * "1" icon with red text and the "2" icon with black text.
     */
    private TabHost.TabSpec getOptionalTab(Boolean isSelected) {
        TabHost.TabSpec tab;
        final Intent intent;

        // This tag doubles as the switch key in onTabChanged and as the title text passed to
        // getIndicatorView.
        tab = tabHost.newTabSpec("自选");

        intent = new Intent(this, OptionalActivity.class);

        tab.setContent(intent);

        if (isSelected) {
            tab.setIndicator(getIndicatorView("自选",
                    R.drawable.optional1, R.color.text_button_red));
        } else {
            tab.setIndicator(getIndicatorView("自选",
                    R.drawable.optional2, R.color.text_black_one));
        }

        return tab;
    }

    private TabHost.TabSpec getTradingTab(Boolean isSelected) {
        TabHost.TabSpec tab;
        final Intent intent;

        tab = tabHost.newTabSpec("交易");

        intent = new Intent(this, TradeActivity.class);

        tab.setContent(intent);

        if (isSelected) {
            tab.setIndicator(getIndicatorView("交易",
                    R.drawable.trading1, R.color.text_button_red));
        } else {
            tab.setIndicator(getIndicatorView("交易",
                    R.drawable.trading2, R.color.text_black_one));
        }

        return tab;
    }

    private TabHost.TabSpec getExploreTab(Boolean isSelected) {
        TabHost.TabSpec tab;
        final Intent intent;

        tab = tabHost.newTabSpec("探索");

        intent = new Intent(this, ExploreActivity.class);

        tab.setContent(intent);

        if (isSelected) {
            tab.setIndicator(getIndicatorView("探索",
                    R.drawable.explore1, R.color.text_button_red));
        } else {
            tab.setIndicator(getIndicatorView("探索",
                    R.drawable.explore2, R.color.text_black_one));
        }

        return tab;
    }

    private TabHost.TabSpec getMyTab(Boolean isSelected) {
        TabHost.TabSpec tab;
        final Intent intent;

        tab = tabHost.newTabSpec("我");

        intent = new Intent(this, MyActivity.class);

        tab.setContent(intent);

        if (isSelected) {
            tab.setIndicator(getIndicatorView("我",
                    R.drawable.my1, R.color.text_button_red));
        } else {
            tab.setIndicator(getIndicatorView("我",
                    R.drawable.my2, R.color.text_black_one));
        }

        return tab;
    }

    /**
     * Inflates a fresh indicator with no parent. menuId is a drawable resource and colorId a
     * colour resource resolved here, so callers pass resource ids, not colour values.
     */
    private View getIndicatorView(String tabName, int menuId, int colorId) {
        View indicatorView = inflater.inflate(R.layout.bottom_nav_item,
                null);
        ImageView iv = (ImageView) indicatorView.findViewById(R.id.ivIcon);
        TextView tv = (TextView) indicatorView.findViewById(R.id.tvTitle);
        iv.setImageResource(menuId);
        tv.setText(tabName);
        tv.setTextColor(getResources().getColor(colorId));
        return indicatorView;
    }

}
