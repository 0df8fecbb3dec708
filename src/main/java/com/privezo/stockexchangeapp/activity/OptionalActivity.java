/*
 * Shows the user's watch list of stocks under three market index quotes, first logging in off the
 * main thread and then loading either the account's saved stocks or the stocks collected in the
 * current session. fillData fetches the index quotes and picks one of the two list loaders with
 * isLogin(), each running its HTTP call and JSON parsing in an AsyncTask. Logged-in lists are
 * paged locally: the whole response is kept in collectStockListTotal and shown twenty rows at a
 * time as the user scrolls to the footer. Row taps open a detail screen, and onSlide keeps at most
 * one sliding row open.
 */
package com.privezo.stockexchangeapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.R;
import com.privezo.stockexchangeapp.adaptor.OptionalAdaptor;
import com.privezo.stockexchangeapp.model.CollectStock;
import com.privezo.stockexchangeapp.model.Stock;
import com.privezo.stockexchangeapp.model.StockMarketIndex;
import com.privezo.stockexchangeapp.model.StockPrice;
import com.privezo.stockexchangeapp.util.HttpUtil;
import com.privezo.stockexchangeapp.util.SlideView;
import com.privezo.stockexchangeapp.view.GeneralResult;
import com.privezo.stockexchangeapp.view.ListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选页面
 */
public class OptionalActivity extends BaseActivity implements SlideView.OnSlideListener{
	/**
	 * Static, so it survives across instances; the search buttons set it to true before leaving so
	 * that onResume reloads the list when the user comes back.
	 */
	public static Boolean isBack=true;
	// 上证综指
	private TextView SH_composite_index_value;
	private TextView SH_composite_index_ratio;
	// 深圳成指
	private TextView SIASA_value;
	private TextView SIASA_ratio;
	// 创业版指
	private TextView GEM_index_value;
	private TextView GEM_index_ratio;
	/**
	 * Gets a footer view in setupView; scrolling it into view is what triggers the next page in
	 * onScrollUpEvent.
	 */
	private ListView optional_list;
	// 搜索框
	private ImageButton search;
	// 添加自选
	private LinearLayout optional_add;
	/**
	 * Rebuilt by each loader's onPostExecute; stays null until the first load finishes, which is
	 * why the scroll listener checks it.
	 */
	public OptionalAdaptor optionalAdaptor;

	/**
	 * Rows handed to the adapter for a logged-in user, and the list onItemClick indexes by the
	 * tapped position.
	 */
	private List<CollectStock> collectStockList = new ArrayList<CollectStock>();
	/**
	 * Every saved stock from the last response; pages are cut from it with subList.
	 */
	private List<CollectStock> collectStockListTotal = new ArrayList<CollectStock>();

