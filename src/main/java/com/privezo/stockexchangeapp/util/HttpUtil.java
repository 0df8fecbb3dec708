/*
 * Sends HTTP requests with HttpURLConnection and reads responses as UTF-8 text. post writes a JSON
 * body; get and delete send no body, and every request adds a jsessionid cookie whenever the
 * shared static BaseActivity.sessionId is non-null. The String-returning wrappers log request
 * failures and return an empty string instead of throwing. getSessionId reads the session value
 * back out of a Set-Cookie response header.
 */
package com.privezo.stockexchangeapp.util;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.privezo.stockexchangeapp.Constant;
import com.privezo.stockexchangeapp.activity.BaseActivity;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

public class HttpUtil {
    /**
     * Posts the map as a JSON body and returns the response as a string.
     */
    public static String post(Map<String, String> jsonRequest, String urlString)  throws IOException{
        // Serializes the map with fastjson and reuses the string overload, so the error handling
        // there applies.
        return post(JSONObject.toJSONString(jsonRequest), urlString);
    }

    /**
     * An IOException from connecting, writing or reading is logged and an empty string is
     * returned, so callers cannot tell a failed request from an empty body; an empty body is only
     * printed.
     */
    public static String post(String jsonStr, String urlString) {
        InputStream instr=null;
        String responseString="";
        try {
            instr = HttpUtil.postForInputStream(jsonStr, urlString);
            responseString = HttpUtil.copyToString(instr, Charset.forName("utf-8"));
            if (responseString == null || "".equals(responseString.trim())) {
                System.out.println("返回空");
            }
        }
        catch (IOException e){
            Log.e("调用接口:"+urlString+" " + jsonStr + "出错", e.getMessage(), e);
        }
        finally {
            close(instr);
        }
        return responseString;
    }


    /**
     * Post for InputStream
     */
    public static InputStream postForInputStream(String jsonStr, String urlString) throws IOException {
        // For an error status the standard connection throws an IOException here, which post turns
        // into an empty result.
        return postForUrlConnection(jsonStr, urlString).getInputStream();
    }

    /**
     * Post for UrlConnection
     */
    public static HttpURLConnection postForUrlConnection(String jsonStr,
                                                         String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
        // Output must be enabled before getOutputStream, otherwise writing the JSON body fails.
        urlCon.setDoOutput(true);
        urlCon.setDoInput(true);
        urlCon.setUseCaches(false);
        urlCon.setConnectTimeout(10000);
        urlCon.setReadTimeout(10000);
        urlCon.setRequestMethod("POST");
        urlCon.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        // Set after login through the H5 bridge; without it the request goes out with no session
        // cookie.
        if(BaseActivity.sessionId!=null) {
            urlCon.setRequestProperty("Cookie","jsessionid="+BaseActivity.sessionId);
        }
        urlCon.connect();

        DataOutputStream printout = new DataOutputStream(urlCon
                .getOutputStream());
        // The body is flushed and the stream closed before returning, so the caller only reads the
        // response.
        printout.write(jsonStr.getBytes());
        printout.flush();
        printout.close();
        return urlCon;
    }

    /**
     * Catches every Exception, not just IOException, and returns an empty string in that case.
     */
    public static String get(String url) {
        InputStream instr=null;
        String responseString="";
        try {
            instr = HttpUtil.getForInputstream(url, "GET");
            responseString = HttpUtil.copyToString(instr, Charset.forName("utf-8"));
        }
        catch (Exception e){
            Log.i(e.getMessage(),e.getMessage(),e);
        }
        finally {
            close(instr);
        }
        return responseString;
    }

    public static void main(String[] args) {
        System.out.print(get(Constant.HOST + Constant.STOCK_COLLECT_LIST_URL));
    }

    /**
     * Same flow as get with the DELETE method; no request body is sent.
     */
    public static String delete(String url) {
        InputStream instr=null;
        String responseString="";
        try {
            instr = HttpUtil.getForInputstream(url, "DELETE");
            responseString = HttpUtil.copyToString(instr, Charset.forName("utf-8"));
        }
        catch (Exception e){
            Log.i(e.getMessage(),e.getMessage(),e);
        }
        finally {
            close(instr);
        }
        return responseString;
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                Log.i("关闭连接", e.getMessage(), e);
            }
        }
    }

    /**
     * Reads the whole stream in 4096-char chunks until read returns -1; an empty stream yields an
     * empty string.
     */
    private static String copyToString(InputStream in, Charset charset)
            throws IOException {

        StringBuilder out = new StringBuilder("");
        InputStreamReader reader = new InputStreamReader(in, charset);
        char[] buffer = new char[4096];
        int bytesRead = -1;
        while ((bytesRead = reader.read(buffer)) != -1) {
            out.append(buffer, 0, bytesRead);
        }
        return out.toString();
    }

    /**
     * connect is never called explicitly; getInputStream sends the request.
     */
    public static InputStream getForInputstream(String src,String method) throws Exception {
        HttpURLConnection connection = getForConnection(src,method);
        return connection.getInputStream();
    }

    /**
     * Redirects are not followed, so a 3xx response reaches the caller as is rather than the
     * target page.
     */
    public static HttpURLConnection getForConnection(String src,String method) throws Exception {
        URL url = new URL(src);
        HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
        urlCon.setDoInput(true);
        urlCon.setUseCaches(false);
        urlCon.setReadTimeout(12000);
        urlCon.setConnectTimeout(12000);
        urlCon.setRequestMethod(method);
        if(BaseActivity.sessionId!=null) {
            urlCon.setRequestProperty("Cookie","jsessionid="+BaseActivity.sessionId);
        }
        urlCon.setInstanceFollowRedirects(false);
        return urlCon;
    }
    /**
     * getHeaderField sends the GET implicitly; the response body is never read.
     */
    public static String getSessionId(String src) {// Set-Cookie: jsessionid=<id>; Path=/
        String session = "";
        try {
            URL url = new URL(src);
            HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
            urlCon.setDoInput(true);
            urlCon.setUseCaches(false);
            urlCon.setReadTimeout(12000);
            urlCon.setConnectTimeout(12000);
            urlCon.setRequestMethod("GET");
            if (BaseActivity.sessionId != null) {
                urlCon.setRequestProperty("Cookie", "jsessionid=" + BaseActivity.sessionId);
            }
            urlCon.setInstanceFollowRedirects(false);
            session = urlCon.getHeaderField("Set-Cookie");
        }
        catch (IOException e){
            Log.i("登陆",e.getMessage(),e);
        }
        // getHeaderField returns null when the response has no Set-Cookie header, and a failed
        // request leaves the empty default.
        if(session == null || session.equals("")){
            return "";
        }
        // Takes the text between the first '=' and the first ';': "jsessionid=ABC; Path=/" gives
        // "ABC", and with no ';' the value runs to the end of the header.
        int end = session.indexOf(";");
        return session.substring(session.indexOf("=")+1, end < 0 ? session.length() : end);
    }

}
