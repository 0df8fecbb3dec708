/*
 * Confirms a completed purchase: it shows the ExchangeLog from the Intent, with price, amount and
 * frozen amount formatted, and lets the user share it. Both the back button and the system back
 * key open BottomNavActivity on the "trading" tab and finish this screen.
 */
package com.privezo.stockexchangeapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.R;
import com.privezo.stockexchangeapp.model.CollectStock;
import com.privezo.stockexchangeapp.model.ExchangeLog;
import com.privezo.stockexchangeapp.util.Util;

public class StockBuySuccessActivity extends BaseActivity {

    private Button stock_buy_success_back;
    private Button stock_buy_success_share;
    private CollectStock collectStock;
    private ExchangeLog exchangeLog;
    private TextView stock_name, stock_code, stock_price, stock_count, stock_cost, freeze_amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.stock_buy_success);


        // 初始化UI
        setupView();
        // 初始化监听器
        setListener();
        // 填充数据
        fillData();
    }

    @Override
    public void setupView() {
        stock_name = (TextView) findViewById(R.id.stock_name);
        stock_code = (TextView) findViewById(R.id.stock_code);
        stock_price = (TextView) findViewById(R.id.stock_price);
        stock_count = (TextView) findViewById(R.id.stock_count);
        stock_cost = (TextView) findViewById(R.id.stock_cost);
        freeze_amount = (TextView) findViewById(R.id.freeze_amount);
        stock_buy_success_share = (Button) findViewById(R.id.stock_buy_success_share);
        stock_buy_success_back = (Button) findViewById(R.id.stock_buy_success_back);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and the bottom navigation is started on the
        // trading tab anyway, the same as the back button.
        super.onBackPressed();

        Intent intent = new Intent(this, BottomNavActivity.class);
        intent.putExtra("tab", "trading");
        startActivity(intent);
        this.finish();
    }

    @Override
    public void setListener() {

        stock_buy_success_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StockBuySuccessActivity.this, BottomNavActivity.class);
                intent.putExtra("tab", "trading");
                startActivity(intent);
                StockBuySuccessActivity.this.finish();
            }
        });

        stock_buy_success_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 分享
                String title = "就爱涨停股，我刚刚买了" + exchangeLog.getQuantity() + "股" + exchangeLog.getName();
                String content = "我在「就爱涨停股」购买了" + exchangeLog.getName() + "（" + exchangeLog.getCode() + "），天天抓涨停的炒股神器，躺着也赚钱！";
                String url = Constant.H5_SHARE_HOST + Constant.SHARE_DL;

                showShare(StockBuySuccessActivity.this, content, title, url);
            }
        });
    }

    @Override
    public void fillData() {
        Bundle bundle = this.getIntent().getExtras();
        // The check only looks at collectStock, but the fields below are read from the separate
        // "exchangeLog" extra. That extra must also be present whenever collectStock is.
        if (bundle == null || bundle.getSerializable("collectStock") == null) {
            showToast("获取数据失败");
            // 没有交易数据时不能分享
            stock_buy_success_share.setVisibility(View.GONE);
            return;
        } else {
            collectStock = (CollectStock) bundle.getSerializable("collectStock");
            exchangeLog = (ExchangeLog) bundle.getSerializable("exchangeLog");

            stock_name.setText(exchangeLog.getName());
            stock_code.setText(exchangeLog.getCode());
            // Price, amount and frozen amount go through Util.formatDouble with 2 as its second
            // argument. The quantity is shown with plain toString.
            stock_price.setText(Util.formatDouble(exchangeLog.getPrice().doubleValue(), 2));
            stock_count.setText(exchangeLog.getQuantity().toString());
            stock_cost.setText(Util.formatDouble(exchangeLog.getAmount().doubleValue(), 2));
            freeze_amount.setText(Util.formatDouble(exchangeLog.getFreezeAmount().doubleValue(), 2));
        }
    }
}
