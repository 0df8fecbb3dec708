package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Ping++ payment screen: no payment can be made here, so it takes the charge
 * and answers at once with pay_result "fail" (unpaid).
 */
public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "charge";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", "fail");
        data.putExtra("error_msg", "no payment service here");
        data.putExtra("extra_msg", getIntent().getStringExtra(EXTRA_CHARGE));
        setResult(RESULT_OK, data);
        finish();
    }
}
