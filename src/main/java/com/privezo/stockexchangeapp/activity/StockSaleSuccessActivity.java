/*
 * Shows the result of a completed stock sale, filled from serializable intent extras, and lets the
 * user share it or return to the trading tab. onCreate binds the views, then attaches the
 * listeners, then fills the data, so the exchangeLog field that the share button reads is set
 * before any click can reach it. Both the back button and the back control open BottomNavActivity
 * with the "tab" extra set to "trading".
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

public class StockSaleSuccessActivity extends BaseActivity {

	private TextView stock_name;
	private TextView stock_code;
	private TextView stock_sale_price;
	private TextView stock_sale_count;
	private TextView stock_sale_amount;
	private TextView stock_sale_income;
	private TextView stock_sale_unfreeze;
	private Button stock_sale_success_share;
	private Button stock_sale_success_back;
	private CollectStock collectStock;
	/**
	 * The sale record passed in under "exchangeLog"; every figure shown and the share text are
	 * read from it.
	 */
	private ExchangeLog exchangeLog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_sale_success);
		setupView();
		setListener();
		fillData();
	}

	public void setupView() {
		stock_name = (TextView) findViewById(R.id.stock_name);
		stock_code = (TextView) findViewById(R.id.stock_code);
		stock_sale_price = (TextView) findViewById(R.id.stock_sale_price);
		stock_sale_count = (TextView) findViewById(R.id.stock_sale_count);
		stock_sale_amount = (TextView) findViewById(R.id.stock_sale_amount);
		stock_sale_income = (TextView) findViewById(R.id.stock_sale_income);
		stock_sale_unfreeze = (TextView) findViewById(R.id.stock_sale_unfreeze);
		stock_sale_success_share = (Button) findViewById(R.id.stock_sale_success_share);
		stock_sale_success_back = (Button) findViewById(R.id.stock_sale_success_back);
	}

	/**
	 * The default back handling runs first and finishes this screen; the navigation screen is then
	 * opened on the trading tab rather than returning to the screen below.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(StockSaleSuccessActivity.this, BottomNavActivity.class);
		intent.putExtra("tab", "trading");
		startActivity(intent);
	}

	@Override
	public void setListener() {
		stock_sale_success_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StockSaleSuccessActivity.this, BottomNavActivity.class);
				intent.putExtra("tab", "trading");
				startActivity(intent);
				finish();
			}
		});

		// The share text quotes the sale amount, stock name and code. The button is visible only
		// when fillData found a positive profit, so this listener runs only after exchangeLog has
		// been set.
		stock_sale_success_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = "就爱涨停股，刚刚赚了￥" + exchangeLog.getAmount().toString() + "！";
				String text = "我在「就爱涨停股」卖出了" + exchangeLog.getName() + "（" + exchangeLog.getCode() + "），天天抓涨停的炒股神器，躺着也赚钱！";
				showShare(StockSaleSuccessActivity.this, text, title, Constant.H5_SHARE_HOST + Constant.SHARE_DL);
			}
		});
	}

	public void fillData() {
		Bundle bundle = getIntent().getExtras();
		// The presence of the "collectStock" extra decides which branch runs; the labels are then
		// filled from the "exchangeLog" extra.
		if (bundle != null && bundle.getSerializable("collectStock") != null) {
			collectStock = (CollectStock) bundle.getSerializable("collectStock");
			exchangeLog = (ExchangeLog) bundle.getSerializable("exchangeLog");
			stock_name.setText(exchangeLog.getName());
			stock_code.setText(exchangeLog.getCode());
			stock_sale_price.setText("￥" + Util.formatDouble(exchangeLog.getPrice().doubleValue(), 2));
			stock_sale_count.setText(exchangeLog.getQuantity().toString());
			stock_sale_amount.setText("￥" + Util.formatDouble(exchangeLog.getAmount().doubleValue(), 2));
			stock_sale_income.setText("￥" + Util.formatDouble(exchangeLog.getProfit(), 2));
			// The amount released back is the unfrozen amount plus the profit. For example, 1000
			// unfrozen and 50 profit give 1050, formatted to two decimals.
			stock_sale_unfreeze.setText("￥" + Util.formatDouble(exchangeLog.getUnfreezeAmount().doubleValue() + exchangeLog.getProfit().doubleValue(), 2));
			// Sharing is offered only for a gain; zero or negative profit hides the button.
			if (exchangeLog.getProfit() > 0) {
				stock_sale_success_share.setVisibility(View.VISIBLE);
			} else {
				stock_sale_success_share.setVisibility(View.GONE);
			}
		} else {
			// Without the extras, the labels keep their layout defaults.
			showToast("获取数据失败");
			// 没有交易数据时不能分享
			stock_sale_success_share.setVisibility(View.GONE);
		}
	}
}
