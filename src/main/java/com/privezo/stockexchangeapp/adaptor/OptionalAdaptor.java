/*
 * Backs the list of collected stocks. getView builds each row inside a SlideView, colours it by
 * suspension status or by the sign of the float ratio, and wires the row's delete holder to an
 * AsyncTask. When the user is logged in, the task sends an HTTP DELETE for the stock code and
 * reads the JSON reply; otherwise it drops the code from BaseActivity's pre-collect list. On
 * success, onPostExecute removes the row through the activity's optionalAdaptor field and
 * refreshes the list, so the context must be an OptionalActivity that holds this adapter.
 */
package com.privezo.stockexchangeapp.adaptor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.R;
import com.privezo.stockexchangeapp.activity.BaseActivity;
import com.privezo.stockexchangeapp.activity.OptionalActivity;
import com.privezo.stockexchangeapp.model.CollectStock;
import com.privezo.stockexchangeapp.util.HttpUtil;
import com.privezo.stockexchangeapp.util.SlideView;
import com.privezo.stockexchangeapp.view.BaseResult;
import com.privezo.stockexchangeapp.view.GeneralResult;

import java.util.ArrayList;
import java.util.List;

public class OptionalAdaptor extends BaseAdapter {
    /**
     * Kept by reference, so addMore and remove change the caller's list; clear swaps in a new
     * empty list instead.
     */
    private List<CollectStock> collectStocks;
    /**
     * Stored as a Context but cast back to OptionalActivity in getView and in the delete task, for
     * the inflater, the slide listener and the adaptor field.
     */
    private Context context;
    /**
     * Static, so every instance shares it: the row last tapped, which OptionalActivity.onItemClick
     * opens. The delete handler uses its own row's position instead.
     */
    public static int currentPosition = 0;
    public OptionalAdaptor(List<CollectStock> collectStocks, OptionalActivity optionalActivity) {
        this.collectStocks = collectStocks;
        this.context = optionalActivity;
    }

    public void addMore(List<CollectStock> collectStocks) {
        for(CollectStock collectStock : collectStocks) {
            this.collectStocks.add(collectStock);
        }
    }

    /**
     * Unboxes the Integer so List.remove(int) drops by index; passing the Integer itself would
     * select remove(Object) and search for an equal element.
     */
    public void remove(Integer position){
        this.collectStocks.remove(position.intValue());
    }

    @Override
    public int getCount() {
        return collectStocks.size();
    }

    /**
     * Replaces the list rather than emptying it, so a list passed to the constructor keeps its
     * rows.
     */
    public void clear() {
        collectStocks = new ArrayList<>();
    }

    @Override
    public Object getItem(int position) {
        return collectStocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when earlier rows are removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the passed-in view is not reused; the row is
        // then wrapped in a SlideView whose slide events go to the activity.
        view = ((OptionalActivity)context).getLayoutInflater().inflate(R.layout.optional_item, null);
        SlideView slideView = new SlideView(context);
        slideView.setContentView(view);
        slideView.setOnSlideListener((OptionalActivity)context);
        TextView optional_name_v = (TextView) slideView.findViewById(R.id.optional_name_v);
        TextView optional_code_v = (TextView) slideView.findViewById(R.id.optional_code_v);
        TextView optional_current_price_v = (TextView) slideView.findViewById(R.id.optional_current_price_v);
        TextView optional_float_v = (TextView) slideView.findViewById(R.id.optional_float_v);
        RelativeLayout optional_float_bg = (RelativeLayout) slideView.findViewById(R.id.optional_float_bg);
        final ViewGroup deleteHolder = (ViewGroup) slideView.findViewById(R.id.holder);

        CollectStock collectStock = collectStocks.get(position);
        // Stores the SlideView just built on the model, replacing any stored by an earlier getView
        // call for the same stock.
        collectStock.setSlideView(slideView);

        optional_name_v.setText(collectStock.getName());
        optional_code_v.setText(collectStock.getCode());
        optional_current_price_v.setText(collectStock.getPrice().toString());
        // A state equal to 停牌 shows that text on a gray badge instead of a ratio; a null state
        // falls through to the ratio branch.
        if (collectStock.getState()!= null && collectStock.getState().equals("停牌")) {
            optional_float_v.setText("停牌");
            optional_float_bg.setBackground(context.getResources().getDrawable(R.drawable.textview_bg_gray));
            optional_current_price_v.setTextColor(context.getResources().getColor(R.color.text_black_three));
        } else {
            // A negative ratio gives green and zero or above gives red with a leading plus, e.g.
            // -1.5 shows "-1.5%" and 2.3 shows "+2.3%".
            if (collectStock.getFloatRatio() < 0) {
                optional_float_v.setText(collectStock.getFloatRatio().toString() + "%");
                optional_float_bg.setBackground(context.getResources().getDrawable(R.drawable.textview_bg_green));
                optional_current_price_v.setTextColor(context.getResources().getColor(R.color.green));
            } else {
                optional_float_v.setText("+" + collectStock.getFloatRatio().toString() + "%");
                optional_float_bg.setBackground(context.getResources().getDrawable(R.drawable.textview_bg_red));
                optional_current_price_v.setTextColor(context.getResources().getColor(R.color.text_button_red));
            }
        }

        deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stock is handed in as the execute argument, while the row position comes
                // from getView's final parameter captured by the listener.
                new AsyncTask<Object, Void, Boolean>() {

                    private CollectStock collectStock;

                    @Override
                    protected void onPostExecute(Boolean isSuccess) {
                        super.onPostExecute(isSuccess);
                        if(isSuccess) {
                            OptionalAdaptor optionalAdaptor = ((OptionalActivity)context).optionalAdaptor;
                            // Removes by the position this row had when it was built, then
                            // notifies so the ListView redraws.
                            optionalAdaptor.remove(position);
                            optionalAdaptor.notifyDataSetChanged();
                        }
                    }

                    @Override
                    protected Boolean doInBackground(Object... objects) {
                        collectStock = (CollectStock)objects[0];
                        Boolean isSuccess = true;
                        // Logged-in users delete on the server; guests only have the local
                        // pre-collect list, so removing from it always counts as success.
                        if (BaseActivity.isLogin()) {
                            String url = Constant.HOST + Constant.STOCK_COLLECT_DELETE_URL + "?code=" + collectStock.getCode();
                            String reponse = HttpUtil.delete(url);
                            Log.i("删除收藏股票", reponse);
                            // A reply containing the text success":false is treated as failure;
                            // any other reply is parsed as BaseResult and its success flag decides
                            // the result.
                            if (reponse.contains("success\":false")) {
                                GeneralResult<String> generalResult = JSON.parseObject(reponse, new TypeReference<GeneralResult<String>>() {
                                });
                                isSuccess = false;
                            } else {
                                BaseResult baseResult = JSON.parseObject(reponse, BaseResult.class);
                                isSuccess = baseResult.isSuccess();
                            }
                        } else {
                            BaseActivity.removePreCollectStockList(collectStock.getCode());
                            isSuccess = true;
                        }
                        return isSuccess;
                    }
                }.execute(collectStocks.get(position));
            }
        });

        return slideView;
    }
}
