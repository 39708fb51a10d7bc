/*
 * Runs one HTTP request off the main thread and hands the response body to a callback on the main
 * thread. doInBackground passes the URL arguments to request, which builds a form-encoded POST, or
 * a GET with the params in the query string. request reads the whole body as UTF-8 and returns it,
 * or returns null on any exception. onPostExecute then routes the result through handleResult,
 * which logs it in debug mode and calls the callback only when both the callback and the result
 * are non-null.
 */
package com.elrobex.pre_wedding_couple_photos.Common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.NameValuePair;

public class HttpRequestTask extends AsyncTask<String, String, String> {

    private ResponseCallback<String> callback;
    private ArrayList<NameValuePair> params;
    private Context context;
    private String method;

    public HttpRequestTask(ResponseCallback<String> callback, ArrayList<NameValuePair> params, Context context) {
        this.callback = callback;
        this.params = params;
        this.context = context;
        this.method = "POST";
    }

    protected String request(String... uri) {
        try {
            InputStream in = null;
            org.apache.http.client.HttpClient client = new DefaultHttpClient();
            HttpUriRequest request = null;
            // Only the first URL argument is used.
            String postURL = uri[0];

            if (method == "POST") {

                request = new org.apache.http.client.methods.HttpPost(postURL);
                org.apache.http.client.methods.HttpPost httppost = (org.apache.http.client.methods.HttpPost) request;

                httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
                httppost.setHeader("Accept", "application/json");

                // With null params the POST is sent with its headers but no body.
                if (params != null) {

                    org.apache.http.client.entity.UrlEncodedFormEntity entity = new org.apache.http.client.entity.UrlEncodedFormEntity(params, "UTF-8");
                    httppost.setEntity(entity);
                }
            } else {
                String paramString = org.apache.http.client.utils.URLEncodedUtils.format(params, "utf-8");
                postURL += "?" + paramString;
                // Writes the full URL back into the caller's argument array.
                uri[0] = postURL;
                request = new org.apache.http.client.methods.HttpGet(postURL);
            }

            in = client.execute(request).getEntity().getContent();
            int read;
            StringBuffer sb = new StringBuffer();
            Reader reader = new InputStreamReader(in, "UTF-8");
            while ((read = reader.read()) != -1) {
                sb.append((char) read);
            }
            in.close();
            // Shutting down the connection manager frees the client that was created for this
            // single request.
            client.getConnectionManager().shutdown();

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);

        // A failed request is never reported to the callback, because its null result returns
        // here.
        if (callback == null || result == null) {
            return;
        }

        if (CommonUtil.debugMode) {
            Log.w(CommonUtil.appName, "Service Resp: " + result);
        }

        callback.onResult(result);
    }

    @Override
    protected String doInBackground(String... params) {
        return request(params);
    }

    @Override
    protected void onPostExecute(String s) {
        handleResult(s);
    }
}
