/*
 * Builds the explore screen, which has a row of entry points, a list of recommended exchange
 * records and an auto-playing image carousel. The entry points open search, a beginner guide, two
 * web pages and the feedback screen. onCreate inflates the layout, binds the views, wires the
 * click handlers and then starts two background loads, in that order, because the handlers and
 * loaders use the fields that setupView fills. Each load fetches JSON over HTTP on a background
 * thread and applies the result on the main thread. The carousel reads two shared lists: banners
 * for link targets and imgs for the downloaded pictures.
 */
package com.privezo.stockexchangeapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.R;
import com.privezo.stockexchangeapp.adaptor.RecommendAdaptor;
import com.privezo.stockexchangeapp.model.Banner;
import com.privezo.stockexchangeapp.model.ExchangeLog;
import com.privezo.stockexchangeapp.util.HttpUtil;
import com.privezo.stockexchangeapp.util.LoadImageAsynTask;
import com.privezo.stockexchangeapp.view.ListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 探索
 */
public class ExploreActivity extends BaseActivity {

    private ImageButton explore_search;
    private LinearLayout explore_guide;
    private LinearLayout explore_question;
    private LinearLayout explore_activity;
    private LinearLayout explore_consult;
    private ListView explore_recomm_list;

    /**
     * Carousel of banner pictures; its adapter, play delay and hint dots are set only after a
     * non-empty banner list arrives.
     */
    private RollPagerView mRollViewPager;

    //推荐卡片列表适配器
    private RecommendAdaptor recommendAdaptor;

    //从后台取到的banner列表
    private List<Banner> banners = new ArrayList<>();

