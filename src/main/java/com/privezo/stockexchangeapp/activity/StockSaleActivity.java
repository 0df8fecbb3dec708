/*
 * Drives a sell screen for one held stock. It reads the stock from the launching intent. A
 * background task first loads yesterday's trade log, then finds this stock's position in the
 * holdings list. After that it fills in the count and starts a price fetch, which recomputes the
 * sale value and net income. The price is refetched every 5 seconds, and again whenever the count
 * changes. Selling checks the count and whether the market is open, posts an order, plays a GIF
 * overlay and opens the success screen. The shared fields exchange, stockPrice and exchangeLogList
 * are written by task callbacks and read by click handlers.
 */
package com.privezo.stockexchangeapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ant.liao.GifView;
import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.R;
import com.privezo.stockexchangeapp.model.CollectStock;
import com.privezo.stockexchangeapp.model.Exchange;
import com.privezo.stockexchangeapp.model.ExchangeLog;
import com.privezo.stockexchangeapp.model.StockPrice;
import com.privezo.stockexchangeapp.util.DensityUtil;
import com.privezo.stockexchangeapp.util.HttpUtil;
import com.privezo.stockexchangeapp.util.Util;
import com.privezo.stockexchangeapp.view.BaseResult;
import com.privezo.stockexchangeapp.view.GeneralResult;
import com.privezo.stockexchangeapp.view.ListResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockSaleActivity extends BaseActivity {
	/**
	 * Taken from the "collectStock" intent extra in fillData; most handlers dereference it, so
	 * they assume that extra was present.
	 */
	private CollectStock collectStock;
	/**
	 * Latest current price from the last successful price fetch; it is used only to compute the
	 * displayed sale value and income.
	 */
	private Double stockPrice;
	/**
	 * The position for this stock, set only when it holds at least 100 shares. While it is null,
	 * add and sell are refused and price results show a failure toast.
	 */
	private Exchange exchange;
	/**
	 * Yesterday's trades for this stock, replaced by a background thread in getExchangeLog and
	 * read by the cost-price hint.
	 */
	private List<ExchangeLog> exchangeLogList = new ArrayList<ExchangeLog>();

	private LinearLayout stock_sale_back;
	private TextView stock_sale_rule;
	private TextView stock_sale_name;
	private TextView stock_sale_code;
	private TextView stock_cost_price;
	private TextView stock_sale_count_max;
	private TextView stock_sale_price_yesterday;
	private TextView stock_price;
	private TextView stock_sale_count;
	private TextView stock_count_max;
	private TextView stock_sale_cost;
	private TextView stock_sale_income;

	private ImageView stock_sale_warning_off;
	private RelativeLayout stock_sale_warning;
	private ImageButton stock_cost_price_hint;
	private ImageButton stock_price_refresh;
	private ImageButton stock_sale_count_hint;
	private ImageButton stock_sale_count_sub;
	private ImageButton stock_sale_count_add;
	private ImageButton stock_sale_income_hint;

	private Button stock_sale_sale;
	
	// 交易进行动画
	private GifView gifView;
	private RelativeLayout operate_flash;
	private RelativeLayout root_sale_view;
	
	/**
	 * Created on the UI thread during construction, so posted runnables run on the main looper and
	 * may touch views.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_sale);

		setupView();
		setListener();
		fillData();
		// Starts the 5-second refresh loop; updateStockPrice reposts itself after every run.
		handler.postDelayed(updateStockPrice, 5000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		handler.postDelayed(updateStockPrice, 5000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the refresh loop while the screen is hidden, so no price requests run in the
		// background.
		handler.removeCallbacks(updateStockPrice);
	}

	@Override
	public void setupView() {
		stock_sale_back = (LinearLayout) findViewById(R.id.stock_sale_back);
		stock_sale_warning = (RelativeLayout) findViewById(R.id.stock_sale_waring);
		root_sale_view = (RelativeLayout) findViewById(R.id.root_sale_view);
		stock_sale_rule = (TextView) findViewById(R.id.stock_sale_rule);
		stock_sale_name = (TextView) findViewById(R.id.stock_sale_name);
		stock_sale_code = (TextView) findViewById(R.id.stock_sale_code);
		stock_cost_price = (TextView) findViewById(R.id.stock_cost_price);
		stock_sale_count_max = (TextView) findViewById(R.id.stock_sale_count_max);
		stock_sale_price_yesterday = (TextView) findViewById(R.id.stock_sale_price_yesterday);
		stock_price = (TextView) findViewById(R.id.stock_price);
		stock_sale_count = (TextView) findViewById(R.id.stock_sale_count);
		stock_count_max = (TextView) findViewById(R.id.stock_count_max);
		stock_sale_cost = (TextView) findViewById(R.id.stock_sale_cost);
		stock_sale_income = (TextView) findViewById(R.id.stock_sale_income);
		stock_sale_warning_off = (ImageView) findViewById(R.id.stock_sale_warning_off);
		stock_cost_price_hint = (ImageButton) findViewById(R.id.stock_cost_price_hint);
		stock_price_refresh = (ImageButton) findViewById(R.id.stock_price_refresh);
		stock_sale_count_hint = (ImageButton) findViewById(R.id.stock_sale_count_hint);
		stock_sale_count_sub = (ImageButton) findViewById(R.id.stock_sale_count_sub);
		stock_sale_count_add = (ImageButton) findViewById(R.id.stock_sale_count_add);
		stock_sale_income_hint = (ImageButton) findViewById(R.id.stock_sale_income_hint);
		stock_sale_sale = (Button) findViewById(R.id.stock_sale_sale);
	}

	@Override
	public void setListener() {
		stock_sale_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		stock_sale_rule.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StockSaleActivity.this,
						TradeRuleActivity.class);
				startActivity(intent);
			}
		});

		// Tapping the holding-limit label reloads the position and resets the count to the full
		// holding.
		stock_count_max.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				queryExchange();
			}
		});

		stock_sale_warning_off.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stock_sale_warning.setVisibility(View.GONE);

				// Stores today's formatted date under "showWarning" after the banner is dismissed.
				setSharePreference("showWarning",
						Util.getFormatDate(new Date()));
			}
		});

		stock_cost_price_hint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = "成本价为昨日多笔交易的加权平均价：\n";
				// Only buy entries (type 1) are listed; each adds one line with its time, quantity
				// and price.
				for (ExchangeLog exchangeLog : exchangeLogList) {
					if (exchangeLog.getType().equals(1)) {
						text += Util.getFormatDate(exchangeLog.getCreateTime(),
								"HH:mm")
								+ "买入"
								+ exchangeLog.getQuantity()
								+ "股，每股￥"
								+ exchangeLog.getPrice() + "\n";
					}
				}

				showToast(text);
			}
		});

		stock_price_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty count field would make parseInt throw, so the refresh is skipped.
				if (stock_sale_count.getText().length() > 0)
					fillStockPrice(collectStock.getCode(),
							Integer.parseInt(stock_sale_count.getText().toString()));
			}
		});

		stock_sale_count_hint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast("股数只能为100的整数倍");
			}
		});

		stock_sale_count_sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stock_sale_count.getText().length() == 0)
					return;
				Integer stockCount = Integer.parseInt(stock_sale_count
						.getText().toString());// 当前数量

				// The count never drops below 100 this way: 100 stays 100, while 300 becomes 200.
				// The price is refreshed in either case.
				if (stockCount > 100) {
					stockCount -= 100;
					stock_sale_count.setText("" + stockCount);
				}
				fillStockPrice(collectStock.getCode(), stockCount);
			}
		});

		stock_sale_count_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exchange == null || stock_sale_count.getText().length() == 0)
					return;
				Integer stockCountForLimit = exchange.getQuantity();// 持仓数
				Integer stockCount = Integer.parseInt(stock_sale_count
						.getText().toString());// 当前数量

				// The count grows only while it stays within the holding. Holding 350 with a count
				// of 300 gives 400 > 350, so the limit toast is shown instead.
				if (stockCount + 100 <= stockCountForLimit) {
					stockCount += 100;
					stock_sale_count.setText(stockCount.toString());
					fillStockPrice(collectStock.getCode(), stockCount);
				} else {
					showToast("不能超过持仓数");
				}
			}
		});

		stock_sale_count.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 输入框清空时不计算
				if (s.length() == 0)
					return;
				// setText calls from the add, sub and queryExchange paths also arrive here, so
				// every count change triggers a price fetch.
				Integer stockCount = Integer.parseInt(s.toString());// 当前数量
				fillStockPrice(collectStock.getCode(), stockCount);
			}
		});

		stock_sale_income_hint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast("净收益=卖出股票价值-买入股票成本-佣金印花税费-盈利分成");
			}
		});

		stock_sale_sale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (verifyStockCount()) {
					// Blocks repeat taps for 5 seconds so that one tap cannot start several market
					// checks and orders.
					stock_sale_sale.setClickable(false);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							stock_sale_sale.setClickable(true);
						}
					}, 5000);
					// isOpen runs off the main thread. Only onPostExecute, back on the UI thread,
					// shows the closed-market toast or starts the sale.
					new AsyncTask<Void, Void, Boolean>() {

						protected void onPostExecute(Boolean isOpen) {
							super.onPostExecute(isOpen);
							if (!isOpen) {
								showToast("休市中，无法卖出");
							} else {
								sale();
							}
						};

						@Override
						protected Boolean doInBackground(Void... params) {
							return isOpen();
						}
					}.execute();
				}
			}
		});
	}

	/**
	 * The checks run in order: empty input, missing position, below 100, above the holding, not a
	 * multiple of 100. The first failure shows its toast. For example, 250 against a holding of
	 * 300 passes the first four and fails the multiple-of-100 check.
	 */
	private Boolean verifyStockCount() {
		Boolean result = true;
		String stockCountStr = stock_sale_count.getText().toString();
		if (stockCountStr.equals("")) {
			showToast("请输入购买股票数");
			result = false;
		} else if (exchange == null) {
			showToast("获取数据失败");
			result = false;
		} else {
			Integer stockCount = Integer.parseInt(stockCountStr);
			if (stockCount < 100) {
				showToast("卖出股票数不能小于100");
				result = false;
			} else if (stockCount > exchange.getQuantity()) {
				showToast("不能超过持仓数");
				result = false;
			} else if (stockCount % 100 != 0) {
				showToast("卖出股票数只能为100的整数倍");
				result = false;
			}
		}

		return result;
	}

	/**
	 * createView must run before any removeView call, because removeView hides the overlay it
	 * inflates.
	 */
	private void sale() {
		// 启动动画
		createView();
		// 往后台提交数据
		new AsyncTask<ExchangeLog, Void, Object>() {

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The result takes one of three forms. Null means no usable reply. A BaseResult
				// means the server reported failure and carries its message. Anything else is the
				// ExchangeLog returned for a successful sale.
				if (result == null) {
					// 错误提示
					showToast("卖出失败,请重试");
					removeView();
				} else if (result instanceof BaseResult) {
					// 错误提示
					showToast("卖出失败,请重试,失败原因：" + ((BaseResult) result).getMessage());
					removeView();
				} else {
					// 动画播放3秒后进入卖出成功页面
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(StockSaleActivity.this,
									StockSaleSuccessActivity.class);
							intent.putExtra("exchangeLog", (ExchangeLog) result);
							intent.putExtra("collectStock", collectStock);
							startActivity(intent);
							// The refresh loop is removed before finish, so no price fetch fires
							// for a closing screen.
							handler.removeCallbacks(updateStockPrice);
							removeView();
							finish();
						}
					}, 3000);
				}
			};

			@Override
			protected Object doInBackground(ExchangeLog... params) {
				String reponse = HttpUtil.post(
						JSON.toJSONString(params[0]),
						Constant.HOST + Constant.STOCK_SALE_URL);
				Object value;
				// A reply is treated as an error if it contains the literal success:false fragment
				// or is empty. Otherwise it is parsed as a GeneralResult and its value is
				// unwrapped.
				if (reponse.contains("success\":false")
						|| reponse.equals("")) {
					value = JSON.parseObject(reponse, BaseResult.class);

					Log.i("卖出", reponse);
				} else {
					GeneralResult<ExchangeLog> generalResult = JSON.parseObject(
							reponse,
							new TypeReference<GeneralResult<ExchangeLog>>() {
							});
					value = generalResult.getValue();
				}

				return value;
			}
		}.execute(getSaleOrderInfo());
	}

	/**
	 * Builds the order from the stock's name and code and the entered count, with type 2 marking a
	 * sale. No price is set here.
	 */
	private ExchangeLog getSaleOrderInfo() {
		ExchangeLog exchangeLog = new ExchangeLog();
		exchangeLog.setName(collectStock.getName());
		exchangeLog.setCode(collectStock.getCode());
		exchangeLog.setQuantity(Integer.parseInt(stock_sale_count.getText()
				.toString()));
		exchangeLog.setType(2);

		return exchangeLog;
	}

	@Override
	public void fillData() {
		// showWarning comes from the base activity and decides whether the risk banner stays
		// visible.
		if (!showWarning()) {
			stock_sale_warning.setVisibility(View.GONE);
		}

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.getSerializable("collectStock") != null) {
			collectStock = (CollectStock) bundle
					.getSerializable("collectStock");
			stock_sale_name.setText(collectStock.getName());
			stock_sale_code.setText(collectStock.getCode());

			queryExchange();// 查询持仓
		} else {
			showToast("获取数据失败");
		}
	}

	private void queryExchange() {
		new AsyncTask<Void, Void, Exchange>() {

			protected void onPostExecute(Exchange param) {
				super.onPostExecute(param);

				// A null result covers a failed request as well as a stock absent from the
				// holdings list. A quantity below 100 cannot be sold in lots of 100, so the screen
				// closes.
				if (param == null) {
					showToast("获取数据失败");
				} else if (param.getQuantity() == null
						|| param.getQuantity() < 100) {
					showToast("没有持仓该股票，不能卖出");
					finish();
				} else {
					exchange = param;
					stock_cost_price.setText("￥" + exchange.getPrice());
					stock_sale_count_max.setText(exchange.getQuantity()
							.toString());
					// The count starts at the full holding, and through the text watcher this also
					// triggers a second price fetch besides the explicit one below.
					stock_sale_count.setText(exchange.getQuantity().toString());
					fillStockPrice(exchange.getCode(), exchange.getQuantity());// 股票价格
				}
			};

			@Override
			protected Exchange doInBackground(Void... params) {
				// Runs first on the same background thread, so exchangeLogList is loaded before
				// the position is looked up.
				getExchangeLog();// 获取持仓日志

				Exchange exchange = null;
				String reponse = HttpUtil.get(Constant.HOST + Constant.STOCK_EXCHANGE_LIST_URL);
				if (!reponse.contains("success\":false")
						&& !reponse.equals("")) {
					ListResult<Exchange> listResult = JSON.parseObject(
							reponse, new TypeReference<ListResult<Exchange>>() {
							});

					// initPara is called only while excangeLimit is still null.
					if (excangeLimit == null)
						initPara();

					// The first holdings entry whose code matches the current stock is used; when
					// none matches, the result stays null.
					for (Exchange ex : listResult.getList()) {
						if (ex.getCode().equals(collectStock.getCode())) {
							exchange = ex;
							break;
						}
					}
				} else {
					Log.i("查询持仓列表", reponse);
				}

				return exchange;
			}
		}.execute();
	}

	private void getExchangeLog() {
		// The stock code goes into the query string; a failure only logs, leaving the previous
		// list in place.
		String reponse = HttpUtil.get(Constant.HOST + Constant.STOCK_EXCHANGE_YESTERDAY + "?code=" + collectStock.getCode());
		if (reponse.contains("success\":false")
				|| reponse.equals("")) {
			Log.i("查询持仓日志列表", reponse);
		} else {
			ListResult<ExchangeLog> listResult = JSON.parseObject(reponse,
					new TypeReference<ListResult<ExchangeLog>>() {});
			exchangeLogList = listResult.getList();
		}
	}

	private void fillStockPrice(String code, final Integer saleCount) {
		new AsyncTask<String, Void, StockPrice>() {
			// This task field shadows the method parameter. doInBackground fills it from
			// params[1], and onPostExecute, which always runs after it, reads it as
			// this.saleCount.
			private Integer saleCount;

			protected void onPostExecute(StockPrice param) {
				super.onPostExecute(param);
				// The income needs the position's cost price, so a price that arrives before
				// exchange is set is discarded with a failure toast.
				if (param == null || exchange == null) {
					showToast("获取数据失败");
				} else {
					stock_price.setText("￥" + param.getNowPrice());
					stock_sale_price_yesterday.setText("￥"
							+ param.getClosePrice());
					stockPrice = param.getNowPrice();
					// 卖出金额
					stock_sale_cost.setText("￥"
							+ Util.formatDouble(this.saleCount * stockPrice, 2));
					// 卖出收益
					stock_sale_income.setText("￥"
							+ getIncome(this.saleCount, exchange.getPrice(),
									stockPrice));
				}
			};

			@Override
			protected StockPrice doInBackground(String... params) {
				saleCount = Integer.parseInt(params[1]);

				StockPrice stockPrice = null;
				String reponse = HttpUtil.get(Constant.HOST + Constant.STOCK_PRICE_URL + "?code="
						+ params[0]);
				if (!reponse.contains("success\":false")
						&& !reponse.equals("")) {
					GeneralResult<StockPrice> generalResult = JSON.parseObject(
							reponse,
							new TypeReference<GeneralResult<StockPrice>>() {
							});
					stockPrice = generalResult.getValue();
				}
				return stockPrice;
			}
		}.execute(code, saleCount == null ? null : saleCount.toString());
	}

	/**
	 * Net income for 1000 shares bought at 10 and sold at 11 is traced as follows. The gross is
	 * 1000. The buy commission is 3, raised to the minimum 5. The sell commission is 3.3, also
	 * raised to 5. Stamp duty is 11. The msgCost share of 10000 is also subtracted. Any positive
	 * remainder is then reduced by the commission rate.
	 */
	private String getIncome(Integer stockCount, Double costPrice,
			Double currentPrice) {
		// 卖出利润
		Double income = stockCount * (currentPrice - costPrice);
		// 买入资讯费
		Double infoUseCost = stockCount * costPrice * msgCost;
		// 佣金（最低5元）
		Double commissionCost1 = stockCount * costPrice * 0.0003 > 5.0 ? stockCount
				* costPrice * 0.0003 : 5.0;// 买入成本
		Double commissionCost2 = stockCount * currentPrice * 0.0003 > 5.0 ? stockCount
				* currentPrice * 0.0003 : 5.0;// 卖出成本
		Double commissionCost = commissionCost1 + commissionCost2;
		// 印花税
		Double stampDutyCost = stockCount * currentPrice * 0.001;// 买入无，卖出有

		income = income - infoUseCost - commissionCost - stampDutyCost;

		// 盈利时扣除盈利分成
		if (income > 0) {
			// Only a positive net income loses the commission share; a loss is returned unchanged.
			income = income - income * commission;
		}

		return Util.formatDouble(income, 2);
	}

	// 定时刷新股票价格
	Runnable updateStockPrice = new Runnable() {
		@Override
		public void run() {
			Log.i("刷新价格", "刷新价格");
			if (collectStock != null && stock_sale_count.getText().length() > 0) {
				fillStockPrice(collectStock.getCode(),
						Integer.parseInt(stock_sale_count.getText().toString()));
			}
			// The loop reposts unconditionally, so it runs every 5 seconds until removeCallbacks
			// is called for this runnable.
			handler.postDelayed(this, 5000);
		}
	};

	/**
	 * Inflates the trading GIF overlay full-screen over root_sale_view. The GIF is sized at
	 * 360x640 dp converted to pixels for this device.
	 */
	private void createView() {
		operate_flash = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.operate_flash, null);
		gifView = (GifView) operate_flash.findViewById(R.id.operate_trading_flash);
		gifView.setGifImage(R.drawable.trading_flash);
		Log.i(DensityUtil.dip2px(StockSaleActivity.this, 360) + "", DensityUtil.dip2px(StockSaleActivity.this, 640) + "");
		gifView.setShowDimension(DensityUtil.dip2px(StockSaleActivity.this, 360),
				DensityUtil.dip2px(StockSaleActivity.this, 640));
		gifView.setGifImageType(GifView.GifImageType.COVER);
		root_sale_view.addView(operate_flash, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	private void removeView() {
		// The overlay is only hidden, not detached from root_sale_view.
		operate_flash.setVisibility(View.GONE);
	}
}
