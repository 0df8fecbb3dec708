package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Ping++ payment screen: it takes the charge and answers at once with
 * pay_result "fail" (unpaid). Only a test's own call to answerForTest may change that.
 */
public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "charge";
    private static String payResult = "fail";

    public static void answerForTest(String result) {
        payResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        data.putExtra("error_msg", "success".equals(payResult) ? "" : "no payment service here");
        data.putExtra("extra_msg", getIntent().getStringExtra(EXTRA_CHARGE));
        setResult(RESULT_OK, data);
        finish();
    }
}
