package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK, which no package registry serves. Sharing goes through Android's own
 * share chooser (see OnekeyShare), so there is nothing to set up.
 */
public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
