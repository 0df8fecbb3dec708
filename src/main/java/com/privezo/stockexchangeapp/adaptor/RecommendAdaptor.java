/*
 * Lists trades by other users for the explore screen. Each row shows the trader's name, the trade
 * time as HH:mm, their win percentage and trade count, and the stock with its price to two
 * decimals. The buy button carries the stock's code and name in its tag. When the user is logged
 * in, a tap opens StockBuyActivity with a CollectStock built from that tag; otherwise it opens
 * LoginActivity.
 */
package com.privezo.stockexchangeapp.adaptor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privezo.stockexchangeapp.R;
import com.privezo.stockexchangeapp.activity.BaseActivity;
import com.privezo.stockexchangeapp.activity.ExploreActivity;
import com.privezo.stockexchangeapp.activity.LoginActivity;
import com.privezo.stockexchangeapp.activity.StockBuyActivity;
import com.privezo.stockexchangeapp.model.CollectStock;
import com.privezo.stockexchangeapp.model.ExchangeLog;
import com.privezo.stockexchangeapp.util.Util;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdaptor extends BaseAdapter {
    private List<ExchangeLog> exchanges;
    private Context context;
    public RecommendAdaptor(List<ExchangeLog> exchanges, ExploreActivity exploreActivity) {
        this.exchanges = exchanges;
        this.context = exploreActivity;
    }

    /**
     * Appends to the same list instance; the caller still has to call notifyDataSetChanged for the
     * list to redraw.
     */
    public void addMore(List<ExchangeLog> exchanges){
        for(ExchangeLog recommend : exchanges) {
            this.exchanges.add(recommend);
        }
    }

    @Override
    public int getCount() {
        return exchanges.size();
    }

    /**
     * Points the adapter at a new empty list and leaves the old one untouched.
     */
    public void clear() {
        exchanges = new ArrayList<>();
    }

    @Override
    public Object getItem(int position) {
        return exchanges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Inflates with the parent so layout params apply, but with attach false, because the
        // ListView adds the returned row itself.
        view = LayoutInflater.from(context).inflate(R.layout.explore_item, viewGroup,false);
        TextView user_name = (TextView) view.findViewById(R.id.user_name);
        TextView buy_time = (TextView) view.findViewById(R.id.buy_time);
        TextView success_ratio = (TextView) view.findViewById(R.id.success_ratio);
        TextView trade_time = (TextView) view.findViewById(R.id.trade_time);
        TextView stock_name= (TextView) view.findViewById(R.id.stock_name);
        TextView stock_price = (TextView) view.findViewById(R.id.stock_price);
        TextView buy_button= (TextView) view.findViewById(R.id.buy_button);

        ExchangeLog exchange = exchanges.get(position);
        user_name.setText(exchange.getUser().getName());
        buy_time.setText(Util.getFormatDate(exchange.getCreateTime(),"HH:mm"));
        // The win ratio is a whole percent rounded down, e.g. 3 wins and 4 losses gives 300 / 7 =
        // 42%.
        int win = exchange.getUser().getWin().intValue();
        int total = win + exchange.getUser().getLose().intValue();
        // a user without finished trades has no win ratio yet
        success_ratio.setText((total == 0 ? 0 : win*100 / total)+"%");
        success_ratio.setTextColor(context.getResources().getColor(R.color.text_button_red));
        // A null exchange count shows as 0 trades.
        trade_time.setText("交易"+(exchange.getUser().getExchangeCount()==null?0:exchange.getUser().getExchangeCount().intValue())+"笔");
        stock_name.setText(exchange.getName());
        stock_price.setText(Util.formatDouble(exchange.getPrice().doubleValue(),2)+"元");
        stock_price.setTextColor(context.getResources().getColor(R.color.text_button_red));
        // Code and name are joined as "code,name"; the click handler reads the code from index 0
        // and the name from index 1 of the comma split.
        buy_button.setTag(exchange.getCode()+","+exchange.getName());
        buy_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(BaseActivity.isLogin()) {
                    CollectStock collectStock = new CollectStock();
                    String[] codeName = view.getTag().toString().split(",");
                    collectStock.setName(codeName[1]);
                    collectStock.setCode(codeName[0]);

                    Intent intent = new Intent(context, StockBuyActivity.class);
                    // CollectStock is passed as an Intent extra, so it has to be Serializable or
                    // Parcelable.
                    intent.putExtra("collectStock", collectStock);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });


        return view;
    }
}