    //从后台取到、经过转换的banner列表
    private List<Bitmap> imgs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore);
        setupView();
        setListener();
        // fillData runs last because its callbacks use the list view and carousel that setupView
        // bound.
        fillData();

    }

    @Override
    public void setupView() {

        mRollViewPager = (RollPagerView) findViewById(R.id.roll_view_pager);

        explore_recomm_list = (ListView) findViewById(R.id.explore_recomm_list);

        explore_search = (ImageButton) findViewById(R.id.explore_search);
        explore_guide = (LinearLayout) findViewById(R.id.explore_guide);
        explore_question = (LinearLayout) findViewById(R.id.explore_question);
        explore_activity = (LinearLayout) findViewById(R.id.explore_activity);
        explore_consult = (LinearLayout) findViewById(R.id.explore_consult);

    }

    @Override
    public void setListener() {

        explore_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExploreActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        //小白引导
        explore_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExploreActivity.this, FreshGuideActivity.class);
                startActivity(intent);
            }
        });

        //常见问题
        explore_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExploreActivity.this, PublicLayoutActivity.class);
                // PublicLayoutActivity receives the full page address, the back label and the page
                // title as extras keyed url, back_name and title.
                intent.putExtra("url", Constant.H5_HOST + Constant.QUESTION);
                intent.putExtra("back_name", "探索");
                intent.putExtra("title", "常见问题");
                startActivity(intent);
            }
        });

        //全部活动
        explore_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExploreActivity.this, PublicLayoutActivity.class);
                intent.putExtra("url", Constant.H5_HOST + Constant.ACTIVITY_ALL);
                intent.putExtra("back_name", "探索");
                intent.putExtra("title", "全部活动");
                startActivity(intent);
            }
        });

        //用户反馈
        explore_consult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback opens the feedback SDK's own screen instead of an activity of this app.
                FeedbackAPI.openFeedbackActivity();
            }
        });
    }

    @Override
    public void fillData() {


        //加载推荐
        new AsyncTask<Void, Void, List<ExchangeLog>>() {

            @Override
            protected void onPostExecute(List<ExchangeLog> exchangeLogs) {
                super.onPostExecute(exchangeLogs);
                // Null means the response reported failure or had an empty body, so the list keeps
                // whatever it already showed.
                if (exchangeLogs == null) {
                    showToast("加载数据失败");
                    return;
                }

                // The first successful load creates and attaches the adapter; a repeat call of
                // fillData reuses it, replaces its contents and then notifies the list so it
                // redraws.
                if (recommendAdaptor == null) {
                    recommendAdaptor = new RecommendAdaptor(exchangeLogs, ExploreActivity.this);
                    explore_recomm_list.setAdapter(recommendAdaptor);
                } else {
                    recommendAdaptor.clear();
                    recommendAdaptor.addMore(exchangeLogs);
                    recommendAdaptor.notifyDataSetChanged();
                }
            }

            @Override
            protected List<ExchangeLog> doInBackground(Void... params) {
                String reponse = HttpUtil.get(Constant.HOST + Constant.GET_STOCK_RECOMMEND_URL);
                // Failure is detected by text matching: a body containing the fragment
                // success":false, or an empty body, yields null, which makes the UI show an error
                // toast.
                if (reponse.contains("success\":false") || reponse.equals("")) {
                    Log.i("加载推荐列表", reponse);
                    return null;
                }
                // The anonymous TypeReference subclass keeps the generic element type, so fastjson
                // builds ExchangeLog items inside the ListResult wrapper.
                ListResult<ExchangeLog> listResult = JSON.parseObject(reponse, new TypeReference<ListResult<ExchangeLog>>() {
                });
                return listResult.getList();
            }
        }.execute();

        //加载Banner
        new AsyncTask<Void, Void, List<Banner>>() {

            @Override
            protected void onPostExecute(List<Banner> bannerList) {
                super.onPostExecute(bannerList);
                // banners is replaced before the empty check, so it is null or empty exactly when
                // no carousel adapter gets set.
                banners = bannerList;
                if (bannerList == null || bannerList.size() <= 0) return;

                // Starts one image download per banner. Each finished Bitmap is appended to imgs
                // and the carousel adapter is told to refresh. For three banners, getCount goes
                // from 0 to 3 as the downloads finish.
                for (Banner banner : bannerList) {
                    LoadImageAsynTask loadImageAsynTask = new LoadImageAsynTask(new LoadImageAsynTask.LoadImageAsynTaskCallback() {
                        @Override
                        public void beforeLoadImage() {

                        }

                        @Override
                        public void afterLoadImage(Bitmap result) {
                            imgs.add(result);
                            mRollViewPager.getViewPager().getAdapter().notifyDataSetChanged();
                        }
                    });
                    loadImageAsynTask.execute(banner.getImgUrl());
                }
                mRollViewPager.setAdapter(new BannerAdapter());
                // Pages advance every 3000 ms with a 500 ms transition between them.
                mRollViewPager.setPlayDelay(3000);
                mRollViewPager.setAnimationDurtion(500);
                mRollViewPager.setHintView(new ColorPointHintView(ExploreActivity.this, Color.RED, Color.WHITE));
            }

            @Override
            protected List<Banner> doInBackground(Void... params) {
                String reponse = HttpUtil.get(Constant.HOST + Constant.INDEX_BANNERS_URL);
                // Same failure test as the recommendation load; here the response text is logged
                // as both tag and message.
                if (reponse.contains("success\":false") || reponse.equals("")) {
                    Log.i(reponse, reponse);
                    return null;
                }
                // Parsed the same way as the recommendations, with Banner items taken from the
                // ListResult wrapper.
                ListResult<Banner> listResult = JSON.parseObject(reponse, new TypeReference<ListResult<Banner>>() {
                });
                return listResult.getList();
            }
        }.execute();

    }

    /**
     * Page source for the carousel. The page count follows the pictures in imgs, and each page's
     * click target is read from banners at the same position.
     */
    private class BannerAdapter extends StaticPagerAdapter {


        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setImageBitmap(imgs.get(position));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Stores the redirect address as the view's tag so the click handler can read it back
            // from the tapped view.
            view.setTag(banners.get(position).getRedirectUrl());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ExploreActivity.this, BannerActivity.class);
                    // The tag is passed to BannerActivity as the activityUrl extra.
                    intent.putExtra("activityUrl", v.getTag().toString());
                    startActivity(intent);
                }
            });
            return view;
        }

        @Override
        public int getCount() {
            // Only pictures that have finished downloading count, so the carousel is empty until
            // the first one arrives.
            return imgs.size();
        }
    }

}
