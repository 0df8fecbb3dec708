/*
 * Base for the app's Robolectric tests. Before each test it starts a local Backend, points the
 * JVM's HTTP proxy at it so the app's requests reach it, makes AsyncTasks run on the calling
 * thread and resets the app's static state; after each test it stops the backend. Helpers log in
 * by storing a session id in BaseActivity, start activities and drain the main looper, start
 * whichever screen the last intent asked for, click views and read text.
 */
package com.privezo.stockexchangeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privezo.stockexchangeapp.activity.BaseActivity;
import com.privezo.stockexchangeapp.activity.MyActivity;
import com.privezo.stockexchangeapp.activity.OptionalActivity;
import com.privezo.stockexchangeapp.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import backend.Backend;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, reached through the JVM's proxy
 * settings; background tasks run at once and their results arrive on idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // The port is read back with backend.port() below rather than assumed.
        backend = new Backend(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        // Runnable::run executes each task on the calling thread as soon as it is submitted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Static fields outlive a single test, so they are reset each time; otherwise a login or a
        // guest follow from one test would carry into the next.
        BaseActivity.sessionId = null;
        BaseActivity.preCollectStockList = new ArrayList<>();
        OptionalActivity.isBack = true;
        MyActivity.isBack = false;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Logs in as the login page does, and keeps the session for the app. */
    protected void login(String tel, String password) {
        // getSessionId performs the login request itself; the screens then read the id from
        // BaseActivity.sessionId. The tel and password go into the query string as given.
        BaseActivity.sessionId = HttpUtil.getSessionId(Constant.HOST + "user/login?tel=" + tel + "&password=" + password);
    }

    protected void loginUser() {
        // Default account for tests that need a logged-in user; DetailTest finds its follows on
        // the first user in backend.state.
        login("13800000001", "123456");
    }

    protected static void idle() {
        // Runs every task already due on the main looper, including AsyncTask results and handler
        // messages; tasks posted with a delay stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, post-create, resume and visible, so its
        // views exist and its loads have begun before idle runs.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    /** Starts the screen that the activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // launch.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        // Checks the class before starting it, so a wrong screen fails with a clear assertion.
        org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the listener synchronously; idle then delivers anything it queued.
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        // Casts without a check, so the id must name a TextView in the activity's current layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