	/**
	 * Index in collectStockListTotal of the next row to page in; page size is limit, total row
	 * count is count.
	 */
	private int start = 0;
	private int limit = 20;
	private int count = 0;
	/**
	 * True while fillOptionalItem's request is running, so scrolling cannot append pages from a
	 * list that is being replaced.
	 */
	private boolean isloading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		isBack=false;
		setContentView(R.layout.optional);
		setupView();
		setListener();
		// 先用保存的用户名和密码登录，再选择用户或游客的自选列表
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				login();
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				fillData();
			}
		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads after a search trip, and on every resume while no user is logged in, so stocks
		// collected in the session show up at once.
		if(isBack||!isLogin()){
			isBack=false;
			Log.i("onResume", "onResume");
			fillData();
		}
	}


	@SuppressWarnings("deprecation")
	@Override
	public void setupView() {
		SH_composite_index_value = (TextView) findViewById(R.id.SH_composite_index_value);
		SH_composite_index_ratio = (TextView) findViewById(R.id.SH_composite_index_ratio);
		SIASA_value = (TextView) findViewById(R.id.SIASA_value);
		SIASA_ratio = (TextView) findViewById(R.id.SIASA_ratio);
		GEM_index_value = (TextView) findViewById(R.id.GEM_index_value);
		GEM_index_ratio = (TextView) findViewById(R.id.GEM_index_ratio);
		optional_list = (ListView) findViewById(R.id.optional_list);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is added here, before any adapter is set; its position equals the adapter's
		// row count, which onScrollUpEvent relies on.
		View footerView = inflater.inflate(R.layout.view_footer, null, false);
		optional_list.addFooterView(footerView);
		search = (ImageButton) findViewById(R.id.search);
		optional_add = (LinearLayout) findViewById(R.id.optional_add);
	}

	/**
	 * Appends the next page once the last visible position is the footer, that is, equals the
	 * adapter's count. With 45 saved stocks the first load shows 20 and sets start to 20. The next
	 * scroll adds rows 20 to 40 and start becomes 40. The one after that takes the else branch,
	 * where increment = 45 - 40 = 5 and rows 40 to 45 are added. After that start >= count, so
	 * only the finished toast is shown.
	 */
	public void onScrollUpEvent() {
		int positon = optional_list.getLastVisiblePosition();
		int totalcount = optionalAdaptor.getCount();
		if (positon == totalcount) {
			if (start >= count) {
				showToast("数据加载完毕");
			} else {
				if (!isloading) {
					Integer increment = 0;
					if (count - optionalAdaptor.getCount() >= limit) {
						increment = limit;
						optionalAdaptor.addMore(collectStockListTotal.subList(
								start, start + limit));
					} else {
						increment = count - optionalAdaptor.getCount();
						optionalAdaptor.addMore(collectStockListTotal.subList(
								start, collectStockListTotal.size()));
					}
					start += increment;
					optionalAdaptor.notifyDataSetChanged();
				}

			}
		}
	}

	@Override
	public void setListener() {
		optional_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is published through the adapter's static field, and onItemClick
				// reads it back; a footer tap gives a position equal to the list size, which
				// onItemClick's bounds check ignores.
				OptionalAdaptor.currentPosition = position;
				OptionalActivity.this.onItemClick();
			}
		});

		optional_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging is checked only when scrolling comes to rest, so it runs at most once per
				// fling.
				if (scrollState == SCROLL_STATE_IDLE && optionalAdaptor != null) {
					onScrollUpEvent();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		optional_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(OptionalActivity.this,SearchActivity.class);
				startActivity(intent);
				// Flag set after starting the search screen so the list is refreshed when this
				// activity resumes.
				isBack=true;
			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(OptionalActivity.this,SearchActivity.class);
				startActivity(intent);
				isBack=true;
			}
		});
	}


	@Override
	public void fillData() {
		// The index quotes load on every refresh, independently of which list loader runs.
		fillStockIndex();
		if (isLogin()) {
			fillOptionalItem();
		} else {
			fillPreCollectStock();
		}
	}
	
	/**
	 * 获得股市指数成交文档
	 */
	private void fillStockIndex() {
		new AsyncTask<Void, Void, StockMarketIndex>() {

			@Override
			protected void onPostExecute(StockMarketIndex stockMarketIndex) {
				// A failed request returns null, and a missing Shanghai value is treated the same
				// way; either case shows the failure toast.
				if (stockMarketIndex != null&&stockMarketIndex.getSHCompositeIndex()!=null) {
					SH_composite_index_value.setText(stockMarketIndex.getSHCompositeIndex().toString());
					// Non-negative changes get an explicit plus on both numbers and red text, e.g.
					// change 12.3 and ratio 0.45 give "+12.3 +0.45%"; negative values already
					// carry their minus sign and are shown in green.
					if(stockMarketIndex.getSHCompositeIndexFloat()>=0){
						SH_composite_index_ratio.setText("+"+stockMarketIndex.getSHCompositeIndexFloat()+" "+"+"+stockMarketIndex.getSHCompositeIndexFloatRatio()+"%");
						SH_composite_index_value.setTextColor(getResources().getColor(R.color.text_button_red));
						SH_composite_index_ratio.setTextColor(getResources().getColor(R.color.text_button_red));
					}else{
						SH_composite_index_ratio.setText(stockMarketIndex.getSHCompositeIndexFloat()+" "+stockMarketIndex.getSHCompositeIndexFloatRatio()+"%");
						SH_composite_index_value.setTextColor(getResources().getColor(R.color.green));
						SH_composite_index_ratio.setTextColor(getResources().getColor(R.color.green));
					}
					SIASA_value.setText(stockMarketIndex.getSIASA().toString());
					if(stockMarketIndex.getSIASAFloat()>=0){
						SIASA_ratio.setText("+"+stockMarketIndex.getSIASAFloat()+" "+"+"+stockMarketIndex.getSIASAFloatRatio()+"%");
						SIASA_value.setTextColor(getResources().getColor(R.color.text_button_red));
						SIASA_ratio.setTextColor(getResources().getColor(R.color.text_button_red));
					}else{
						SIASA_ratio.setText(stockMarketIndex.getSIASAFloat()+" "+stockMarketIndex.getSIASAFloatRatio()+"%");
						SIASA_value.setTextColor(getResources().getColor(R.color.green));
						SIASA_ratio.setTextColor(getResources().getColor(R.color.green));
					}
					GEM_index_value.setText(stockMarketIndex.getGEMIndex().toString());
					if(stockMarketIndex.getGEMIndexFloat()>=0){
						GEM_index_ratio.setText("+"+stockMarketIndex.getGEMIndexFloat()+" "+"+"+stockMarketIndex.getGEMIndexFloatRatio()+"%");
						GEM_index_value.setTextColor(getResources().getColor(R.color.text_button_red));
						GEM_index_ratio.setTextColor(getResources().getColor(R.color.text_button_red));
					}else{
						GEM_index_ratio.setText(stockMarketIndex.getGEMIndexFloat()+" "+stockMarketIndex.getGEMIndexFloatRatio()+"%");
						GEM_index_value.setTextColor(getResources().getColor(R.color.green));
						GEM_index_ratio.setTextColor(getResources().getColor(R.color.green));
					}
				} else {
					showToast("加载数据失败");
				}
			}

			@Override
			protected StockMarketIndex doInBackground(Void... params) {
				StockMarketIndex stockMarketIndex =null;
				String stockMarketIndexStr = HttpUtil.get(Constant.HOST + Constant.GET_STOCK_INDEX_URL);
				// The raw text is tested for a false success flag or emptiness before parsing, so
				// error bodies never reach fastjson.
				if (stockMarketIndexStr.contains("success\":false") || stockMarketIndexStr.equals("")) {
					Log.i(stockMarketIndexStr,stockMarketIndexStr);
					return null;
				} else {
					GeneralResult<StockMarketIndex> result = JSON.parseObject(
							stockMarketIndexStr, new TypeReference<GeneralResult<StockMarketIndex>>() {
							});
					stockMarketIndex = result.getValue();
				}
				return stockMarketIndex;
			}

		}.execute();
	}

	/**
	 * 登录用户调取相应的接口获得用户的自选股
	 */
	private void fillOptionalItem() {
		// Resets the paging state before the request so that a reload starts again from the first
		// page instead of appending to the previous list.
		initPager();
		new AsyncTask<Void, Void, List<CollectStock>>() {

			@Override
			protected void onPreExecute() {
				showLoading();
				isloading = true;
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(List<CollectStock> result) {
				hideLoading();
				super.onPostExecute(result);
				if (result != null) {
					optionalAdaptor = new OptionalAdaptor(result,
							OptionalActivity.this);
					optional_list.setAdapter(optionalAdaptor);
				} else {
					showToast("获取数据失败");
				}
				isloading = false;
			}

			@Override
			protected List<CollectStock> doInBackground(Void... params) {
				List<CollectStock> result = new ArrayList<CollectStock>();
				String reponse = HttpUtil.get(Constant.HOST + Constant.STOCK_COLLECT_LIST_URL);
				// On error an empty list is returned rather than null, so onPostExecute installs
				// an empty adapter instead of showing the failure toast.
				if (reponse.contains("success\":false") || reponse.equals("")) {
					Log.i("查询收藏列表：", reponse);
					return result;
				} else {
					ListResult<CollectStock> listResult = JSON.parseObject(
							reponse, new TypeReference<ListResult<CollectStock>>() {
							});
					result = listResult.getList();
					// 只先显示第一页，其余留待上拉加载
					if (result.size() >= limit) {
						// Only the first limit rows, or all of them if fewer, are shown; start is
						// then advanced by limit even when fewer rows exist, and onScrollUpEvent's
						// start >= count check then reports the end.
						collectStockList.addAll(result.subList(start, limit));
					} else {
						collectStockList.addAll(result.subList(start,
								result.size()));
					}
					collectStockListTotal.addAll(result);
					count = result.size();
					start += limit;
					Log.i(result.size() + "", "结果集长度" + result.size());
					return collectStockList;
				}
			}

		}.execute();
	}

	/**
	 * 如果用户本次临时收藏的
	 */
	private void fillPreCollectStock() {
		new AsyncTask<Void, Void, List<CollectStock>>() {

			@Override
			protected void onPostExecute(List<CollectStock> result) {
				hideLoading();
				super.onPostExecute(result);
				if (result != null) {
					optionalAdaptor = new OptionalAdaptor(result,
							OptionalActivity.this);
					optional_list.setAdapter(optionalAdaptor);
				} else {
					showToast("获取数据失败");
				}
				isloading = false;
			}

			@Override
			protected List<CollectStock> doInBackground(Void... params) {
				List<CollectStock> collectStocks = new ArrayList<CollectStock>();
				String codes = "";
				if (preCollectStockList.size() > 0) {
					for (Stock stock : preCollectStockList) {
						// Builds a comma-separated code list, e.g. codes A and B give ",A,B", and
						// substring(1) drops the leading comma to leave "A,B".
						codes += "," + stock.getCode();
					}
					codes = codes.substring(1);
					String reponse = HttpUtil.get(Constant.HOST + Constant.STOCK_BATCH_PRICE_URL + "?codes=" + codes);
					if (reponse.contains("success\":false") || reponse.equals("")) {
						return collectStocks;
					} else {
						ListResult<StockPrice> listResult = JSON.parseObject(
								reponse, new TypeReference<ListResult<StockPrice>>() {
								});
						for (int i = 0; i < listResult.getList().size(); i++) {
							CollectStock collectStock = new CollectStock();
							// The i-th price is paired with the i-th collected stock, so the
							// response must list prices in the same order as the codes were sent.
							collectStock.setCode(preCollectStockList.get(i)
									.getCode());
							collectStock.setName(preCollectStockList.get(i)
									.getName());
							collectStock.setFloatRatio(listResult.getList()
									.get(i).getDiffRate());
							collectStock.setPrice(listResult.getList().get(i)
									.getNowPrice());
							collectStocks.add(collectStock);
						}
						return collectStocks;
					}

				} else {
					return collectStocks;
				}
			}

		}.execute();
	}

	/**
	 * The lists are replaced with new objects rather than cleared, so lists an older adapter still
	 * holds are left as they were.
	 */
	private void initPager() {
		// 在每次刷新的时候将相应的分页信息初始化
		collectStockList = new ArrayList<CollectStock>();
		collectStockListTotal = new ArrayList<CollectStock>();
		start = 0;
		limit = 20;
		count = 0;
	}

	public void onItemClick() {
		CollectStock collectStock;
		if (isLogin()) {
			// Positions at or past the list size, such as the footer row, are ignored.
			if (OptionalAdaptor.currentPosition >= collectStockList.size()) {
				return;
			}
			collectStock = collectStockList
					.get(OptionalAdaptor.currentPosition);
		} else {
			if (OptionalAdaptor.currentPosition >= preCollectStockList.size()) {
				return;
			}
			Stock stock = preCollectStockList
					.get(OptionalAdaptor.currentPosition);
			// Session-collected stocks only carry code and name here; price fields are not filled
			// in for the detail screen.
			collectStock= new CollectStock();
			collectStock.setName(stock.getName());
			collectStock.setCode(stock.getCode());
		}
		Intent intent = new Intent(OptionalActivity.this,
				OptionalDetailActivity.class);
		intent.putExtra("collectStock", collectStock);
		// isCollect is always true, since every row on this screen is a collected stock.
		intent.putExtra("isCollect",true);
		startActivity(intent);

	}

	/**
	 * 判断哪个view的状态可以被设置
	 * @param view
	 * @param status
	 */
	@Override
	public void onSlide(View view, int status) {
		// Shrinks the previously opened row whenever a different row slides, so at most one row
		// stays open.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		if (status == SlideView.SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	/**
	 * The row that last reported SLIDE_STATUS_ON; it is not cleared when that row closes, so it
	 * can refer to a row that is already closed.
	 */
	private SlideView mLastSlideViewWithStatusOn;
}
