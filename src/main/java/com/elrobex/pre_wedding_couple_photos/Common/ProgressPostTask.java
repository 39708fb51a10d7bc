/*
 * Sends one HTTP request in the background while a modal progress dialog blocks the screen, then
 * passes the response body to a callback. The dialog appears as soon as the task is constructed,
 * not when it is executed. handleResult dismisses it whether or not the request succeeded. request
 * sends a plain form POST, or a GET with a browser-style User-Agent and the params in the query
 * string, and returns the body as text, or null on any exception.
 */
package com.elrobex.pre_wedding_couple_photos.Common;

import android.app.ProgressDialog;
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

public class ProgressPostTask extends AsyncTask<String, String, String> {

    ProgressDialog progressDialog;
    private ResponseCallback<String> callback;
    private String method;
    private ArrayList<NameValuePair> params;
    private Context context;

    public ProgressPostTask(ResponseCallback<String> callback, ArrayList<NameValuePair> params, Context context) {
        this.callback = callback;
        this.params = params;
        this.context = context;
        this.method = "POST";

        // The context must be able to show a dialog, since show runs here in the constructor;
        // setCancelable(false) keeps the back button from closing it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Please Wait");
        progressDialog.setMessage("While Loading");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected String request(String... uri) {

        try {
            InputStream in = null;
            org.apache.http.client.HttpClient client = new DefaultHttpClient();
            HttpUriRequest request = null;
            // Only the first URL argument is used, and the GET branch writes the full URL back
            // into it.
            String postURL = uri[0];

            if (method == "POST") {

                request = new org.apache.http.client.methods.HttpPost(postURL);
                org.apache.http.client.methods.HttpPost httppost = (org.apache.http.client.methods.HttpPost) request;

                httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
                httppost.setHeader("Accept", "application/json");

                if (params != null) {

                    org.apache.http.client.entity.UrlEncodedFormEntity entity = new org.apache.http.client.entity.UrlEncodedFormEntity(params, "UTF-8");
                    httppost.setEntity(entity);
                }
            } else {
                // The params become a URL-encoded query string added after a question mark.
                String paramString = org.apache.http.client.utils.URLEncodedUtils.format(params, "utf-8");
                postURL += "?" + paramString;
                uri[0] = postURL;
                org.apache.http.client.methods.HttpGet httpGet = new org.apache.http.client.methods.HttpGet(postURL);
                httpGet.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2661.102 Safari/537.36");
                request = httpGet;
            }

            in = client.execute(request).getEntity().getContent();
            int read;
            StringBuffer sb = new StringBuffer();
            // Reads to end of stream, decoding the body as UTF-8 text.
            Reader reader = new InputStreamReader(in, "UTF-8");
            while ((read = reader.read()) != -1) {
                sb.append((char) read);
            }
            in.close();
            // Shuts down the per-request client once the body has been read.
            client.getConnectionManager().shutdown();

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);
        // Dismisses the dialog before the null check so a failed request does not leave it on
        // screen.
        progressDialog.dismiss();

        if (result == null) {
            return;
        }

        if (CommonUtil.debugMode) {
            Log.w(CommonUtil.appName, "Service Resp: " + result);
        }

        // Unlike HttpRequestTask, this calls the callback without a null check, so a callback must
        // be supplied.
        callback.onResult(result);
    }

    @Override
    protected String doInBackground(String... strings) {
        return request(strings);
    }

    @Override
    protected void onPostExecute(String s) {
        handleResult(s);
    }
}
