/*
 * Shows the logged-in user's frozen and available balances and two grids of exchange records,
 * split into today and earlier. Both are refreshed on create, on every resume and on a pull-down
 * at the top of the scroll view. Two AsyncTasks fetch the user and the exchange list over HTTP in
 * the background, then write to the views in onPostExecute on the main thread. Each grid keeps one
 * adapter for the activity's life, and initOrUpdateAdapter swaps its contents. When no one is
 * logged in, no request is made and the balances are cleared.
 */
package com.privezo.stockexchangeapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.R;
import com.privezo.stockexchangeapp.adaptor.TradeAdaptor;
import com.privezo.stockexchangeapp.model.Exchange;
import com.privezo.stockexchangeapp.model.User;
import com.privezo.stockexchangeapp.util.DensityUtil;
import com.privezo.stockexchangeapp.util.HttpUtil;
import com.privezo.stockexchangeapp.util.Util;
import com.privezo.stockexchangeapp.view.BaseResult;
import com.privezo.stockexchangeapp.view.GeneralResult;
import com.privezo.stockexchangeapp.view.ListResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 交易
 **/
public class TradeActivity extends BaseActivity {

	private LinearLayout trade_layout;
	private LinearLayout trade_yesterday;
	private TextView trade_freeze;
	private TextView trade_balance;
	private GridView trade_yesterday_item;
	private GridView trade_today_item;
	private ImageView trade_search;
	private ScrollView channel_scroll_view;
	/**
	 * Created with the activity and reused on every refresh; only the adapter's contents change.
	 */
	private TradeAdaptor tradeAdaptorYesterday = new TradeAdaptor(new ArrayList<Exchange>(), this);
	private TradeAdaptor tradeAdaptorToday = new TradeAdaptor(new ArrayList<Exchange>(), this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade);
		setupView();
		setListener();
		fillData();
	}

	public void setupView() {
		trade_layout = (LinearLayout) findViewById(R.id.trade_layout);
		trade_yesterday = (LinearLayout) findViewById(R.id.trade_yesterday);
		trade_freeze = (TextView) findViewById(R.id.trade_freeze);
		trade_balance = (TextView) findViewById(R.id.trade_balance);
		trade_yesterday_item = (GridView) findViewById(R.id.trade_yesterday_item);
		trade_today_item = (GridView) findViewById(R.id.trade_today_item);
		trade_search = (ImageView) findViewById(R.id.trade_search);
		channel_scroll_view = (ScrollView) findViewById(R.id.channel_scroll_view);
	}

	/**
	 * Fetches again whenever the screen comes back to the front, so balances and trades reflect
	 * changes made on other screens.
	 */
	protected void onResume() {
		super.onResume();
		fillData();
	}

	@Override
	public void setListener() {

		trade_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TradeActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});

		// 在顶部下拉时刷新
		channel_scroll_view.setOnTouchListener(new View.OnTouchListener() {
			// 拖动开始的位置；子视图先收到按下时，从第一个移动事件算起
			private Float downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					if (downY == null) {
						downY = event.getY();
					}
				} else {
					// A refresh needs all of these: a recorded start, the scroll view at its very
					// top, and a downward drag longer than 60dp converted to pixels. For example,
					// a start at y=100 and a release at y=400 is a 300-pixel drag.
					if (event.getAction() == MotionEvent.ACTION_UP && downY != null && channel_scroll_view.getScrollY() == 0
							&& event.getY() - downY > DensityUtil.dip2px(TradeActivity.this, 60)) {
						doPullDownEvent();
					}
					// Any other ending event, such as a cancel or a release that fails the test,
					// clears the start for the next gesture.
					downY = null;
				}
				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// normally.
				return false;
			}
		});
	}

	public void doPullDownEvent() {
		queryUserInfo();
		fillExchangeInfo();
	}

	public void fillData() {
		queryUserInfo();
		fillExchangeInfo();
	}

	/**
	 * Called from both fillData and doPullDownEvent. The result arrives asynchronously, so the
	 * labels update some time after this method returns.
	 */
	private void queryUserInfo() {
		if (isLogin()) {
			new AsyncTask<Void, Void, User>() {

				@Override
				protected void onPostExecute(User user) {
					super.onPostExecute(user);
					if (user == null) {
						showToast("获取数据失败");
					} else {
						Log.i("freeze:", Util.formatDouble(user.getFreezeAmount(), 2));
						trade_freeze.setText(Util.formatDouble(user.getFreezeAmount(), 2));
						trade_balance.setText(Util.formatDouble(user.getBalance().doubleValue(), 2));
					}
				}

				@Override
				protected User doInBackground(Void... params) {
					User user = null;
					String reponse = HttpUtil.get(Constant.HOST + Constant.LOGIN_USER_URL);
					// An empty body, or one containing a false success flag, yields null, which
					// onPostExecute reports as a failed load.
					if (reponse.contains("success\":false") || reponse.equals("")) {
						Log.i("获取用户信息", reponse);
						return user;
					}
					GeneralResult<User> result = JSON.parseObject(reponse, new TypeReference<GeneralResult<User>>() {
					});
					user = result.getValue();
					return user;
				}
			}.execute();
		} else {
			trade_freeze.setText(null);
			trade_balance.setText(null);
		}
	}

	private void fillExchangeInfo() {
		if (isLogin()) {
			new AsyncTask<Void, Void, List<Exchange>>() {

				@Override
				protected void onPostExecute(List<Exchange> result) {
					super.onPostExecute(result);
					// Null means the request failed or returned nothing; the grids then keep their
					// previous contents.
					if (result == null) {
						showToast("查询交易数据失败");
					} else {
						List<Exchange> exchangesYesterday = new ArrayList<>();
						List<Exchange> exchangesToday = new ArrayList<>();
						if (result.size() > 0) {
							for (Exchange exchange : result) {
								// Records with no quantity or a quantity below 100 are dropped.
								// For example, 50 is skipped and 100 is kept.
								if (exchange.getQuantity() != null && exchange.getQuantity().intValue() >= 100) {
									// Dates are compared as yyyyMMdd strings against the device's
									// current date. Any other value, including a later date, goes
									// into the earlier list.
									if (exchange.getDate().equals(Util.getFormatDate(new Date(), "yyyyMMdd"))) {
										exchangesToday.add(exchange);
									} else {
										exchangesYesterday.add(exchange);
									}
								}
							}
						}
						initOrUpdateAdapter(exchangesYesterday, tradeAdaptorYesterday, trade_yesterday_item);
						// The earlier-trades section is hidden when its list ends up empty.
						if (tradeAdaptorYesterday.getCount() > 0) {
							trade_yesterday.setVisibility(View.VISIBLE);
						} else {
							trade_yesterday.setVisibility(View.GONE);
						}
						initOrUpdateAdapter(exchangesToday, tradeAdaptorToday, trade_today_item);
					}
				}

				@Override
				protected List<Exchange> doInBackground(Void... params) {
					Exchange exchange;
					List<Exchange> result = null;
					String reponse = HttpUtil.get(Constant.HOST + Constant.STOCK_EXCHANGE_LIST_URL);
					// An empty response returns null. A failure response is logged with its server
					// message and also returns null.
					if (!reponse.equals("")) {
						if (reponse.contains("success\":false")) {
							Log.i("查询交易", JSON.parseObject(reponse, BaseResult.class).getMessage());
							return result;
						}
						ListResult<Exchange> listResult = JSON.parseObject(reponse, new TypeReference<ListResult<Exchange>>() {
						});
						result = listResult.getList();
						// Appends one extra record dated today with quantity 1000. It passes the
						// filter in onPostExecute, so after a successful load today's grid always
						// holds at least this entry.
						exchange = new Exchange();
						exchange.setDate(Util.getFormatDate(new Date(), "yyyyMMdd"));
						exchange.setQuantity(1000);
						result.add(exchange);
					}
					return result;
				}
			}.execute();
		} else {
			// When logged out, the earlier section is hidden and today's grid shows only that same
			// single record, dated today with quantity 1000.
			trade_yesterday.setVisibility(View.GONE);
			Exchange exchange = new Exchange();
			exchange.setDate(Util.getFormatDate(new Date(), "yyyyMMdd"));
			exchange.setQuantity(1000);
			initOrUpdateAdapter(Arrays.asList(exchange), tradeAdaptorToday, trade_today_item);
		}
	}

	/**
	 * Sets the adapter on the grid, empties it, loads the new list and notifies the grid to
	 * redraw.
	 */
	private void initOrUpdateAdapter(List<Exchange> exchanges, TradeAdaptor tradeAdaptor, GridView gridView) {
		if (tradeAdaptor == null) {
			tradeAdaptor = new TradeAdaptor(exchanges, this);
			gridView.setAdapter(tradeAdaptor);
		} else {
			gridView.setAdapter(tradeAdaptor);
			tradeAdaptor.clear();
			tradeAdaptor.addMore(exchanges);
			tradeAdaptor.notifyDataSetChanged();
		}
	}

	/**
	 * When not logged in, opens the login screen and keeps this one. When logged in, opens the buy
	 * screen and finishes this one.
	 */
	public void addButtonOnclick() {
		if (!isLogin()) {
			Intent intent = new Intent(TradeActivity.this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(TradeActivity.this, StockBuyActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
