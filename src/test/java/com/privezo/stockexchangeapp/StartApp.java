/*
 * The login property is applied before the launcher starts. The printed output is a "tabs:" line
 * with the current tag in brackets, then the chosen screen's visible text, one line per view,
 * nested rows indented.
 */
package com.privezo.stockexchangeapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.privezo.stockexchangeapp.activity.BottomNavActivity;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): opens the launcher as Android would, against the backend stand-in,
 * starts the chosen tab's screen from its tab spec and prints what that screen shows.
 * -Dtab=trading|explore|my picks the tab; -Dlogin=tel:password logs in first.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws ClassNotFoundException {
        String login = System.getProperty("login", "");
        // Login happens only when the property holds a colon; the parts before and after it become
        // the phone number and password.
        if (login.contains(":")) {
            login(login.split(":")[0], login.split(":")[1]);
        }
        Intent intent = new Intent();
        // A missing or empty tab property leaves the intent without the extra, so the launcher
        // picks its own default tab.
        if (!System.getProperty("tab", "").isEmpty()) {
            intent.putExtra("tab", System.getProperty("tab"));
        }
        TabHost host = start(BottomNavActivity.class, intent).getTabHost();
        StringBuilder tabs = new StringBuilder("tabs:");
        ShadowTabHost.ShadowTabSpec current = null;
        // The chosen screen is taken from whichever of these four tags is current.
        // getContentAsIntent below needs current set, so the selected tab must be one of them.
        for (String tag : new String[]{"自选", "交易", "探索", "我"}) {
            // The real TabSpec is turned into its Robolectric shadow, which exposes the content
            // intent the launcher gave the tab.
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(host).getSpecByTag(tag));
            boolean selected = tag.equals(shadowOf(host).getCurrentTabSpec().getTag());
            tabs.append(selected ? " [" + tag + "]" : " " + tag);
            if (selected) {
                current = spec;
            }
        }
        System.out.println(tabs);
        Intent content = current.getContentAsIntent();
        // Starts the class named by the tab's content intent as an activity of its own, passing
        // that intent so any extras the launcher put on it reach the screen.
        Activity screen = start(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content);
        idle();
        print(screen.getWindow().getDecorView(), "");
    }

    /**
     * Walks the view tree depth first and skips invisible views with their whole subtree. A
     * WebView prints its last loaded URL. A TextView with text prints that text, which includes
     * buttons but leaves out EditText input boxes. Any other ViewGroup recurses, and children of
     * an AdapterView get two more spaces of indent so list rows stand apart.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "[page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        } else if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), view instanceof android.widget.AdapterView ? indent + "  " : indent);
            }
        }
    }
}
