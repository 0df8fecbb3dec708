/*
 * Runs the stock purchase screen, from picking a stock to placing a buy order. The stock either
 * arrives in the launching intent or is typed digit by digit into six single-character boxes,
 * which triggers a stock search. Next, a price fetch fills stockPrice and lazily loads the user,
 * coupon and trading parameters. That price, the user's balance, the coupon and the inherited
 * excangeLimit and msgCost drive the default share count and the cost, deposit, coupon, balance
 * and shortfall shown by fillStockInfo. The buy button checks the count and asks the server
 * whether buying is allowed, then either places the order directly or pays the shortfall and
 * places it once the payment result reports success.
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
import android.widget.EditText;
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
import com.privezo.stockexchangeapp.model.Coupon;
import com.privezo.stockexchangeapp.model.ExchangeLog;
import com.privezo.stockexchangeapp.model.Stock;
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

public class StockBuyActivity extends BaseActivity{
    private TextView stock_buy_rule;
    private LinearLayout stock_buy_back;
    private RelativeLayout stock_buy_warning;
    private ImageView stock_buy_warning_off;
    private TextView stock_buy_name;
    private TextView stock_buy_code;
    private TextView stock_price_yesterday;
    private ImageButton stock_price_refresh;
    private TextView stock_price;
    private TextView balance_max;
    private LinearLayout stock_buy_exist_code;
    private LinearLayout stock_buy_edit_code;
    private TextView stock_buy_name_2;
    private ImageButton stock_buy_count_hint;
    private ImageButton stock_buy_count_sub;
    private EditText stock_buy_count;
    private ImageButton stock_buy_count_add;
    private TextView stock_buy_cost;
    private TextView freeze_amount;
    private TextView balance_amount;
    private TextView should_pay;
    private TextView coupon_amount;
    private ImageButton stock_buy_freeze_hint;
    private TextView stock_buy_back_content;
    private Button stock_buy_buy;

    private RelativeLayout balance_amount_style;
    private RelativeLayout should_pay_style;

    /**
     * Currently selected stock: set in fillData from the intent or in queryStock after a
     * successful search, and reset to null by dealEdit whenever the six code boxes no longer hold
     * a full code.
     */
    private CollectStock collectStock;
    private EditText stock_buy_code_1;
    private EditText stock_buy_code_2;
    private EditText stock_buy_code_3;
    private EditText stock_buy_code_4;
    private EditText stock_buy_code_5;
    private EditText stock_buy_code_6;

    private RelativeLayout root_layout_view;
    private RelativeLayout operate_flash;
    private GifView gifView;

    /**
     * Loaded in the background by queryUserInfo; fillStockPrice reports a data failure while it is
     * still null, and its balance feeds every share-count and payment calculation.
     */
    private User user;
    /**
     * Available coupon from queryCouponInfo; null means getCouponAmount returns 0 and no coupon id
     * is sent with the order.
     */
    private Coupon coupon;

    /**
     * The six code boxes in digit order, so a list index is the digit's position in the code; the
     * focus-moving watchers rely on this order.
     */
    private List<EditText> stock_code_list = new ArrayList<>();
    private Double stockPrice; // 股票现价
    private Boolean isEditCode = false;

    /**
     * Shared by the periodic price refresh and the delayed jump to the success page, so removing
     * updateStockPrice here stops the refresh loop.
     */
    Handler handler = new Handler();
    /**
     * Refreshes the price every 5 seconds while the screen is started, keeping the share count the
     * user has entered.
     */
    Runnable updateStockPrice = new Runnable() {
        public void run() {
            Log.i("刷新价格","刷新价格");
            // An empty count is skipped to avoid parsing an empty string, but the task is still
            // rescheduled below.
            if (collectStock != null && !stock_buy_count.getText().toString().equals(""))
                fillStockPrice(collectStock.getCode(),Integer.parseInt(stock_buy_count.getText().toString()));
            // Reposting itself keeps the loop running until onStop or a successful order removes
            // the callback.
            handler.postDelayed(this, 5000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_buy);

        // Views must be bound before listeners are attached and data is filled, since both use the
        // fields set in setupView.
        this.setupView();
        this.setListener();
        this.fillData();
    }

    @Override
    public void setupView() {
        root_layout_view = (RelativeLayout) findViewById(R.id.root_layout_view);

        stock_buy_back = (LinearLayout) findViewById(R.id.stock_buy_back);
        stock_buy_rule = (TextView) findViewById(R.id.stock_buy_rule);

        stock_buy_warning = (RelativeLayout) findViewById(R.id.stock_buy_warning);
        stock_buy_warning_off = (ImageView) findViewById(R.id.stock_buy_warning_off);

        stock_buy_name = (TextView) findViewById(R.id.stock_buy_name);
        stock_buy_code = (TextView) findViewById(R.id.stock_buy_code);
        stock_price_yesterday = (TextView) findViewById(R.id.stock_price_yesterday);
        stock_price_refresh = (ImageButton) findViewById(R.id.stock_price_refresh);
        stock_price = (TextView) findViewById(R.id.stock_price);
        balance_max = (TextView) findViewById(R.id.balance_max);


        stock_buy_cost = (TextView) findViewById(R.id.stock_buy_cost);
        freeze_amount = (TextView) findViewById(R.id.freeze_amount);
        coupon_amount = (TextView) findViewById(R.id.coupon_amount);
        balance_amount = (TextView) findViewById(R.id.balance_amount);
        should_pay = (TextView) findViewById(R.id.should_pay);

        stock_buy_back_content = (TextView) findViewById(R.id.stock_buy_back_content);
        stock_buy_count_hint = (ImageButton) findViewById(R.id.stock_buy_count_hint);
        stock_buy_count_sub = (ImageButton) findViewById(R.id.stock_buy_count_sub);
        stock_buy_count_add = (ImageButton) findViewById(R.id.stock_buy_count_add);
        stock_buy_freeze_hint = (ImageButton) findViewById(R.id.stock_buy_freeze_hint);
        stock_buy_buy = (Button) findViewById(R.id.stock_buy_buy);

        stock_buy_count = (EditText) findViewById(R.id.stock_buy_count);

        balance_amount_style = (RelativeLayout) findViewById(R.id.balance_amount_style);
        should_pay_style = (RelativeLayout) findViewById(R.id.should_pay_style);


        stock_buy_exist_code = (LinearLayout) findViewById(R.id.stock_buy_exist_code);
        stock_buy_edit_code = (LinearLayout) findViewById(R.id.stock_buy_edit_code);
        stock_buy_name_2 = (TextView) findViewById(R.id.stock_buy_name_2);

        stock_buy_code_1 = (EditText) findViewById(R.id.stock_buy_code_1);
        stock_buy_code_2 = (EditText) findViewById(R.id.stock_buy_code_2);
        stock_buy_code_3 = (EditText) findViewById(R.id.stock_buy_code_3);
        stock_buy_code_4 = (EditText) findViewById(R.id.stock_buy_code_4);
        stock_buy_code_5 = (EditText) findViewById(R.id.stock_buy_code_5);
        stock_buy_code_6 = (EditText) findViewById(R.id.stock_buy_code_6);
        stock_code_list.add(stock_buy_code_1);
        stock_code_list.add(stock_buy_code_2);
        stock_code_list.add(stock_buy_code_3);
        stock_code_list.add(stock_buy_code_4);
        stock_code_list.add(stock_buy_code_5);
        stock_code_list.add(stock_buy_code_6);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the refresh loop with an initial 5 second delay; onStop cancels it, so no refresh
        // runs while the screen is hidden.
        handler.postDelayed(updateStockPrice,5000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(updateStockPrice);
    }

    @Override
    public void setListener() {
        stock_buy_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is "交易" only when the screen was opened without a stock (see
                // fillData); in that case, going back opens the trading tab before finishing.
                if (stock_buy_back_content.getText().toString().equals("交易")) {
                    Intent intent = new Intent(StockBuyActivity.this, BottomNavActivity.class);
                    intent.putExtra("tab", "trading");
                    startActivity(intent);
                }
                finish();
            }
        });

        stock_buy_warning_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stock_buy_warning.setVisibility(View.GONE);
                // Stores today's formatted date under "showWarning"; fillData asks showWarning()
                // whether to keep the banner visible on later visits.
                setSharePreference("showWarning",Util.getFormatDate(new Date()));
            }
        });

        stock_price_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refetches the price only once a stock is selected; an empty count field is
                // passed as null so fillStockPrice picks a default count.
                if (collectStock != null)
                    fillStockPrice(collectStock.getCode(),stock_buy_count.getText().toString().equals("") ? null : Integer.parseInt(stock_buy_count.getText().toString()));
            }
        });
        stock_buy_count_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockBuyActivity.this.showToast("股数只能为100的整数倍，" + excangeLimit + "封顶");
            }
        });
        stock_buy_count_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both this button and the add button do nothing until a price has arrived and the
                // field holds a number.
                if (stockPrice != null && stock_buy_count.getText().length() > 0) {
                    Integer stockCount = Integer.parseInt(stock_buy_count.getText().toString());
                    // The count never drops below 100 through this button; for example, 100 stays
                    // 100 and 300 becomes 200.
                    if (stockCount > 100)
                        stock_buy_count.setText("" + (stockCount - 100));
                }
            }
        });
        stock_buy_count_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockPrice != null && stock_buy_count.getText().length() > 0) {
                    // The cap comes from excangeLimit divided by the price plus 0.02, rounded down
                    // to whole hundreds; a step of 100 is allowed only while the count is still
                    // below that cap.
                    Integer stockCountForLimit = getStockCountForLimit(stockPrice);
                    Integer stockCount = Integer.parseInt(stock_buy_count.getText().toString());
                    if (stockCount < stockCountForLimit) {
                        stockCount = stockCount + 100;
                        stock_buy_count.setText(stockCount.toString());
                    } else {
                        StockBuyActivity.this.showToast(excangeLimit + "元封顶，最多可购买" + stockCountForLimit + "股");
                    }
                }
            }
        });

        stock_buy_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit of the count recomputes cost and payment rows; setText calls from the
                // buttons, refresh and fillStockPrice land here as well.
                if (stockPrice != null && s.length() > 0) {
                    Integer stockCount = Integer.parseInt(s.toString());
                    fillStockInfo(stockCount, stockPrice, user.getBalance().doubleValue());
                }
            }
        });

        // Stops before the last box: only the first five boxes can push a second character
        // forward, and the sixth gets its own watcher below.
        for (int i=0;i<stock_code_list.size() - 1;i++) {
            stock_code_list.get(i).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The focused view, not the box that owns this watcher, decides which box is
                    // current and which is next.
                    int done_input_id = getCurrentFocus().getId();
                    EditText next_edit = null;
                    EditText current_edit = null;
                    for (int i = 0; i < stock_code_list.size(); i++) {
                        if (stock_code_list.get(i).getId() == done_input_id) {
                            int next_index = i+1;
                            // A focused sixth box has no next box, so the split below is skipped.
                            if (next_index >= 6)
                                return;
                            next_edit = stock_code_list.get(next_index);
                            current_edit = stock_code_list.get(i);
                        }
                    }
                    // Two characters in one box mean a digit was typed after an existing one; the
                    // second moves to the next box, the first stays, and focus follows it.
                    if (s.length() == 2 && next_edit != null) {
                        next_edit.setText(s.subSequence(1, 2));
                        current_edit.setText(s.subSequence(0, 1));
                        next_edit.requestFocus();
                        next_edit.setSelection(next_edit.getText().length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Rebuilds the code after every change, so a sixth digit immediately starts
                    // the stock search.
                    StockBuyActivity.this.dealEdit();
                    // An emptied box sends focus back to the previous box, so repeated deletes
                    // walk the cursor from right to left.
                    if (s.length() == 0) {
                        int done_input_id = getCurrentFocus().getId();
                        for (int i = 0; i < stock_code_list.size(); i++) {
                            if (stock_code_list.get(i).getId() == done_input_id) {
                                int next_index = i-1;
                                if (next_index < 0)
                                    return;
                                EditText next_edit = stock_code_list.get(next_index);
                                next_edit.requestFocus();
                                next_edit.setSelection(next_edit.getText().length());
                            }
                        }
                    }
                }
            });
            // Tapping any of the first five boxes clears the whole code and restarts entry at the
            // first box.
            stock_code_list.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initStockCodeForEdit();
                }
            });
        }
        // The last box only rebuilds the code and moves focus back when emptied; it never pushes
        // characters forward.
        stock_buy_code_6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("code6","code6");
                StockBuyActivity.this.dealEdit();
                if (s.length() == 0) {
                    int done_input_id = getCurrentFocus().getId();
                    for (int i = 0; i < stock_code_list.size(); i++) {
                        if (stock_code_list.get(i).getId() == done_input_id) {
                            int next_index = i-1;
                            if (next_index < 0)
                                return;
                            EditText next_edit = stock_code_list.get(next_index);
                            next_edit.requestFocus();
                            next_edit.setSelection(next_edit.getText().length());
                        }
                    }
                }
            }
        });

        stock_buy_freeze_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockBuyActivity.this.showToast("本次策略需要冻结策略保证金，末两位不满100元按100元计算");
            }
        });

        stock_buy_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StockBuyActivity.this, TradeRuleActivity.class);
                startActivity(intent);
            }
        });

        stock_buy_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless the count passes the local checks in verifyStockCount.
                if (verifyStockCount()) {
                    // Blocks repeat taps for 5 seconds so one purchase is not sent twice; the
                    // payment branch re-enables the button straight away.
                    stock_buy_buy.setClickable(false);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            stock_buy_buy.setClickable(true);
                        }
                    }, 5000);
                    if (collectStock == null) {
                        StockBuyActivity.this.showToast("请输入股票代码");
                    } else {
                        // The server check runs off the main thread; onPostExecute then tests its
                        // flags in order, and only the first failing one is shown.
                        new AsyncTask<Void,Void,StockBuyVerify>() {
                            @Override
                            protected void onPostExecute(StockBuyVerify stockBuyVerify) {
                                super.onPostExecute(stockBuyVerify);
                                if (!stockBuyVerify.getSuccess()) {
                                    StockBuyActivity.this.showToast(stockBuyVerify.getMessage());
                                } else if (stockBuyVerify.getIsCloseBack()) {
                                    StockBuyActivity.this.showToast(stockBuyVerify.getMessage());
                                } else if (!stockBuyVerify.getIsOpen()) {
                                    StockBuyActivity.this.showToast("休市中，无法买入");
                                } else if (stockBuyVerify.getIsRisk()) {
                                    StockBuyActivity.this.showToast("该股票风险过大，不建议购买，请选择其他股票");
                                } else {
                                    // Drops the leading currency sign that fillStockInfo always
                                    // writes, so the rest parses as a plain decimal.
                                    String shouldPayStr = should_pay.getText().toString().substring(1);
                                    BigDecimal shouldPay = new BigDecimal(shouldPayStr);
                                    // A deposit fully covered by coupon and balance leaves "￥0",
                                    // so the order is placed directly; otherwise the shortfall is
                                    // paid first and onActivityResult places the order.
                                    if (shouldPay.doubleValue() <= 0) {
                                        place();
                                    } else {
                                        pay(shouldPay, StockBuyActivity.this);
                                        stock_buy_buy.setClickable(true);
                                    }
                                }
                            }

                            @Override
                            protected StockBuyVerify doInBackground(Void... params) {
                                return buyVerify(collectStock.getCode());
                            }
                        }.execute();
                    }
                }
            }
        });



        balance_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockPrice != null) {
                    // Fills the largest count the balance and limit allow, in whole hundreds, but
                    // never less than 100.
                    Integer stockCount = initStockCount(user.getBalance(), stockPrice);
                    stock_buy_count.setText(stockCount.toString());
                }
            }
        });
    }

    /**
     * Checks run in this order: empty field, missing price (worded by whether a stock is chosen),
     * below 100, above the limit cap, not a multiple of 100; each failure shows its own toast and
     * returns false.
     */
    private Boolean verifyStockCount() {
        Boolean result;
        String stockCountStr = stock_buy_count.getText().toString();
        if (stockCountStr.equals("")){
            StockBuyActivity.this.showToast("请输入购买股票数");
            result = false;
        } else if (stockPrice == null) {
            StockBuyActivity.this.showToast(collectStock == null ? "请输入股票代码" : "获取数据失败");
            result = false;
        } else {
            Integer stockCount = Integer.parseInt(stockCountStr);
            Integer stockCountForLimit = getStockCountForLimit(stockPrice);
            if (stockCount < 100) {
                StockBuyActivity.this.showToast("购买股票数不能小于100");
                result = false;
            } else if (stockCount > stockCountForLimit) {
                StockBuyActivity.this.showToast(excangeLimit + "元封顶，最多可购买" + stockCountForLimit + "股");
                result = false;
            } else if (stockCount % 100 != 0) {
                StockBuyActivity.this.showToast("购买股票数只能为100的整数倍");
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds the code from the first character of each box; only a full six-character code starts
     * a search, and anything shorter clears the selected stock.
     */
    private void dealEdit() {
        String code1 = stock_buy_code_1.getText().toString();
        String code2 = stock_buy_code_2.getText().toString();
        String code3 = stock_buy_code_3.getText().toString();
        String code4 = stock_buy_code_4.getText().toString();
        String code5 = stock_buy_code_5.getText().toString();
        String code6 = stock_buy_code_6.getText().toString();

        String code = formatCode(code1) + formatCode(code2) + formatCode(code3) + formatCode(code4) + formatCode(code5) + formatCode(code6);
        if (code.length() != 6) {
            collectStock = null;
        } else {
            queryStock(code);
        }
    }

    /**
     * Keeps at most the first character, so a box briefly holding two characters during the split
     * still counts once.
     */
    private String formatCode(String code) {
        return code.length() > 1 ? code.substring(0,1) : code;
    }

    /**
     * Shows the trading animation, posts the order as JSON, then either hides the animation on
     * failure or opens the success page after 3 seconds.
     */
    private void place() {
        createView();
        new AsyncTask<ExchangeLog,Void,Object>(){
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // A null result covers both an empty response and a success response with no
                // value.
                if (result == null) {
                    StockBuyActivity.this.showToast("下单失败,请重试");
                    removeView();
                } else if (result instanceof BaseResult) {
                    StockBuyActivity.this.showToast("下单失败,请重试,失败原因：" + ((BaseResult)result).getMessage());
                    removeView();
                } else {
                    // 动画播放3秒后进入购买成功页面
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(StockBuyActivity.this, StockBuySuccessActivity.class);
                            intent.putExtra("exchangeLog", (ExchangeLog) result);
                            intent.putExtra("collectStock",collectStock);
                            startActivity(intent);
                            finish();
                            // Stops the refresh loop before leaving, since the finished screen no
                            // longer needs prices.
                            handler.removeCallbacks(updateStockPrice);
                            removeView();
                        }
                    }, 3000);
                }
            }

            @Override
            protected Object doInBackground(ExchangeLog... params) {
                Object value;
                // An empty response, a response containing the text success":false, and any other
                // response each map to a different result type; onPostExecute tells them apart by
                // type.
                String reponse = HttpUtil.post(JSON.toJSONString(params[0]),Constant.HOST + Constant.STOCK_BUY_URL);
                if (reponse.equals("")) {
                    value = null;
                } else if (reponse.contains("success\":false")) {
                    value = JSON.parseObject(reponse,BaseResult.class);
                    Log.i("下单",reponse);
                } else {
                    GeneralResult<ExchangeLog> generalResult = JSON.parseObject(reponse, new TypeReference<GeneralResult<ExchangeLog>>() {
                    });
                    // Returns the order record itself, which onPostExecute passes to the success
                    // page.
                    value = generalResult.getValue();
                }
                return value;
            }
        }.execute(this.getPlaceOrderInfo());
    }

    /**
     * Each call inflates a new animation overlay and adds it over the whole root layout.
     */
    private void createView() {
        operate_flash = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.operate_flash, null);
        gifView = (GifView) operate_flash.findViewById(R.id.operate_trading_flash);
        gifView.setGifImage(R.drawable.trading_flash);
        Log.i(""+DensityUtil.dip2px(this,360),""+DensityUtil.dip2px(this,640));
        // The animation is sized to 360 by 640 dp converted to pixels for this screen's density.
        gifView.setShowDimension(DensityUtil.dip2px(this,360), DensityUtil.dip2px(this,640));
        gifView.setGifImageType(GifView.GifImageType.COVER);
        root_layout_view.addView(operate_flash, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * Only hides the overlay; it stays attached to root_layout_view.
     */
    private void removeView() {
        operate_flash.setVisibility(View.GONE);
    }

    /**
     * Builds the order from the displayed views; the name comes from stock_buy_name, or from
     * stock_buy_name_2 when the code was typed in.
     */
    private ExchangeLog getPlaceOrderInfo() {
        ExchangeLog exchangeLog = new ExchangeLog();
        exchangeLog.setCode(stock_buy_code.getText().toString());
        exchangeLog.setName(stock_buy_name.getText().toString());
        if (exchangeLog.getName().equals("")) {
            exchangeLog.setName(stock_buy_name_2.getText().toString());
        }
        exchangeLog.setType(1); // 买入
        exchangeLog.setQuantity(Integer.parseInt(stock_buy_count.getText().toString()));
        // The tag holds the coupon id set by getUserInfo, or 0 when no coupon amount applies; the
        // coupon id is only attached when the tag is not "0".
        if (!coupon_amount.getTag().toString().equals("0")) {
            exchangeLog.setCouponId(Long.parseLong(coupon_amount.getTag().toString()));
        }
        return exchangeLog;
    }

    /**
     * Starts loading the user and coupon, then chooses between two modes: a stock from the intent
     * is shown and priced at once, while without one the code-entry boxes appear.
     */
    @Override
    public void fillData() {
        if (!showWarning())
            stock_buy_warning.setVisibility(View.GONE);
        getUserInfo();
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getSerializable("collectStock") != null) {
            stock_buy_exist_code.setVisibility(View.VISIBLE);
            stock_buy_edit_code.setVisibility(View.GONE);
            isEditCode = false;

            collectStock = (CollectStock)extras.getSerializable("collectStock");

            // The back label shows the stock name here; only the code-entry mode sets it to "交易",
            // which the back button checks.
            stock_buy_back_content.setText(collectStock.getName());

            stock_buy_name.setText(collectStock.getName());
            stock_buy_code.setText(collectStock.getCode());
            // A null count makes fillStockPrice use the default count from initStockCount.
            fillStockPrice(collectStock.getCode(),null);
        } else {
            isEditCode = true;
            stock_buy_exist_code.setVisibility(View.GONE);
            stock_buy_edit_code.setVisibility(View.VISIBLE);
            stock_buy_back_content.setText("交易");
        }
    }

    /**
     * Fetches the latest and previous close prices, stores the latest in stockPrice, sets the
     * count field and refreshes the cost rows; a null buyCount means use the default count.
     */
    private void fillStockPrice(String code,final Integer buyCount) {
        new AsyncTask<String,Void,StockPrice>(){
            // This field shadows the method parameter and is filled from params[1] in
            // doInBackground.
            private Integer buyCount;
            @Override
            protected void onPostExecute(StockPrice param) {
                super.onPostExecute(param);
                if (param == null || user == null) {
                    StockBuyActivity.this.showToast("获取数据失败");
                } else {
                    stock_price.setText("￥" + param.getNowPrice());
                    stock_price_yesterday.setText("￥"+param.getClosePrice());
                    stockPrice = param.getNowPrice();

                    Integer initCount = initStockCount(user.getBalance(),stockPrice);
                    // The count passed in is kept; a default is used only when none was given.
                    if (this.buyCount == null) this.buyCount = initCount;
                    stock_buy_count.setText(this.buyCount.toString());
                    fillStockInfo(this.buyCount,stockPrice,user.getBalance().doubleValue());
                }
            }

            @Override
            protected StockPrice doInBackground(String... params) {
                // The count travels as a string task parameter, with null meaning none.
                if (params[1] != null) {
                    this.buyCount = Integer.parseInt(params[1]);
                }
                String reponse = HttpUtil.get(Constant.HOST + Constant.STOCK_PRICE_URL + "?code="+ params[0]);
                StockPrice value;
                // An empty response or one containing success":false counts as a failure, and
                // onPostExecute then shows a data-failure toast.
                if (reponse.contains("success\":false") || reponse.equals("")) {
                    value = null;
                } else {
                    GeneralResult<StockPrice> generalResult = JSON.parseObject(reponse, new TypeReference<GeneralResult<StockPrice>>() {
                    });

                    // Loads the user and coupon here as well, if getUserInfo has not finished yet,
                    // so onPostExecute can compute the default count.
                    if (user == null) {
                        queryUserInfo();
                        queryCouponInfo();
                    }
                    // Trading parameters are loaded only once, when excangeLimit is still null.
                    if (excangeLimit == null)
                        initPara();
                    value = generalResult.getValue();
                }
                return value;
            }
        }.execute(code,buyCount == null ? null : buyCount.toString());
    }

    /**
     * Clears all six boxes and the shown name, then focuses the first box; each cleared box also
     * runs its watcher.
     */
    private void initStockCodeForEdit(){
        stock_buy_name_2.setText(null);
        stock_buy_code_1.setText(null);
        stock_buy_code_2.setText(null);
        stock_buy_code_3.setText(null);
        stock_buy_code_4.setText(null);
        stock_buy_code_5.setText(null);
        stock_buy_code_6.setText(null);
        stock_buy_code_1.requestFocus();
    }

    /**
     * Searches by the six-digit code and uses the first match; no match clears the boxes, and a
     * match becomes the selected stock and is then priced.
     */
    private void queryStock(String code) {
        new AsyncTask<String,Void,Stock>(){
            @Override
            protected void onPostExecute(Stock stock) {
                super.onPostExecute(stock);
                if (stock == null) {
                    StockBuyActivity.this.showToast("股票代码不存在，请检查是否输入正确");
                    StockBuyActivity.this.initStockCodeForEdit();
                } else {
                    collectStock = new CollectStock();
                    collectStock.setName(stock.getName());
                    collectStock.setCode(stock.getCode());

                    // stock_buy_code is where getPlaceOrderInfo reads the order's code from.
                    stock_buy_code.setText(code);
                    stock_buy_name_2.setText(stock.getName());
                    fillStockPrice(stock.getCode(), null);
                }
            }

            @Override
            protected Stock doInBackground(String... params) {
                Stock stock = null;
                // A failure response or an empty list leaves the result null, which onPostExecute
                // treats as an unknown code.
                String reponse = HttpUtil.get(Constant.HOST + Constant.STOCK_SEARCH_URL + "?para="+ params[0]);
                if (reponse.contains("success\":false") || reponse.equals("")) {
                    Log.e(reponse, reponse);
                } else {
                    ListResult<Stock> listResult = JSON.parseObject(reponse, new TypeReference<ListResult<Stock>>() {
                    });
                    if (listResult.getList() != null && listResult.getList().size() > 0)
                        stock = listResult.getList().get(0);
                }
                return stock;
            }
        }.execute(code);
    }

    /**
     * Loads user, coupon and parameters off the main thread only when no user is loaded yet, then
     * shows the coupon amount and tags its id.
     */
    private void getUserInfo() {
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected void onPostExecute(Void param) {
                super.onPostExecute(param);
                // Shows the coupon as a whole-number deduction, for example "-￥20", because
                // getCouponAmount truncates it to an int.
                coupon_amount.setText("-￥"+ String.valueOf(getCouponAmount()));
                if (getCouponAmount() != 0)
                    coupon_amount.setTag(coupon.getId());
                else
                    coupon_amount.setTag(0);
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (user == null) {
                    queryUserInfo();
                    queryCouponInfo();
                    initPara();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Returns the user and also stores it in the field; after a failure it returns null and leaves
     * the field unchanged.
     */
    private User queryUserInfo() {
        User user;
        String reponse = HttpUtil.get(Constant.HOST + Constant.LOGIN_USER_URL);
        if (reponse.contains("success\":false") || reponse.equals("")) {
            Log.i("获取用户信息", reponse);
            user = null;
        } else {
            GeneralResult<User> generalResult = JSON.parseObject(reponse, new TypeReference<GeneralResult<User>>() {
            });
            this.user = generalResult.getValue();
            user = generalResult.getValue();
        }
        return user;
    }

    /**
     * Same pattern as queryUserInfo: returns the available coupon and keeps it in the field; on
     * failure the field is left unchanged.
     */
    private Coupon queryCouponInfo() {
        Coupon coupon;
        String reponse = HttpUtil.get(Constant.HOST + Constant.USER_COUPON_AVAILABLE_URL);

        if (reponse.contains("success\":false") || reponse.equals("")) {
            Log.i(reponse, reponse);
            coupon = null;
        } else {
            GeneralResult<Coupon> generalResult = JSON.parseObject(reponse, new TypeReference<GeneralResult<Coupon>>() {
            });
            this.coupon = generalResult.getValue();
            coupon = this.coupon;
        }
        return coupon;
    }

    /**
     * Truncates the coupon amount toward zero, so 20.9 counts as 20.
     */
    private Integer getCouponAmount() {
        return coupon == null ? 0 : coupon.getAmount().intValue();
    }

    /**
     * Default share count: the smaller of what the balance can back and what the limit allows,
     * rounded down to hundreds, but 100 whenever the balance allows 100 or fewer.
     */
    private Integer initStockCount(BigDecimal userBalance,Double currentPrice) {
        // The padded price reaches getStockCountForLimit, which adds another 0.02, so on this path
        // the limit uses the price plus 0.04.
        currentPrice = currentPrice + 0.02; // 加上股票价格浮动，预留空间
        Integer stockCount = 100;
        Integer stockCountForBalance = getStockCountForBalance(userBalance,currentPrice);
        Integer stockCountForLimit = getStockCountForLimit(currentPrice);

        // When the limit allows fewer than the balance, the limit wins. The limit result is not
        // raised to 100, so it can be below 100, even 0.
        if (stockCountForBalance > 100) {
            if (stockCountForBalance > stockCountForLimit)
                stockCount = stockCountForLimit;
            else
                stockCount = stockCountForBalance;
        }
        return stockCount / 100 * 100;
    }

    /**
     * Counts the shares whose deposit, value times (0.1 + msgCost) as in fillStockInfo, fits the
     * balance; a zero price gives 0.
     */
    private Integer getStockCountForBalance(BigDecimal userBalance,Double currentPrice) {
        Integer result;

        if (currentPrice == 0) {
            result = 0;
        } else {
            // The balance is cut to whole hundreds first, e.g. 12345.67 becomes 12300.
            BigDecimal roundedBalance = new BigDecimal(userBalance.intValue() / 100 * 100);
            // Rounding mode 1 is round-down at the dividend's scale of 0, so this is a truncated
            // whole share count; at a price of exactly 10, 12300 gives 1230.
            BigDecimal stockCount = roundedBalance.divide(new BigDecimal(currentPrice), 1);
            // With msgCost 0, 1230 divided by new BigDecimal(0.1), which is slightly above one
            // tenth, gives 12299 after rounding down, and then 12200 after cutting to hundreds.
            result = stockCount.divide(new BigDecimal(0.1 + msgCost), 1).intValue() / 100 * 100;
        }

        return result;
    }

    /**
     * Largest share count whose padded value stays within excangeLimit, in whole hundreds; a zero
     * price gives 0.
     */
    private Integer getStockCountForLimit(Double currentPrice) {
        Integer result;
        if (currentPrice == 0) {
            result = 0;
        } else {
            currentPrice = currentPrice + 0.02;
            // For example, a limit of 50000 at a price of 30.48 becomes 50000 / about 30.50, which
            // is about 1639; rounding down gives 1639, and cutting to hundreds gives 1600.
            result = new BigDecimal(excangeLimit.intValue()).divide(new BigDecimal(currentPrice),1).intValue() / 100 * 100;
        }

        return result;
    }

    /**
     * Shows the stock cost and the frozen deposit, then splits the deposit between coupon, balance
     * and an amount still to pay.
     */
    private void fillStockInfo(Integer stockCount, Double currentPrice, Double userBalance) {
        double stockCost = stockCount * currentPrice;
        stock_buy_cost.setText(Util.formatDouble(stockCost, 2));
        // The deposit base is the padded value cut to an int, times (0.1 + msgCost); e.g. 300
        // shares near 15.30 give about 4590, which is about 459 when msgCost is 0.
        double preFreezeAmount = (int)(stockCount * (currentPrice + 0.02)) * (0.1 + msgCost);
        Integer freezeAmount = 0;
        // The deposit is at least 100 and is otherwise rounded up to the next hundred, so 459
        // becomes 500 and an exact 400 stays 400.
        if (preFreezeAmount < 100.0) {
            freezeAmount = 100;
        } else {
            if (preFreezeAmount % 100.0 > 0)
                freezeAmount = ((int)preFreezeAmount / 100 + 1) * 100;
            else
                freezeAmount = (int)preFreezeAmount / 100 * 100;
        }
        freeze_amount.setText("￥" + freezeAmount.toString());

        Integer couponAmount = getCouponAmount();
        // Reset every time, so the buy button reads "￥0" whenever coupon and balance cover the
        // deposit.
        should_pay.setText("￥0");
        // A coupon that covers the whole deposit hides both the balance row and the payment row.
        if (couponAmount >= freezeAmount) {
            balance_amount_style.setVisibility(View.GONE);
            should_pay_style.setVisibility(View.GONE);
        } else {
            Double balanceAmount = 0.0;
            // With a deposit of 500 and a coupon of 20, a balance of 1000 pays 480 and nothing is
            // left to pay, while a balance of 250 pays 250 and 230 is shown as due.
            if (freezeAmount - couponAmount <= userBalance) {
                balanceAmount = (double)(freezeAmount - couponAmount);
                balance_amount_style.setVisibility(View.VISIBLE);
                should_pay_style.setVisibility(View.GONE);
            } else {
                balanceAmount = userBalance;
                Double shouldPayAmount = freezeAmount - couponAmount - balanceAmount;
                should_pay.setText("￥" + Util.formatDouble(shouldPayAmount,2));
                should_pay_style.setVisibility(View.VISIBLE);
                balance_amount_style.setVisibility(View.VISIBLE);
            }
            balance_amount.setText("-￥" + balanceAmount.toString());
        }
    }


    /**
     * Handles the payment screen result; only a "success" pay_result places the order, while any
     * other request code or a cancelled result shows the payment-failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                Log.i("支付结果",result+","+errorMsg + "，" + extraMsg);
                // Other pay_result values besides "success" and "fail" pass silently.
                if ("success".equals(result)) {
                    place();
                } else if ("fail".equals(result)) {
                    this.showToast("付款失败，请重新下单");
                }
            } else {
                this.showToast("付款失败，请重新下单");
            }
        } else {
            this.showToast("付款失败，请重新下单");
        }
    }
}
