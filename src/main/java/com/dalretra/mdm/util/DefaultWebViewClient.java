package com.dalretra.mdm.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class DefaultWebViewClient extends WebViewClient {
    private String TAG = DefaultWebViewClient.class.getSimpleName();
    private Context mContext;
    /**
     * Written by the HEAD thread and read after join, which makes the write visible here; -1 means
     * no status was received.
     */
    int status = -1;

    public DefaultWebViewClient() {
    }

    public DefaultWebViewClient(Context context) {
        this();
        this.mContext = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.loadUrl("javascript:window." + Constants.OBJECT_PREFIX + "Onload(0)");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mailto:")) {
            String mail = url.replaceFirst("mailto:", "");
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
            try {
                mContext.startActivity(i);
            } catch (ActivityNotFoundException e) {
                ToastUtil.promptShortTime(mContext, ResourcesUtil
                        .getStringResIndentifier("email_client_not_found"));
            }
        } else if (url.startsWith(Constants.HTTP_PROTOCOL) || url.startsWith("www")) {
            // Any status other than 200 shows the error page instead, including redirects and the
            // -1 left when the request throws.
            if (getRespStatus(url) == 200) {
                view.loadUrl(url);
            } else {
                onErrorWeb(view, url);
            }
        } else {
            view.loadUrl(url);
        }
        // Returning true tells the WebView not to load the URL itself, since every branch above
        // has already handled it.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        onErrorWeb(view, failingUrl);
    }

    protected void onErrorWeb(WebView view, String failingUrl) {
        String htmlData = FileUtils.getFromAssets("error.html", mContext);
        view.stopLoading();
        // Using the failing URL as both base and history URL makes relative links in the error
        // page resolve against it and keeps it in back history.
        view.loadDataWithBaseURL(failingUrl, htmlData, null, "UTF-8", failingUrl);
    }

    private int getRespStatus(final String url) {
        status = -1;
        try {
            // The HEAD runs on its own thread (no network on the main thread) and is waited for.
            Thread head = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        HttpResponse httpResponse;
                        HttpHead httpRequest = new HttpHead(url);

                        HttpClient httpClient = new DefaultHttpClient();

                        httpResponse = httpClient.execute(httpRequest);
                        status = httpResponse.getStatusLine().getStatusCode();
                    } catch (IOException | RuntimeException e) {

                    }

                }
            });
            head.start();
            // join blocks the calling thread until the HEAD finishes, with no timeout set; for
            // shouldOverrideUrlLoading that is the UI thread.
            head.join();
        } catch (Exception e) {
            LogUtil.e(TAG, "Current Window Executes JS occurs errors:" + e.toString());
        }
        return status;
    }
}
