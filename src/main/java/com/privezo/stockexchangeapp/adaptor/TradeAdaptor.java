/*
 * Fills the trade screen's items. An item whose exchange has a code shows the float ratio, name
 * and code, on a red background when the ratio is above zero and on green otherwise, and a tap
 * opens OptionalDetailActivity. An item whose exchange has no code becomes an add tile that calls
 * the activity's addButtonOnclick.
 */
package com.privezo.stockexchangeapp.adaptor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privezo.stockexchangeapp.R;
import com.privezo.stockexchangeapp.activity.OptionalDetailActivity;
import com.privezo.stockexchangeapp.activity.TradeActivity;
import com.privezo.stockexchangeapp.model.CollectStock;
import com.privezo.stockexchangeapp.model.Exchange;
import com.privezo.stockexchangeapp.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TradeAdaptor extends BaseAdapter {
    private List<Exchange> exchanges;
    private Context context;
    public TradeAdaptor(List<Exchange> exchanges, TradeActivity tradeActivity) {
        this.exchanges = exchanges;
        this.context = tradeActivity;
    }

    /**
     * Appends to the list given to the constructor; the caller has to notify the adapter for the
     * view to redraw.
     */
    public void addMore(List<Exchange> exchanges) {
        for(Exchange exchange : exchanges) {
            this.exchanges.add(exchange);
        }
    }

    @Override
    public int getCount() {
        return exchanges.size();
    }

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
        view = LayoutInflater.from(context).inflate(R.layout.trade_item, viewGroup,false);
        TextView trade_float_ratio = (TextView) view.findViewById(R.id.trade_float_ratio);
        TextView trade_stock_name  = (TextView) view.findViewById(R.id.trade_stock_name );
        TextView trade_stock_code  = (TextView) view.findViewById(R.id.trade_stock_code );
        ImageView trade_bg= (ImageView) view.findViewById(R.id.trade_bg );
        final Exchange exchange = exchanges.get(position);
        // An exchange without a code is shown as the add tile rather than as a trade.
        if(exchange.getCode() != null) {
            trade_float_ratio.setText(exchange.getFloatRatio().toString()+"%");
            trade_stock_name.setText(exchange.getName());
            trade_stock_code.setText(exchange.getCode());
            // Zero counts as green here, unlike OptionalAdaptor, where zero is shown in red.
            if(exchange.getFloatRatio() > 0)
                trade_bg.setImageResource(R.drawable.trade_red);
            else
                trade_bg.setImageResource(R.drawable.trade_green);
            trade_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, OptionalDetailActivity.class);
                    CollectStock collectStock = new CollectStock();
                    collectStock.setCode(exchange.getCode());
                    collectStock.setName(exchange.getName());
                    // The trade date is compared as a yyyyMMdd string with today's date: a trade
                    // dated today is marked not held, and any other date is marked held, e.g.
                    // yesterday's date gives isHold true.
                    if(exchange.getDate().equals(Util.getFormatDate(new Date(), "yyyyMMdd")))
                        collectStock.setIsHold(false);
                    else
                        collectStock.setIsHold(true);
                    intent.putExtra("collectStock", collectStock);
                    context.startActivity(intent);
                }
            });
        } else {
            trade_bg.setImageResource(R.drawable.trade_add);
            // Clears the ratio text so no percentage shows on the add tile, whose label goes into
            // the name view.
            trade_float_ratio.setText(null);
            trade_stock_name.setText("添加");
            trade_stock_code.setTag(null);
            // The context must be a TradeActivity for this cast; the tap hands control back to the
            // activity.
            trade_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    ((TradeActivity)context).addButtonOnclick();
                }
            });
        }
        return view;
    }
}
