/*
 * Shows stock search results, each with a follow button. A stock counts as followed if its
 * isCollect flag is true or its code is in BaseActivity's pre-collect list; followed rows show
 * plain text, and the others show a red button. Tapping the button runs an AsyncTask. When logged
 * in, it sends a GET to the collect URL with the code; otherwise it adds the code and name to the
 * pre-collect list. On success it marks the stock collected and turns the button into plain text
 * with no listener. Tapping the row itself opens OptionalDetailActivity with the stock's code,
 * name and isCollect flag.
 */
package com.privezo.stockexchangeapp.adaptor;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.R;
import com.privezo.stockexchangeapp.activity.BaseActivity;
import com.privezo.stockexchangeapp.activity.OptionalDetailActivity;
import com.privezo.stockexchangeapp.activity.SearchActivity;
import com.privezo.stockexchangeapp.model.CollectStock;
import com.privezo.stockexchangeapp.model.Stock;
import com.privezo.stockexchangeapp.util.HttpUtil;
import com.privezo.stockexchangeapp.view.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdaptor extends BaseAdapter {
    private List<Stock> stocks;
    private Context context;
    public SearchResultAdaptor(List<Stock> stocks, SearchActivity searchActivity) {
        this.stocks = stocks;
        this.context = searchActivity;
    }

    public void addMore(List<Stock> stocks){
        for(Stock stock : stocks) {
            this.stocks.add(stock);
        }
    }

    @Override
    public int getCount() {
        return stocks.size();
    }

    public void clear() {
        stocks = new ArrayList<>();
    }

    @Override
    public Object getItem(int position) {
        return stocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        view = LayoutInflater.from(context).inflate(R.layout.search_item, viewGroup,false);
        TextView search_stock_name = (TextView) view.findViewById(R.id.search_stock_name);
        TextView search_stock_code = (TextView) view.findViewById(R.id.search_stock_code);
        TextView search_stock_collect = (TextView) view.findViewById(R.id.search_stock_collect);
        final Stock stock = stocks.get(position);
        search_stock_name.setText(stock.getName());
        search_stock_code.setText(stock.getCode());
        // Code and name travel in the tag as "code,name" and are split again in doInBackground.
        search_stock_collect.setTag(stock.getCode()+","+stock.getName());
        // A null isCollect counts as not followed unless the pre-collect list holds the code.
        if ((stock.getIsCollect() != null && stock.getIsCollect()) || isInPreCollect(stock.getCode())) {
            // Followed rows keep the layout's default styling and get no click listener on the
            // button.
            search_stock_collect.setText("已关注");
        } else {
            search_stock_collect.setText("＋关注");
            search_stock_collect.setTextColor(context.getResources().getColor(R.color.white));
            search_stock_collect.setBackground(context.getResources().getDrawable(R.drawable.textview_bg_red));
            search_stock_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button view and its tag are the execute arguments; doInBackground keeps
                    // the button in a field so onPostExecute, on the UI thread, can restyle it.
                    new AsyncTask<Object, Void, Boolean>() {
                        private String stockCode;
                        private TextView search_stock_collect;

                        @Override
                        protected void onPostExecute(Boolean isSuccess) {
                            super.onPostExecute(isSuccess);
                            // Null counts as failure just as false does, so an empty reply or a
                            // success":false reply shows the failure toast.
                            if (isSuccess != null && isSuccess) {
                                // Setting the model flag keeps the row shown as followed when
                                // getView rebuilds it, and makes a later row tap send true to the
                                // detail screen.
                                stock.setIsCollect(true);
                                search_stock_collect.setText("已关注");
                                search_stock_collect.setTextColor(context.getResources().getColor(R.color.text_black_two));
                                search_stock_collect.setBackground(null);
                                search_stock_collect.setOnClickListener(null);
                            } else {
                                Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        protected Boolean doInBackground(Object... objects) {
                            search_stock_collect = (TextView)objects[0];
                            String[] codeName = objects[1].toString().split(",");
                            Boolean isSuccess = true;
                            if (BaseActivity.isLogin()) {
                                stockCode = codeName[0];
                                String url = Constant.HOST + Constant.STOCK_COLLECT_URL + "?code=" + stockCode;
                                String reponse = HttpUtil.get(url);
                                // An empty reply, or one containing success":false, yields null;
                                // any other reply is parsed as BaseResult and its success flag is
                                // returned.
                                if (reponse.contains("success\":false") || reponse.equals("")) {
                                    Log.i("保存收藏股票", reponse);
                                    isSuccess = null;
                                } else {
                                    BaseResult baseResult = JSON.parseObject(reponse, BaseResult.class);
                                    isSuccess = baseResult.isSuccess();
                                }
                            } else {
                                // Guests follow locally only, and this branch always reports
                                // success.
                                BaseActivity.addPreCollectStockList(codeName[0], codeName[1]);
                                isSuccess = true;
                            }

                            return isSuccess;
                        }
                    }.execute(view, view.getTag());
                }
            });
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectStock collectStock = new CollectStock();
                collectStock.setName(stock.getName());
                collectStock.setCode(stock.getCode());
                Intent intent = new Intent(context, OptionalDetailActivity.class);
                intent.putExtra("collectStock", collectStock);
                // Passes the flag as it stands at click time, which may be null for a stock that
                // was never followed.
                intent.putExtra("isCollect", stock.getIsCollect());
                context.startActivity(intent);
            }
        });


        return view;
    }

    /**
     * Scans the pre-collect list linearly by code and stops at the first match; an empty list
     * gives false.
     */
    private Boolean isInPreCollect(String code) {
        Boolean isIn = false;
        for(Stock stock : BaseActivity.preCollectStockList) {
            if(stock.getCode().equals(code)) {
                isIn = true;
                break;
            }
        }
        return isIn;
    }
}
