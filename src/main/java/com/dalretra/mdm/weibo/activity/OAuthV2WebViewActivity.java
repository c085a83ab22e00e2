/*
 * Shows a WebView that loads the authorization URL from the shared TecentAuthManager and checks
 * each page start for an access_token in the URL. When one is found, the token part is parsed and,
 * on success, saved. Then either ShareActivity is opened, or the account is flagged as bound in
 * the default preferences and the activity closes. A progress bar is shown on every page start and
 * hidden on every page finish, through small Runnables passed to runOnUiThread. onCreate must set
 * the layout before initWebView looks up views, and initWebView must run before loadAuthPage uses
 * the WebView.
 */
package com.dalretra.mdm.weibo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalretra.mdm.activity.BaseActivity;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.util.ToastUtil;

/**
 * 认证WEBView
 */
public class OAuthV2WebViewActivity extends BaseActivity {
	private WebView webView;
	private WebViewClient webViewClient;
	private TecentAuthManager authManager;
	private Context context;
	/**
	 * Read from the intent extra "tecentOprType". The value 9 selects the share path after
	 * sign-in, and any other value selects the binding path.
	 */
	private int oprType;
	/**
	 * Package-private so ShowProgressTask and HideProgressTask can change its visibility; it is
	 * assigned in initWebView.
	 */
	View progressBar;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // The layout is looked up by name at runtime, so webview_layout must contain views named
        // webview and show_request_progress_bar.
        setContentView(ResourcesUtil.getLayoutResIndentifier("webview_layout"));  
        context = this;
        // 初始化界面
        initWebView();
        loadAuthPage();
        // Defaults to 9 when the extra is absent. It is read inside the client callbacks, which
        // the load started above triggers after onCreate returns.
        oprType=getIntent().getIntExtra("tecentOprType", 9);
    }

	
	/**
	 * 初始化界面
	 */
    private void initWebView() {
    	webView = (WebView) findViewById(ResourcesUtil.getIDResIndentifier("webview"));
    	webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
		webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // LOAD_NO_CACHE makes the WebView fetch pages from the network instead of its cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        progressBar=findViewById(ResourcesUtil.getIDResIndentifier("show_request_progress_bar"));
    }
    
    /**
	 * 加载授权页面
	 */
    private void loadAuthPage() {
		// The client is set before loadUrl so that the first page's start and finish callbacks
		// reach it.
		webViewClient = new TecentWebViewClient();
		webView.setWebViewClient(webViewClient);
		// Creates the CookieSyncManager singleton with this activity's context.
		CookieSyncManager.createInstance(this);
		authManager=TecentAuthManager.getInstance();
		String url = authManager.getAuthorizeUrl();
		webView.requestFocus();
		webView.loadUrl(url);
	}

    /**
	 * 显示进度条
	 */
	private void showProgressBar() {
    	// runOnUiThread runs the task at once when called on the UI thread, and otherwise posts it
    	// to that thread.
    	runOnUiThread(new ShowProgressTask(this));
	}
	
	private class WeiboWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    showProgressBar();
			if (url.indexOf("access_token=") != -1) {
				// 回调URL中带有access_token时解析授权结果
				int index = url.indexOf("access_token=");
				String responseData = url.substring(index);
				boolean result = authManager.parseAccessTokenAndOpenId(responseData);
				if (result) {
					ToastUtil.promptShortTime(context, ResourcesUtil.getStringResIndentifier("authentication_success"));
					authManager.saveAccessTokenAndOpenId(context, authManager.getAccessToken(),
							authManager.getExpireIn(), authManager.getOpenID());
					if (9 == oprType) {
						Intent intent = new Intent(OAuthV2WebViewActivity.this, ShareActivity.class);
		                startActivity(intent);
					}else {
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
			                    OAuthV2WebViewActivity.this).edit().putBoolean("isTecentBinded", true);
			            editor.commit();
			            ToastUtil.promptShortTime(OAuthV2WebViewActivity.this,ResourcesUtil.getStringResIndentifier("tecent_account_binded"));
			            finish();
					}
				} else {
					ToastUtil.promptShortTime(OAuthV2WebViewActivity.this, ResourcesUtil.getStringResIndentifier("authentication_failure"));
				}
			}
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			hideProgressBar();
			super.onPageFinished(view, url);
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
			super.onReceivedSslError(view, handler, error);
		}
	}
	
	/**
	 * 自定义WebViewClient
	 */
	private class TecentWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    showProgressBar();
			if (url.indexOf("access_token=") != -1) {
				// 回调URL中带有access_token时解析授权结果
				String responseData = url.substring(url.indexOf("access_token="));
				boolean result = authManager.parseAccessTokenAndOpenId(responseData);
				if (result) {
					ToastUtil.promptShortTime(context, ResourcesUtil.getStringResIndentifier("authentication_success"));
					// The values read back here are the ones the parse call just stored in the
					// manager.
					authManager.saveAccessTokenAndOpenId(context, authManager.getAccessToken(),
							authManager.getExpireIn(), authManager.getOpenID());
					if (9 == oprType) {
						Intent intent = new Intent(OAuthV2WebViewActivity.this, ShareActivity.class);
		                startActivity(intent);
					}else {
						// commit writes the flag synchronously, before finish closes the activity.
						PreferenceManager.getDefaultSharedPreferences(
			                    OAuthV2WebViewActivity.this).edit().putBoolean("isTecentBinded", true).commit();
			            ToastUtil.promptShortTime(OAuthV2WebViewActivity.this,ResourcesUtil.getStringResIndentifier("tecent_account_binded"));
			            finish();
					}
				} else {
					// On a failed parse only a toast is shown, and the activity stays on the
					// current page.
					ToastUtil.promptShortTime(OAuthV2WebViewActivity.this, ResourcesUtil.getStringResIndentifier("authentication_failure"));
				}
			}
			// The base handler still runs after finish or startActivity, so the page start
			// completes normally.
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			hideProgressBar();
			super.onPageFinished(view, url);
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
			// Delegates to the base class, so WebViewClient's default handling of the certificate
			// error applies.
			super.onReceivedSslError(view, handler, error);
		}
	}
	
	/**
	 * The WebView is released here, out of the view tree, not inside its own callbacks: after a
	 * failed sign-in or a share it stays usable.
	 */
	@Override
	protected void onDestroy() {
		((ViewGroup) webView.getParent()).removeView(webView);
		// The WebView was detached from its parent just above, and it must not be used after
		// destroy.
		webView.destroyDrawingCache();
		webView.destroy();
		super.onDestroy();
	}

	/**
	 * 隐藏进度栏
	 */
	private void hideProgressBar() {
		runOnUiThread(new HideProgressTask(this));
	}
}
