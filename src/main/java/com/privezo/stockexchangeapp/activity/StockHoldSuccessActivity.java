/*
 * Shows the result of a hold-extension trade. onCreate inflates the layout, binds the views in
 * setupView, attaches button handlers in setListener, then runs fillData. fillData copies the
 * serialized CollectStock and ExchangeLog extras into fields and views. The share handler reads
 * the exchangeLog field that fillData sets. Both the back button and the system back key start
 * BottomNavActivity with the "tab" extra set to "trading".
 */
package com.privezo.stockexchangeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.R;
import com.privezo.stockexchangeapp.model.CollectStock;
import com.privezo.stockexchangeapp.model.ExchangeLog;
import com.privezo.stockexchangeapp.util.Util;

/**
 * Confirmation screen shown after a holding is extended (延仓); it reads the trade from the
 * launching intent and always leads back to the trading tab.
 */
public class StockHoldSuccessActivity extends BaseActivity {
    private TextView stock_name;
    private TextView stock_code;
    private TextView stock_hold_price;
    private TextView stock_hold_count;
    private TextView stock_hold_unfreeze;

    private TextView stock_hold_freeze;

    private Button stock_hold_success_back;
    private Button stock_hold_success_share;
    private RelativeLayout stock_hold_unfreeze_layout;
    private RelativeLayout stock_hold_freeze_layout;


    /**
     * Both are deserialized from the launching intent's extras in fillData; exchangeLog supplies
     * every displayed value and the share text.
     */
    private CollectStock collectStock;
    private ExchangeLog exchangeLog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_hold_success);
        // setupView has to run first, because setListener and fillData dereference the bound view
        // fields and would hit nulls otherwise.
        setupView();
        setListener();
        fillData();
    }

    @Override
    public void setupView() {
        stock_name = (TextView) findViewById(R.id.stock_name);
        stock_code = (TextView) findViewById(R.id.stock_code);
        stock_hold_price = (TextView) findViewById(R.id.stock_hold_price);
        stock_hold_count = (TextView) findViewById(R.id.stock_hold_count);
        stock_hold_unfreeze = (TextView) findViewById(R.id.stock_hold_unfreeze);
        stock_hold_freeze = (TextView) findViewById(R.id.stock_hold_freeze);
        stock_hold_success_share = (Button) findViewById(R.id.stock_hold_success_share);
        stock_hold_success_back = (Button) findViewById(R.id.stock_hold_success_back);
        stock_hold_unfreeze_layout = (RelativeLayout) findViewById(R.id.stock_hold_unfreeze_layout);
        stock_hold_freeze_layout = (RelativeLayout) findViewById(R.id.stock_hold_freeze_layout);
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this screen before the trading tab is started, so this
        // confirmation does not remain beneath it.
        super.onBackPressed();
        Intent intent = new Intent(this, BottomNavActivity.class);
        intent.putExtra("tab", "trading");
        startActivity(intent);
    }

    @Override
    public void setListener() {
        stock_hold_success_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StockHoldSuccessActivity.this, BottomNavActivity.class);
                intent.putExtra("tab", "trading");
                StockHoldSuccessActivity.this.startActivity(intent);
                // Finishing here keeps a back press on the trading tab from returning to this
                // confirmation.
                StockHoldSuccessActivity.this.finish();
            }
        });
        stock_hold_success_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exchangeLog is set only in fillData, and only when the extras hold
                // "collectStock"; otherwise the button is hidden.
                String title = "就爱涨停股，我刚刚买了" + exchangeLog.getQuantity() + "股" + exchangeLog.getName();
                // The title above carries quantity and name, while this text carries name and
                // code; showShare takes the text before the title, followed by the link.
                String text = "我在「就爱涨停股」购买了" + exchangeLog.getName() + "（" + exchangeLog.getCode() + "），天天抓涨停的炒股神器，躺着也赚钱！";
                showShare(StockHoldSuccessActivity.this, text, title, Constant.H5_SHARE_HOST + Constant.SHARE_DL);
            }
        });
    }

    @Override
    public void fillData() {
        Bundle bundle = getIntent().getExtras();
        // Covers both a launch with no extras at all and one lacking the "collectStock" key. In
        // either case nothing is filled in and the share button is hidden.
        if (bundle == null || bundle.getSerializable("collectStock") == null) {
            showToast("获取数据失败");
            // 没有交易数据时不能分享
            stock_hold_success_share.setVisibility(View.GONE);
        } else {
            collectStock = (CollectStock) bundle.getSerializable("collectStock");
            exchangeLog = (ExchangeLog) bundle.getSerializable("exchangeLog");

            stock_name.setText(exchangeLog.getName());
            stock_code.setText(exchangeLog.getCode());
            // Price goes through Util.formatDouble with 2 as the second argument, while the
            // quantity is shown through its own toString.
            stock_hold_price.setText(Util.formatDouble(exchangeLog.getPrice().doubleValue(), 2));
            stock_hold_price.setTextColor(getResources().getColor(R.color.blue));
            stock_hold_count.setText(exchangeLog.getQuantity().toString());
            stock_hold_count.setTextColor(getResources().getColor(R.color.blue));
            // The sign of freezeAmount selects the row. A negative amount shows the unfreeze row
            // with its absolute value, so -150.5 is formatted from 150.5. A positive amount shows
            // the freeze row, and null or zero hides both. Every branch sets both layouts, so the
            // result never depends on their default visibility.
            if (exchangeLog.getFreezeAmount() != null && exchangeLog.getFreezeAmount().doubleValue() < 0.0) {
                stock_hold_unfreeze_layout.setVisibility(View.VISIBLE);
                stock_hold_freeze_layout.setVisibility(View.GONE);
                stock_hold_unfreeze.setText(Util.formatDouble(exchangeLog.getFreezeAmount().abs().doubleValue(), 2));
                stock_hold_unfreeze.setTextColor(getResources().getColor(R.color.text_button_red));
            } else if (exchangeLog.getFreezeAmount() != null && exchangeLog.getFreezeAmount().doubleValue() > 0.0) {
                stock_hold_unfreeze_layout.setVisibility(View.GONE);
                stock_hold_freeze_layout.setVisibility(View.VISIBLE);
                stock_hold_freeze.setText(Util.formatDouble(exchangeLog.getFreezeAmount().doubleValue(), 2));
                stock_hold_freeze.setTextColor(getResources().getColor(R.color.text_button_red));
            } else {
                stock_hold_unfreeze_layout.setVisibility(View.GONE);
                stock_hold_freeze_layout.setVisibility(View.GONE);
            }

        }
    }
}
