/*
 * Searches stocks as the user types and shows matches in a list, or a no-result panel when the
 * list is empty. Each text change of at least two characters calls fillSearchItem. That method
 * sends the trimmed query to the search URL in an AsyncTask and then fills or refreshes one shared
 * SearchResultAdaptor. fillData runs the same search once at startup, and with an empty box this
 * returns at once.
 */
package com.privezo.stockexchangeapp.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.R;
import com.privezo.stockexchangeapp.adaptor.SearchResultAdaptor;
import com.privezo.stockexchangeapp.model.Stock;
import com.privezo.stockexchangeapp.util.HttpUtil;
import com.privezo.stockexchangeapp.view.GeneralResult;
import com.privezo.stockexchangeapp.view.ListResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    private TextView search_back;
    private EditText search_text;
    private RelativeLayout search_no_result;
    private RelativeLayout search_result_list;
    private ListView search_result_list_view;

    // 搜索适配器
    private SearchResultAdaptor searchResultAdaptor;
    // 查询的字符串
    private String queryPara;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.search);
        setupView();
        setListener();
        fillData();
    }

    @Override
    public void setupView() {
        search_back = (TextView) findViewById(R.id.search_back);
        search_text = (EditText) findViewById(R.id.search_text);
        search_no_result = (RelativeLayout) findViewById(R.id.search_no_result);
        search_result_list = (RelativeLayout) findViewById(R.id.search_result_list);
        search_result_list_view = (ListView) findViewById(R.id.search_result_list_view);
    }

    @Override
    public void setListener() {
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //退出当前activity
                SearchActivity.this.finish();
            }
        });

        // 监听搜索文本框的输入
        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 根据输入的文本查询，填充搜索结果
                if (editable.length() >= 2) {
                    fillSearchItem();
                }
            }
        });
    }

    @Override
    public void fillData() {
        fillSearchItem();
    }

    /**
     * 填充搜索结果
     */
    private void fillSearchItem () {
        // 初始化查询的字符串
        queryPara = search_text.getText().toString();

        // fillSearchItem repeats the length check because fillData calls it directly, not through
        // the watcher.
        if (queryPara.length() < 2) {
            return;
        }
        // 去除空格
        queryPara = queryPara.replaceAll(" ", "");

        // 获取查询结果
        AsyncTask<Void, Void, List<Stock>> task = new AsyncTask<Void, Void, List<Stock>>() {
            /**
             * 在这里访问服务器，需要耗时的操作
             */
            @Override
            protected List<Stock> doInBackground(Void... params) {
                // 定义查询结果
                List<Stock> result = new ArrayList<>();
                String reponse = "";
                try {
                    // The query is URL-encoded as UTF-8, so characters such as Chinese names
                    // survive as the para parameter.
                    reponse = HttpUtil.get(Constant.HOST + Constant.STOCK_SEARCH_URL + "?para=" + URLEncoder.encode(queryPara, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // A failure or empty response gives null, so the screen shows the error toast
                // rather than the no-result panel.
                if (reponse.contains("success\":false") || reponse.equals("")){
                    // 解析成为GeneralResult<String>类
                    GeneralResult<String> generalResult = JSON.parseObject(reponse,
                            new TypeReference<GeneralResult<String>>(){});
                    result = null;
                } else {
                    ListResult<Stock> listResult = JSON.parseObject(reponse,
                            new TypeReference<ListResult<Stock>>(){});
                    // A successful response is parsed as ListResult<Stock>, and its list becomes
                    // the result.
                    result = listResult.getList();
                }
                return result;
            }

            /**
             * 这里的result就是上面doInBackground执行后的返回值，即股票列表
             */
            @Override
            protected void onPostExecute(List<Stock> result) {
                super.onPostExecute(result);
                /**
                 * 在这里根据返回数据进行后续操作，比如更新UI等操作
                 * 注意：这个方法中可以直接对UI进行操作
                 */
                if (result != null) {
                    Log.i(result.size() + "", "结果集长度" + result.size());
                    // The adaptor is created and attached once. Later searches reuse it: they
                    // clear it, add the new list and notify the ListView, instead of setting a new
                    // adaptor.
                    if (searchResultAdaptor == null) {
                        searchResultAdaptor = new SearchResultAdaptor(result, SearchActivity.this);
                        search_result_list_view.setAdapter(searchResultAdaptor);
                    } else {
                        // 清空当前的适配器
                        searchResultAdaptor.clear();
                        searchResultAdaptor.addMore(result);
                        searchResultAdaptor.notifyDataSetChanged();
                    }

                    // The panel is chosen from the adaptor's count after the update. Zero matches
                    // hides the list and shows the no-result panel, and any match does the
                    // reverse.
                    if (searchResultAdaptor.getCount() > 0) {
                        search_result_list.setVisibility(View.VISIBLE);
                        search_no_result.setVisibility(View.GONE);
                    } else {
                        search_result_list.setVisibility(View.GONE);
                        search_no_result.setVisibility(View.VISIBLE);
                    }
                } else {
                    showToast("获取数据失败");
                }
            }
        };

        task.execute();
    }
}
