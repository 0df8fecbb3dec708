/*
 * Screen for extending (holding over) an existing stock position: it reads a CollectStock from the
 * launching intent, then fetches yesterday's trades, the live price, the logged-in user and the
 * user's position list on a background thread, keeping the results in the fields exchange,
 * stockPrice, user and exchangeLogList. calAndFillData turns the chosen share count and those
 * fields into cost, a new margin to freeze, and whether the difference is released, taken from the
 * balance or must be paid; it relies on stockPrice, exchange and user all being set, which only a
 * successful queryExchange guarantees. The hold button asks the server to verify the stock,
 * optionally routes through a Pingpp payment whose result arrives in onActivityResult, then posts
 * the hold order while an animation overlay plays. A self-rescheduling Handler runnable repeats
 * the query every 5 seconds while the screen is started.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ant.liao.GifView;
import com.pingplusplus.android.Pingpp;
import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.R;
import com.privezo.stockexchangeapp.model.CollectStock;
import com.privezo.stockexchangeapp.model.Exchange;
import com.privezo.stockexchangeapp.model.ExchangeLog;
import com.privezo.stockexchangeapp.model.StockBuyVerify;
import com.privezo.stockexchangeapp.model.StockPrice;
import com.privezo.stockexchangeapp.model.User;
import com.privezo.stockexchangeapp.util.DensityUtil;
import com.privezo.stockexchangeapp.util.HttpUtil;
import com.privezo.stockexchangeapp.util.Util;
import com.privezo.stockexchangeapp.view.BaseResult;
import com.privezo.stockexchangeapp.view.GeneralResult;
import com.privezo.stockexchangeapp.view.ListResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockHoldActivity extends BaseActivity {
	private TextView stock_hold_code;
	private LinearLayout stock_hold_back;
	private TextView balance_amount;
	private TextView stock_hold_unfreeze;
	private TextView stock_hold_should_pay;
	private RelativeLayout stock_hold_warning;
	private ImageView stock_hold_warning_off;
	private TextView stock_hold_name;
	private TextView stock_hold_cost;
	private TextView stock_hold_freeze;
	private TextView stock_hold_freeze_amount;
	private TextView stock_hold_rule;
	private TextView stock_price;
	private TextView stock_price_yesterday;
	private TextView stock_cost_price;
	private TextView stock_hold_count_max;
	private TextView stock_hold_count;
	private TextView stock_count_max;
	private ImageButton stock_hold_count_hint;
	private ImageButton stock_hold_freeze_hint;
	private ImageButton stock_price_refresh;
	private ImageButton stock_hold_count_sub;
	private ImageButton stock_hold_count_add;
	private ImageButton stock_cost_price_hint;
	private Button stock_hold_hold;
	private RelativeLayout stock_hold_unfreeze_layout;
	private RelativeLayout stock_hold_should_pay_layout;
	private RelativeLayout balance_amount_layout;
    /**
     * The user's position in this stock; stays null until queryExchange first succeeds, so every
     * listener that computes figures checks it first.
     */
    private Exchange exchange ;
    /**
     * Taken from the intent extras in fillData; its code is the key for every server request on
     * this screen.
     */
    private CollectStock collectStock ;
	private User user ;
	/**
	 * Replaced wholesale by getExchangeLog on the background thread; only the cost-price hint
	 * reads it.
	 */
	private List<ExchangeLog> exchangeLogList = new ArrayList<ExchangeLog>();
	private RelativeLayout root_hold_view ;
	private RelativeLayout operate_flash ;
	private GifView gifView ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_hold);
		setupView();
		setListener();
		fillData();
		// Starts the refresh loop 5 seconds after the first query that fillData has already
		// issued.
		handler.postDelayed(updateStockPrice, 5000);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the removal in onStop, so the periodic refresh runs only while the screen is
		// started.
		handler.postDelayed(updateStockPrice, 5000);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// removeCallbacks drops every pending post of this runnable, which stops the
		// self-rescheduling loop.
		handler.removeCallbacks(updateStockPrice);
	}
	
	Handler handler = new Handler();
    private StockPrice stockPrice ;
    /**
     * Each run posts itself again after 5 seconds, so one post keeps it repeating until removed;
     * the query is skipped while collectStock is null because every request needs its code.
     */
    Runnable updateStockPrice = new Runnable() {
        public void run() {
            Log.i("刷新价格", "刷新价格");
            if(collectStock!=null){
                queryExchange();
            }
            handler.postDelayed(this, 5000);
        }
    };
	public void setupView(){
		stock_hold_back = (LinearLayout) findViewById(R.id.stock_hold_back);
		root_hold_view = (RelativeLayout) findViewById(R.id.root_hold_view);
		stock_hold_rule = (TextView) findViewById(R.id.stock_hold_rule);
		stock_hold_warning = (RelativeLayout) findViewById(R.id.stock_hold_warning);
		stock_hold_name = (TextView) findViewById(R.id.stock_hold_name);
		stock_hold_code = (TextView) findViewById(R.id.stock_hold_code);
		stock_cost_price = (TextView) findViewById(R.id.stock_cost_price);
		stock_hold_count_max = (TextView) findViewById(R.id.stock_hold_count_max);
		stock_price_yesterday = (TextView) findViewById(R.id.stock_price_yesterday);
		stock_price_refresh = (ImageButton) findViewById(R.id.stock_price_refresh);
		stock_price = (TextView) findViewById(R.id.stock_price);
		stock_count_max = (TextView) findViewById(R.id.stock_count_max);
		stock_hold_cost = (TextView) findViewById(R.id.stock_hold_cost);
		stock_hold_freeze = (TextView) findViewById(R.id.stock_hold_freeze);
		stock_hold_freeze_amount = (TextView) findViewById(R.id.stock_hold_freeze_amount);
		balance_amount = (TextView) findViewById(R.id.balance_amount);
		stock_hold_should_pay = (TextView) findViewById(R.id.stock_hold_should_pay);
		stock_hold_unfreeze = (TextView) findViewById(R.id.stock_hold_unfreeze);
		stock_hold_warning_off = (ImageView) findViewById(R.id.stock_hold_warning_off);
		stock_hold_count_hint = (ImageButton) findViewById(R.id.stock_hold_count_hint);
		stock_hold_count_sub = (ImageButton) findViewById(R.id.stock_hold_count_sub);
		stock_hold_count_add = (ImageButton) findViewById(R.id.stock_hold_count_add);
		stock_hold_freeze_hint = (ImageButton) findViewById(R.id.stock_hold_freeze_hint);
		stock_cost_price_hint = (ImageButton) findViewById(R.id.stock_cost_price_hint);
		stock_hold_hold = (Button) findViewById(R.id.stock_hold_hold);
		stock_hold_unfreeze_layout = (RelativeLayout) findViewById(R.id.stock_hold_unfreeze_layout);
		stock_hold_should_pay_layout = (RelativeLayout) findViewById(R.id.stock_hold_should_pay_layout);
		balance_amount_layout = (RelativeLayout) findViewById(R.id.balance_amount_layout);
		stock_hold_count = (TextView) findViewById(R.id.stock_hold_count);
	}

	@Override
	public void setListener() {
		/** 返回按钮监听器 **/
		stock_hold_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/** 持仓规则按钮监听器 **/
		stock_hold_rule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StockHoldActivity.this,TradeRuleActivity.class);
				startActivity(intent);
			}
		});
		
		/** 全部持仓并填充数据**/
		stock_count_max.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the text also fires the TextWatcher below, which recomputes with the
				// same count.
				if(exchange!=null){
					stock_hold_count.setText(exchange.getQuantity().toString());
					calAndFillData(exchange.getQuantity());
				}
			}
		});
		
		/** 弹窗关闭按钮监听器 **/
		stock_hold_warning_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stock_hold_warning.setVisibility(View.GONE);
				// Stores the formatted current date under the "showWarning" preference key.
				setSharePreference("showWarning",Util.getFormatDate(new Date()));
			}
		});
		
		/** 成本价气泡按钮监听器**/
		stock_cost_price_hint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = "成本价为昨日多笔交易的加权平均价："+"\n" ;
				// Only logs of type 1 (buy, per the type comment in getHoldOrderInfo) are listed,
				// each with its HH:mm time, quantity and price.
				for(ExchangeLog exchangeLog : exchangeLogList){
					if(exchangeLog.getType().equals(1)){
						text += Util.getFormatDate(exchangeLog.getCreateTime(), "HH:mm")+"买入"+exchangeLog.getQuantity()+"股，每股￥"+exchangeLog.getPrice()+"\n";
					}
				}
				showToast(text);
			}
		});
		
		/** 刷新按钮监听器**/
		stock_price_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recomputes from the cached stockPrice; no new request is made here, the 5-second
				// loop is what fetches fresh prices.
				if(exchange!=null&&stock_hold_count.getText().length()>0){
					calAndFillData(Integer.parseInt(stock_hold_count.getText().toString()));
				}
			}
		});
		
		/** 限购气泡监听器**/
		stock_hold_count_hint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast("股数只能为100的整数倍");
			}
		});
		
		/** 减股数数监听器**/
		stock_hold_count_sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(exchange==null||stock_hold_count.getText().length()==0){
					return ;
				}
				Integer stockCount = Integer.parseInt(stock_hold_count.getText().toString());
				// The count never drops below 100: 300 becomes 200, but 100 stays 100 and the
				// figures are only recomputed.
				if(stockCount>100){
					stockCount -= 100;
					stock_hold_count.setText(""+stockCount);
				}
				calAndFillData(stockCount);
			}
		});
		
		/** 加股数数监听器**/
		stock_hold_count_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(exchange==null||stock_hold_count.getText().length()==0){
					return ;
				}
				Integer stockCountForLimit = exchange.getQuantity();
				Integer stockCount = Integer.parseInt(stock_hold_count.getText().toString());
				// With 500 held, 400 becomes 500 but 500 stays and shows a toast; the
				// recalculation happens through the TextWatcher that setText fires.
				if(stockCount+100<=stockCountForLimit){
					stockCount += 100;
					stock_hold_count.setText(stockCount.toString());
				}else{
					showToast("不能超过持仓数");
				}
			}
		});
		
		stock_hold_count.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// 输入框清空或持仓未取到时不计算
				if(s.length()==0||exchange==null){
					return ;
				}
				Integer stockCount = Integer.parseInt(s.toString());
				calAndFillData(stockCount);
			}
		});
		
		/** 冻结气泡监听器**/
		stock_hold_freeze_hint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast("本次策略需要冻结策略保证金，延仓不缴纳券商佣金及印花税，末两位不满100元按100元计算");
			}
		});
		
		/** 延仓按钮监听器**/
		stock_hold_hold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(verifyStockCount()){
					// Blocks repeated taps for 5 seconds while the verification request is in
					// flight; the payment branch re-enables it sooner.
					stock_hold_hold.setClickable(false);
					new Handler().postDelayed(new Runnable(){
						public void run() {
							stock_hold_hold.setClickable(true);
						}
					}, 5000);
					new AsyncTask<Void, Void, StockBuyVerify>(){
						@Override
						protected void onPostExecute(StockBuyVerify stockBuyVerify) {
							super.onPostExecute(stockBuyVerify);
							// Checks run in order: server failure message, market closed, stock
							// too risky, and only then the payment decision.
							if(!stockBuyVerify.getSuccess()){
								showToast(stockBuyVerify.getMessage());
							}else if(!stockBuyVerify.getIsOpen()) {
								showToast("休市中，无法买入");
							}else if(stockBuyVerify.getIsRisk()){
								showToast("该股票风险过大，不建议延仓，请及时卖出");
							}else{
								// calAndFillData clears this field and fills it with a
								// "￥"-prefixed amount only when the extra margin exceeds the
								// balance, so a missing "￥" means nothing has to be paid;
								// substring(1) strips that sign before parsing.
								String shouldPayStr = stock_hold_should_pay.getText().toString();
								if(shouldPayStr.contains("￥")){
									shouldPayStr = shouldPayStr.substring(1);
									//需要补交
									BigDecimal shouldPay = new BigDecimal(shouldPayStr);
									if(shouldPay.doubleValue()<=0){
										hold();
									}else{
										// The hold request is not sent here; it is sent from
										// onActivityResult once the payment reports success.
										pay(shouldPay,StockHoldActivity.this);
										stock_hold_hold.setClickable(true);
									}
								}else{
									hold();
								}
							}
						}
						@Override
						protected StockBuyVerify doInBackground(Void... params) {
							// Runs on the background thread; onPostExecute above consumes its
							// result on the UI thread.
							return buyVerify(collectStock.getCode());
						}
					}.execute();
				}
			}
		});
	}
	
	/**
	 * Accepts a count only when the field is non-empty, the position is loaded, and the count is a
	 * multiple of 100 between 100 and the held quantity; with 500 held, 250 fails the multiple
	 * rule and 600 fails the limit.
	 */
	private Boolean verifyStockCount(){
		String stockCountStr = stock_hold_count.getText().toString();
		if(stockCountStr.equals("")){
			showToast("请输入购买股票数");
			return false ;
		}
		if(exchange==null){
			showToast("获取数据失败");
			return false ;
		}
		Integer stockCount = Integer.parseInt(stockCountStr);
        Integer stockCountForLimit = exchange.getQuantity();
		if(stockCount<100){
			showToast("持仓股票数不能小于100");
			return false ;
		}else if(stockCount>stockCountForLimit){
			showToast("持仓股票数不能超过持仓数");
			return false ;
		}else if(stockCount%100!=0){
			showToast("持仓股票数只能为100的整数倍");
			return false ;
		}else{
			return true ;
		}
	}
	
	/**
	 * The animation overlay is shown before the request; a failure hides it at once, while success
	 * keeps it visible for 3 seconds, then opens the success screen with the returned ExchangeLog,
	 * stops the refresh loop and finishes this screen.
	 */
	private void hold(){
		createView();
		new AsyncTask<ExchangeLog, Void, Object>(){
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Null arrives when the parsed response carries no value; a BaseResult means the
				// server reported failure and carries its message.
				if (result==null){
					showToast("延仓失败,请重试");
					removeView();
				}else if(result instanceof BaseResult){
					showToast("延仓失败,请重试,失败原因："+((BaseResult)result).getMessage());
					removeView();
				}else{
					// 动画播放3秒后进入延仓成功页面
					handler.postDelayed(new Runnable(){
						public void run() {
							Intent intent = new Intent(StockHoldActivity.this,StockHoldSuccessActivity.class);
							intent.putExtra("exchangeLog", (ExchangeLog)result);
							intent.putExtra("collectStock",collectStock);
							startActivity(intent);
							handler.removeCallbacks(updateStockPrice);
							removeView();
							finish();
						}
					}, 3000);
				}
			}
			@Override
			protected Object doInBackground(ExchangeLog... params) {
				Object value = null ;
				String reponse = HttpUtil.post(JSON.toJSONString(params[0]),Constant.HOST + Constant.STOCK_HOLD_URL);
				// The response is classified by its raw text: an empty body or one containing
				// success":false is parsed as a BaseResult, anything else as a GeneralResult whose
				// ExchangeLog value is returned; queryExchange and getExchangeLog use the same
				// test.
				if(reponse.contains("success\":false")||reponse.equals("")){
					value = JSON.parseObject(reponse, BaseResult.class);
					Log.i("延仓",reponse);
				}else {
					GeneralResult<ExchangeLog> generalResult = JSON.parseObject(reponse,new TypeReference<GeneralResult<ExchangeLog>>(){});
					value = generalResult.getValue();
				}
				return value ;
			}
		}.execute(getHoldOrderInfo());
	}
	
	private ExchangeLog getHoldOrderInfo(){
		// Name and code come from collectStock and the quantity from the count field, which
		// verifyStockCount has already validated.
		ExchangeLog exchangeLog = new ExchangeLog();
		exchangeLog.setName(collectStock.getName());
		exchangeLog.setCode(collectStock.getCode());
		exchangeLog.setQuantity(Integer.parseInt(stock_hold_count.getText().toString()));
		exchangeLog.setType(3); //1 买入 ，3 延仓
		return exchangeLog ;
	}
	
	public void fillData(){
		// The warning banner is hidden when showWarning() returns false.
		if(!showWarning()){
			stock_hold_warning.setVisibility(View.GONE);
		}
		Bundle extras = getIntent().getExtras();
		// Without the extra, collectStock stays null, no query is made and the refresh loop skips
		// its work.
		if(extras==null||extras.getSerializable("collectStock")==null){
			showToast("获取数据失败");
		}else{
            collectStock = (CollectStock) extras.getSerializable("collectStock");
            stock_hold_name.setText(collectStock.getName());
            stock_hold_code.setText(collectStock.getCode());
            //查询服务器后填充数据
            queryExchange();
		}
	}
	
	/**
	 * The background chain is yesterday's logs, price, parameter setup, user, then position list;
	 * any failed step returns null, which shows a failure toast and leaves the previous exchange
	 * in place. A position with no quantity or fewer than 100 shares closes the screen. A count
	 * already typed is kept; otherwise the count defaults to the full holding.
	 */
	private void queryExchange(){
        new AsyncTask<Integer, Void, Exchange>(){
            @Override
            protected void onPostExecute(Exchange param) {
                super.onPostExecute(param);
                if(param==null){
                    showToast("获取数据失败");
                }else if(param.getQuantity()==null||param.getQuantity()<100){
                    finish();
                }else{
                    // The fields stockPrice and user were already written on the background
                    // thread, so calAndFillData below sees all three inputs.
                    exchange = param;
                    stock_cost_price.setText("￥"+exchange.getPrice());
                    stock_hold_count_max.setText(exchange.getQuantity().toString());
                    String holdCount = stock_hold_count.getText().toString();
                    if(holdCount.length()==0){
                        stock_hold_count.setText(exchange.getQuantity().toString());
                        calAndFillData(exchange.getQuantity());
                    }else{
                        calAndFillData(Integer.parseInt(holdCount));
                    }
                }
            }
            @Override
            protected Exchange doInBackground(Integer... params) {
                Exchange exchange = null ;
                //查询、填充股票成本价、昨收价、最大可持仓数、成本、冻结保证金、冻结保证金新解冻或追缴
                getExchangeLog();
                String reponse = HttpUtil.get(Constant.HOST + Constant.STOCK_PRICE_URL + "?code="+collectStock.getCode());
                if(reponse.contains("success\":false")||reponse.equals("")){
                    return null ;
                }else{
                    GeneralResult<StockPrice> stockPriceResult = JSON.parseObject(reponse,new TypeReference<GeneralResult<StockPrice>>(){});
                    stockPrice = stockPriceResult.getValue();
                    // initPara runs only while excangeLimit is still null, so repeated refreshes
                    // skip it once it is set.
                    if(excangeLimit==null){
                        initPara();
                    }
                    reponse = HttpUtil.get(Constant.HOST + Constant.LOGIN_USER_URL);
                    if(reponse.contains("success\":false")||reponse.equals("")){
                        Log.i("获取用户信息",reponse);
                        return null ;
                    }else{
                        GeneralResult<User> userGeneralResult = JSON.parseObject(reponse,new TypeReference<GeneralResult<User>>(){});
                        user = userGeneralResult.getValue();
                        reponse = HttpUtil.get(Constant.HOST + Constant.STOCK_EXCHANGE_LIST_URL);
                        if(reponse.contains("success\":false")||reponse.equals("")){
                            Log.i("查询持仓列表",reponse);
                            return null ;
                        }else{
                            ListResult<Exchange> listResult = JSON.parseObject(reponse,new TypeReference<ListResult<Exchange>>(){});
                            // The first position whose code matches is used; if none matches the
                            // method returns null and a failure toast follows.
                            for(Exchange ex : listResult.getList()){
                                if(ex.getCode().equals(collectStock.getCode())){
                                    exchange = ex ;
                                    break ;
                                }
                            }
                            return exchange ;
                        }
                    }
                }
            }
        }.execute();
    }
	
	private void getExchangeLog(){
        // A failed request is only logged and the previous exchangeLogList is kept.
        String reponse = HttpUtil.get(Constant.HOST + Constant.STOCK_EXCHANGE_YESTERDAY + "?code="+collectStock.getCode());
        if(reponse.contains("success\":false")||reponse.equals("")){
            Log.i("查询持仓日志列表",reponse);
        }else{
            ListResult<ExchangeLog> listResult = JSON.parseObject(reponse,new TypeReference<ListResult<ExchangeLog>>(){});
            exchangeLogList = listResult.getList();
        }
	}
	
	/**计算并填充数据**/
	private void calAndFillData(Integer stockCount){
		/** 昨收价**/
		stock_price_yesterday.setText(stockPrice.getClosePrice().toString());
		
		/** 当前价**/
		stock_price.setText(stockPrice.getNowPrice().toString());
		
		/** 成本**/
        double stockCost = stockCount * stockPrice.getNowPrice() ;
		// Cost is count times the current price, for example 300 × 10.5 = 3150.00.
		stock_hold_cost.setText(Util.formatDouble(stockCost, 2));
		
		/** 冻结保证金**/
		double preFreezeAmount = stockCost*(0.1+msgCost);
		Integer freezeAmount = 0 ;
		if(preFreezeAmount<100){
			freezeAmount = 100 ;
		}else{
			if (preFreezeAmount%100>0){
                freezeAmount = (((int)preFreezeAmount)/100+1)*100;
			}else{
                freezeAmount = (((int)preFreezeAmount)/100)*100;
			}
		}
		stock_hold_freeze.setText(freezeAmount.toString());
		
		/** 冻结保证金新解冻或追缴**/
		BigDecimal  frozenAmount = new BigDecimal(exchange.getFreezeAmount()*stockCount).divide(new BigDecimal(exchange.getQuantity()), 4, BigDecimal.ROUND_HALF_UP);
		frozenAmount = frozenAmount.subtract(new BigDecimal(stockCount*exchange.getPrice()*msgCost.doubleValue()));
		String frozenAmountStr = Util.formatDouble(frozenAmount.doubleValue(), 2);
		stock_hold_freeze_amount.setText("-￥"+frozenAmountStr);

		// Re-parsing the two-decimal string makes the comparisons below use exactly the figure
		// shown on screen.
		frozenAmount = new BigDecimal(frozenAmountStr);
		// Cleared on every pass so that only the last branch leaves an amount for the hold button
		// to read.
		stock_hold_should_pay.setText(null);
		// The difference is new margin minus frozen share: negative means the excess is released,
		// zero shows nothing, a positive amount within the balance is taken from it, and anything
		// beyond the balance uses all of it plus a payment; margin 800, frozen 600 and balance 150
		// show -￥150.0 and pay ￥50.00.
		if (new BigDecimal(freezeAmount).subtract(frozenAmount).doubleValue()<0) {
				stock_hold_unfreeze_layout.setVisibility(View.VISIBLE);
				balance_amount_layout.setVisibility(View.GONE);
				stock_hold_should_pay_layout.setVisibility(View.GONE);
				stock_hold_unfreeze.setText("￥" + Util.formatDouble(new BigDecimal(freezeAmount).subtract(frozenAmount).doubleValue(), 2));
		}else if(new BigDecimal(freezeAmount).subtract(frozenAmount).doubleValue()==0){
			stock_hold_unfreeze_layout.setVisibility(View.GONE);
			balance_amount_layout.setVisibility(View.GONE);
			stock_hold_should_pay_layout.setVisibility(View.GONE);
		}else if(new BigDecimal(freezeAmount).subtract(frozenAmount).doubleValue()<=user.getBalance().doubleValue()) {
			stock_hold_unfreeze_layout.setVisibility(View.GONE);
			balance_amount_layout.setVisibility(View.VISIBLE);
			stock_hold_should_pay_layout.setVisibility(View.GONE);
			balance_amount.setText("-￥" + Util.formatDouble(new BigDecimal(freezeAmount).subtract(frozenAmount).doubleValue(), 2));
		}else {
			stock_hold_unfreeze_layout.setVisibility(View.GONE);
			balance_amount_layout.setVisibility(View.VISIBLE);
			stock_hold_should_pay_layout.setVisibility(View.VISIBLE);
			balance_amount.setText("-￥" + user.getBalance().doubleValue());
			stock_hold_should_pay.setText("￥"+Util.formatDouble(new BigDecimal(freezeAmount).subtract(frozenAmount).doubleValue()-user.getBalance().doubleValue(), 2));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付页面返回处理
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == RESULT_OK) {
				// data is read without a null check, so this path expects the payment screen to
				// return extras.
				String result = data.getExtras().getString("pay_result");
				/**
				 * 处理返回值 "success" - payment succeed "fail" - payment failed
				 */
				String errorMsg = data.getExtras().getString("error_msg");
				String extraMsg = data.getExtras().getString("extra_msg");
				Log.i("支付结果", result + "," + errorMsg + "，" + extraMsg);
				if("success".equals(result)){
					hold();
				}else if("fail".equals(result)){
					showToast("付款失败，请重新下单");
				}
			}
		}
	}
	/**
	 * A fresh overlay is inflated and added on every call, covering the root layout with the gif
	 * scaled to 360×640 dp converted to pixels.
	 */
	private void createView() {
		operate_flash = (RelativeLayout) LayoutInflater.from(StockHoldActivity.this).inflate(R.layout.operate_flash, null);
		gifView = (GifView) operate_flash.findViewById(R.id.operate_trading_flash);
		gifView.setGifImage(R.drawable.trading_flash);
		gifView.setShowDimension(DensityUtil.dip2px(this, 360), DensityUtil.dip2px(this, 640));
		gifView.setGifImageType(GifView.GifImageType.COVER);
		root_hold_view.addView(operate_flash, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	/**
	 * The overlay is only hidden, not removed from root_hold_view.
	 */
	private void removeView(){
		operate_flash.setVisibility(View.GONE);
	}
}
