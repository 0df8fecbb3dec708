/*
 * Shows the fresh_guide layout as a static screen whose only behaviour is a back control that
 * finishes the activity, wired through the setupView, setListener and fillData hooks in that
 * order.
 */
package com.privezo.stockexchangeapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.privezo.stockexchangeapp.R;

/**
 * 小白引导
 */
public class FreshGuideActivity extends BaseActivity {

    private LinearLayout fresh_guide_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fresh_guide);
        setupView();
        // setupView must run first, because the listener is attached to the view it looks up.
        setListener();
        fillData();
    }

    @Override
    public void setupView() {
        fresh_guide_back = (LinearLayout) findViewById(R.id.fresh_guide_back);
    }

    @Override
    public void setListener() {
        fresh_guide_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * No data is loaded here; the screen shows only what the layout holds.
     */
    @Override
    public void fillData() {
    }
}
