/*
 * Shows one stock's detail page: the name, code and a web quote page, plus actions to add or
 * remove it from the favourites, share it, buy, sell or delay (延仓). onCreate calls setupView,
 * setListener and then fillData, and the listeners depend on collectStock and isCollected, which
 * only fillData sets from the Intent extras. Every server call runs in an AsyncTask: the network
 * or BaseActivity check runs in doInBackground, and the result is applied to the UI in
 * onPostExecute. Buying first goes through buy(), which checks login and then a server
 * verification. Selling and delaying only check isOpen() before opening the next screen with the
 * same CollectStock extra.
 */
package com.privezo.stockexchangeapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.R;
import com.privezo.stockexchangeapp.model.CollectStock;
import com.privezo.stockexchangeapp.model.StockBuyVerify;
import com.privezo.stockexchangeapp.util.HttpUtil;
import com.privezo.stockexchangeapp.view.BaseResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OptionalDetailActivity extends BaseActivity {

    private WebView webView;
    private LinearLayout optional_detail_back;
    private TextView optional_detail_name;
    private TextView optional_detail_code;
    private ImageButton favor;
    /**
     * The stock this page shows. It is read from the "collectStock" extra in fillData and passed
     * on unchanged to the buy, sale and hold screens.
     */
    private CollectStock collectStock;
    private Button buy;
    private Button buy2;
    private Button sale;
    private Button delayed;
    private ImageButton share;
    private LinearLayout optional_detail_buy, optional_detail_sale;
    // 标识是否已经收藏
    private Boolean isCollected = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.optional_detail);
        // ShareSDK is initialised here, before any listener can call showShare from the share
        // button.
        ShareSDK.initSDK(this);
        // 初始化UI
        setupView();
        // 初始化监听器
        setListener();
        // 填充数据
        fillData();
    }


    @Override
    public void setupView() {
        webView = (WebView) findViewById(R.id.sina_content);
        optional_detail_back = (LinearLayout) findViewById(R.id.optional_detail_back);
        optional_detail_name = (TextView) findViewById(R.id.optional_detail_name);
        optional_detail_code = (TextView) findViewById(R.id.optional_detail_code);
        favor = (ImageButton) findViewById(R.id.favor);
        share = (ImageButton) findViewById(R.id.share);
        buy = (Button) findViewById(R.id.buy);
        buy2 = (Button) findViewById(R.id.buy2);
        sale = (Button) findViewById(R.id.sale);
        delayed = (Button) findViewById(R.id.delayed);
        optional_detail_buy = (LinearLayout) findViewById(R.id.optional_detail_buy);
        optional_detail_sale = (LinearLayout) findViewById(R.id.optional_detail_sale);
    }

    @Override
    public void setListener() {
        optional_detail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("optional_detail_back", "optional_detail_back");
                // 退出当前activity
                OptionalDetailActivity.this.finish();
            }
        });

        // Each click starts a new task, and the button stays disabled until it ends. isCollected is
        // read in doInBackground but changed only in onPostExecute after a successful result, so it
        // tracks the last confirmed state.
        favor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 上一次操作完成前不能再点
                favor.setEnabled(false);
                AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                    /**
                     * 在这里访问服务器，需要耗时的操作
                     */
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        Boolean result = false;
                        // The branch follows the last confirmed state: when the stock is already
                        // collected, the task removes it, and otherwise it adds it.
                        if (isCollected) {
                            // 删除收藏
                            if (isLogin()) {
                                // Removing uses HttpUtil.delete and adding uses HttpUtil.get. Both
                                // send the stock code as the code query parameter.
                                String reponse = HttpUtil.delete(Constant.HOST + Constant.STOCK_COLLECT_DELETE_URL + "?code=" + collectStock.getCode());
                                // A response that is empty or contains the text success":false
                                // counts as failure and is not parsed. Any other response is
                                // parsed as BaseResult, and its success flag becomes the result.
                                if (reponse.contains("success\":false") || reponse.equals("")){
                                    Log.i("删除收藏", reponse);
                                    result = false;
                                } else {
                                    // 将返回结果解析为对应的BaseResult类
                                    BaseResult baseResult = JSON.parseObject(reponse, BaseResult.class);
                                    result = baseResult.isSuccess();
                                }
                            } else {
                                // When the user is not logged in, the change goes through
                                // removePreCollectStockList with no server call and always counts
                                // as success.
                                removePreCollectStockList(collectStock.getCode());
                                result = true;
                            }

                        } else {
                            // 添加收藏
                            if (isLogin()) {
                                String reponse = HttpUtil.get(Constant.HOST + Constant.STOCK_COLLECT_URL + "?code=" + collectStock.getCode());
                                if (reponse.contains("success\":false") || reponse.equals("")){
                                    Log.i("收藏", reponse);
                                    result = false;
                                } else {
                                    // 将返回结果解析为对应的BaseResult类
                                    BaseResult baseResult = JSON.parseObject(reponse, BaseResult.class);
                                    result = baseResult.isSuccess();
                                }
                            } else {
                                // The add branch mirrors the remove branch. A user who is not
                                // logged in gets addPreCollectStockList with the code and name,
                                // and the result is success.
                                addPreCollectStockList(collectStock.getCode(), collectStock.getName());
                                result = true;
                            }
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        favor.setEnabled(true);
                        // The icon and isCollected change only on success: favor1 means not
                        // collected and favor2 means collected, the same mapping fillData uses. On
                        // failure both stay as they were, so the next tap retries the same
                        // operation.
                        if (aBoolean) {
                            if (isCollected) {
                                // 取消收藏
                                favor.setImageResource(R.drawable.favor1);
                                isCollected = false;
                            } else {
                                // 收藏
                                favor.setImageResource(R.drawable.favor2);
                                isCollected = true;
                            }
                        } else {
                            // 操作失败
                            showToast("操作失败");
                        }
                    }
                };

                task.execute();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 分享
                String code = "";
                // The code gets a prefix for the link: 600000 becomes sh600000, and any code not
                // starting with 6, such as 000001, becomes sz000001. fillData builds the same
                // prefix for the WebView.
                if (collectStock.getCode().startsWith("6")) {
                    code = "sh" + collectStock.getCode();
                } else {
                    code = "sz" + collectStock.getCode();
                }
                String content = "我在「就爱涨停股」关注了" + collectStock.getName() + "（" + collectStock.getCode()+ "）http://stocks.sina.cn/sh/?code=" + code + "&vt=4，天天抓涨停的炒股神器，躺着也赚钱！";
                String title = "就爱涨停股，一起来看看这只股票吧！";
                String url = "";
                String sinaUrl = null;
                try {
                    // The quote-page address is URL-encoded so it travels as a single value of the
                    // link query parameter. utf-8 is a charset every Java platform must support,
                    // so the catch is not expected to run.
                    sinaUrl = URLEncoder.encode(Constant.SINA_URL + code, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                url = Constant.H5_SHARE_HOST + Constant.SHARE_STOCK + "?link=" + sinaUrl;
                // The share link points to the H5 share page, which carries the encoded quote
                // address. The text content holds a separate plain quote link.
                showShare(OptionalDetailActivity.this, content, title, url);
            }
        });

        // buy and buy2 are two buttons that run the same buy() flow.
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy();
            }
        });

        buy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy();
            }
        });

        // The sale check runs isOpen() off the UI thread, and only an open market leads to
        // StockSaleActivity. These buttons are not disabled, so each tap starts its own task.
        sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到股票的卖出页面
                AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // 判断今天是否为休市
                        return isOpen();
                    }

                    @Override
                    protected void onPostExecute(Boolean isOpen) {
                        super.onPostExecute(isOpen);

                        if (!isOpen) {
                            // 休市中，无法卖出
                            showToast("休市中，无法卖出");
                        } else {
                            // 跳转到卖出页面
                            Intent intent = new Intent(OptionalDetailActivity.this, StockSaleActivity.class);
                            intent.putExtra("collectStock", collectStock);
                            startActivity(intent);
                        }
                    }
                };

                task.execute();
            }
        });

        // Same flow as sale, but an open market leads to StockHoldActivity and a closed one shows
        // the delay message.
        delayed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到股票的延仓页面
                AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // 判断今天是否为休市
                        return isOpen();
                    }

                    @Override
                    protected void onPostExecute(Boolean isOpen) {
                        super.onPostExecute(isOpen);

                        if (!isOpen) {
                            // 休市中，无法延仓
                            showToast("休市中，无法延仓");
                        } else {
                            // 跳转到延仓页面
                            Intent intent = new Intent(OptionalDetailActivity.this, StockHoldActivity.class);
                            intent.putExtra("collectStock", collectStock);
                            startActivity(intent);
                        }
                    }
                };

                task.execute();
            }
        });
    }

    /**
     * 验证买入
     */
    private void buy() {
        // A user who is not logged in goes straight to LoginActivity and no verification task
        // starts.
        if (isLogin()) {
            // 买入验证
            AsyncTask<Void, Void, StockBuyVerify> task = new AsyncTask<Void, Void, StockBuyVerify>() {
                @Override
                protected StockBuyVerify doInBackground(Void... params) {
                    // buyVerify runs on the background thread. Its single StockBuyVerify result
                    // carries the success flag, the message, isOpen and isRisk, which
                    // onPostExecute checks in turn.
                    return buyVerify(collectStock.getCode());
                }

                @Override
                protected void onPostExecute(StockBuyVerify stockBuyVerify) {
                    super.onPostExecute(stockBuyVerify);

                    // The checks run in order: verification success first, then market open, then
                    // risk. Only a stock that passes all three opens StockBuyActivity. A
                    // verification failure shows the server's own message instead of a fixed text.
                    if (!stockBuyVerify.getSuccess()) {
                        // 买入验证失败
                        showToast(stockBuyVerify.getMessage());
                    } else {
                        // 买入验证通过
                        // 判断今天是否休市

                        if (!stockBuyVerify.getIsOpen()) {
                            // 若为休市
                            // 创建提示信息
                            showToast("休市中，无法买入");
                        } else {
                            // 判断该股票是否为风险股票
                            if (stockBuyVerify.getIsRisk()) {
                                // 创建提示信息
                                showToast("该股票风险过大，不建议购买，请选择其他股票");
                            } else {
                                // 跳转到股票的买入页面
                                Intent intent = new Intent(OptionalDetailActivity.this, StockBuyActivity.class);
                                intent.putExtra("collectStock", collectStock);
                                startActivity(intent);
                            }
                        }
                    }
                }
            };

            task.execute();

        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void fillData() {
        Bundle bundle = this.getIntent().getExtras();
        // Without a bundle or a collectStock extra, the method only shows a toast and returns.
        // collectStock stays null and nothing on the page is filled in.
        if (bundle == null || bundle.getSerializable("collectStock") == null) {
            showToast("获取数据失败");
            return;
        } else {
            collectStock = (CollectStock) bundle.getSerializable("collectStock");
            isCollected = bundle.getBoolean("isCollect");
            if (isCollected) {
                // 设置收藏按钮为已收藏状态
                favor.setImageResource(R.drawable.favor2);
                isCollected = true;
            } else {
                // 设置收藏按钮为未收藏状态
                favor.setImageResource(R.drawable.favor1);
                isCollected = false;
            }
            optional_detail_name.setText(collectStock.getName());
            optional_detail_code.setText(collectStock.getCode());
            // A null isHold is treated like false. Held stocks make the sale panel visible, and
            // all other stocks make the buy panel visible.
            if (collectStock.getIsHold() != null && collectStock.getIsHold()) {
                optional_detail_sale.setVisibility(View.VISIBLE);
            } else {
                optional_detail_buy.setVisibility(View.VISIBLE);
            }
            // 设置网页中的js可用
            webView.getSettings().setJavaScriptEnabled(true);
            // 设置WebViewClient，使网页中的链接在当前WebView中打开
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the link in this view and returning true keeps navigation inside the
                    // WebView instead of handing it to another app.
                    view.loadUrl(url);
                    return true;
                }
            });
            String code = collectStock.getCode();
            if (code.startsWith("6")) {
                code = "sh" + code;
            } else {
                code = "sz" + code;
            }
            // The page address is SINA_URL followed by the prefixed code, for example SINA_URL +
            // "sh600000" for 600000.
            webView.loadUrl(Constant.SINA_URL + code);
        }
    }
}
