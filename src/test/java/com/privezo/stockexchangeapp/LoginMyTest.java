/*
 * Tests LoginActivity and MyActivity by calling the InterfaceForH5 object each page registers, as
 * the page's script would. The login test covers switching between the login and register pages,
 * link handling, a login with an unknown session, and a good login that stores the session and
 * user name and moves guest follows to the backend. The 我 test covers the token and version,
 * hiding and showing the tab strip, sharing, payment, the picture popup and logout.
 */
package com.privezo.stockexchangeapp;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.pingplusplus.android.PaymentActivity;
import com.privezo.stockexchangeapp.activity.BaseActivity;
import com.privezo.stockexchangeapp.activity.BottomNavActivity;
import com.privezo.stockexchangeapp.activity.LoginActivity;
import com.privezo.stockexchangeapp.activity.MyActivity;
import com.privezo.stockexchangeapp.util.HttpUtil;
import com.privezo.stockexchangeapp.util.InterfaceForH5;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login and the 我 tab, through the pages' bridge. */
public class LoginMyTest extends AppTest {

    private static InterfaceForH5 bridge(WebView page) {
        // Fetches the object registered with addJavascriptInterface under the name the pages use.
        return (InterfaceForH5) shadowOf(page).getJavascriptInterface("InterfaceForH5");
    }

    @Test
    public void loginPageKeepsSessionAndSavesGuestFollows() {
        // A guest follow queued before login, which a successful login must move to the account.
        BaseActivity.addPreCollectStockList("600309", "万华化学");
        LoginActivity login = start(LoginActivity.class);
        WebView page = (WebView) login.findViewById(R.id.login_webview);
        assertEquals(Constant.H5_HOST + Constant.LOGIN_URL, shadowOf(page).getLastLoadedUrl());
        // The register control toggles: the first click switches the title and page to register,
        // the second switches back to login.
        click(login, R.id.login_register);
        assertEquals("注册", text(login, R.id.login_title));
        assertEquals(Constant.H5_HOST + Constant.REGISTER_URL, shadowOf(page).getLastLoadedUrl());
        click(login, R.id.login_register);
        assertEquals(Constant.H5_HOST + Constant.LOGIN_URL, shadowOf(page).getLastLoadedUrl());
        // URLs on the app's H5 host load in the same WebView.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Constant.H5_HOST + Constant.QUESTION);
        assertEquals(Constant.H5_HOST + Constant.QUESTION, shadowOf(page).getLastLoadedUrl());
        // Any other URL leaves the WebView where it was and launches an ACTION_VIEW intent
        // instead.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/page");
        assertEquals(Constant.H5_HOST + Constant.QUESTION, shadowOf(page).getLastLoadedUrl());
        assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());

        // A session string the backend does not accept: the login fails and the queued guest
        // follow stays.
        bridge(page).login("13800000002", "654321", "expired");
        idle();
        assertEquals(1, BaseActivity.preCollectStockList.size());
        // A valid session is fetched directly so the bridge call below can pass it.
        String session = HttpUtil.getSessionId(Constant.HOST + Constant.USER_LOGIN + "?tel=13800000002&password=654321");
        bridge(page).login("13800000002", "654321", session);
        // saved by the background task itself, not later on the UI thread
        assertTrue(backend.state.getJSONArray("users").getJSONObject(1).getJSONArray("collects").contains("600309"));
        // idle delivers the UI-thread part: storing the session and user name, and clearing the
        // local follow list.
        idle();
        assertEquals(session, BaseActivity.sessionId);
        assertEquals("13800000002", login.getSharePreference("userName"));
        assertTrue(backend.state.getJSONArray("users").getJSONObject(1).getJSONArray("collects").contains("600309"));
        assertTrue(BaseActivity.preCollectStockList.isEmpty());
        click(login, R.id.login_back);
        assertTrue(login.isFinishing());
    }

    @Test
    public void myPageBridge() {
        loginUser();
        BottomNavActivity nav = start(BottomNavActivity.class, new Intent().putExtra("tab", "my"));
        MyActivity my = start(MyActivity.class);
        // Setting the parent makes MyActivity's handler see a BottomNavActivity, so tab-strip
        // messages reach nav's tabs.
        shadowOf(my).setParent(nav);
        WebView page = (WebView) my.findViewById(R.id.my_webview);
        assertEquals(Constant.H5_HOST + Constant.MY_URL, shadowOf(page).getLastLoadedUrl());
        InterfaceForH5 bridge = bridge(page);
        // getToken hands the page the stored session id.
        assertEquals(BaseActivity.sessionId, bridge.getToken());
        assertEquals("1.0", bridge.getVersion());

        bridge.hideWidget();
        // The hide request goes through the handler, so the tabs change only after idle.
        idle();
        assertEquals(View.GONE, nav.findViewById(android.R.id.tabs).getVisibility());
        bridge.showWidget();
        idle();
        assertEquals(View.VISIBLE, nav.findViewById(android.R.id.tabs).getVisibility());

        // Shares an invite link carrying the invite code through a chooser; the text sits in the
        // wrapped intent.
        bridge.share("13800000001", "ABC123", "2");
        Intent share = shadowOf(my).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("inviteCode=ABC123"));

        // An amount of 0 is rejected at once with a toast, before any request is made.
        bridge.pay("0");
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        // A valid amount starts the payment screen for a result; run under Robolectric it returns
        // a result that MyActivity reads as a failure, hence the failure toast.
        bridge.pay("100");
        idle();
        ShadowActivity.IntentForResult pay = shadowOf(my).getNextStartedActivityForResult();
        PaymentActivity payment = start(PaymentActivity.class, pay.intent);
        shadowOf(my).receiveResult(pay.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals("付款失败，请重新下单", ShadowToast.getTextOfLatestToast());

        // uploadImg shows the picture popup; tapping camera dismisses it and starts an
        // image-capture intent for a result.
        bridge.uploadImg();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.picture_camera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(my).getNextStartedActivityForResult().intent.getAction());

        // logout clears the static session and stores an empty user name.
        bridge.logout();
        assertNull(BaseActivity.sessionId);
        assertEquals("", my.getSharePreference("userName"));
    }
}
