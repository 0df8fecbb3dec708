package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;

/**
 * Stand-in for Alibaba's feedback SDK, which no package registry serves: after init, the
 * feedback screen is the plain FeedbackActivity.
 */
public class FeedbackAPI {
    private static Application application;
    private static String appKey;

    public static void init(Application app, String key) {
        application = app;
        appKey = key;
    }

    public static void openFeedbackActivity() {
        if (application == null) {
            throw new IllegalStateException("FeedbackAPI.init has not been called");
        }
        Intent intent = new Intent(application, FeedbackActivity.class);
        intent.putExtra("appKey", appKey);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
}
