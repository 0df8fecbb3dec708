/*
 * Runs in three steps: beforeLoadImage on the UI thread, a GET download and decode in the
 * background, then afterLoadImage back on the UI thread with the bitmap. Only the first argument
 * passed to execute is used as the URL.
 */
package com.privezo.stockexchangeapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;

/**
 * Loads the image at the given URL off the UI thread and hands it to the callback.
 */
public class LoadImageAsynTask extends AsyncTask<String, Void, Bitmap> {
    private LoadImageAsynTaskCallback loadImageAsynTaskCallback;

    public interface LoadImageAsynTaskCallback {
        void beforeLoadImage();

        void afterLoadImage(Bitmap result);
    }

    public LoadImageAsynTask(LoadImageAsynTaskCallback loadImageAsynTaskCallback) {
        this.loadImageAsynTaskCallback = loadImageAsynTaskCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadImageAsynTaskCallback.beforeLoadImage();
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        // Any exception, such as an unreachable URL, is logged and leaves the result null;
        // decodeStream also returns null for data it cannot decode, so afterLoadImage must accept
        // null.
        try {
            InputStream instr = HttpUtil.getForInputstream(params[0], "GET");
            bitmap = BitmapFactory.decodeStream(instr);
            instr.close();
        } catch (Exception e) {
            Log.i("加载图片", "" + e.getMessage(), e);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // Called on the UI thread, so the callback may touch views directly.
        loadImageAsynTaskCallback.afterLoadImage(result);
    }
}
