/*
 * Shows a web page whose address comes from the launching intent's "url" extra, passed through
 * ServerUrls.route, under a title bar whose colour may come from a "titleColor" extra. onCreate
 * reads the colour before initViews so the title bar can use it, then loads the page only when a
 * network is found, and otherwise shows an error panel instead. While the page loads, the chrome
 * client feeds progress into updateProgress and the page title into titleText. The web client
 * decides which links stay in the WebView and which are handed to other apps. The lifecycle
 * methods pause, resume and destroy the WebView along with the activity.
 */
package com.draverix.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.annotation.Nullable;

import util.NetworkUtils;
import util.StringUtils;

import app.calendar.net.ServerUrls;
import app.feedback.StatusBarUtils;

public class WebViewActivity extends Activity{

	public WebView webView;

	public ProgressBar progressBar;

	public TextView titleText;

	public boolean networkAvailable = false;

	public String titleColor = "";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);
		setContentView(R.layout.webview_layout);
		// titleColor stays "" when the extra is missing, and initViews treats that as a request
		// for the default title colour.
		if(getIntent().hasExtra("titleColor")) {
			titleColor = getIntent().getStringExtra("titleColor");
		}

		// Must run before the network branch, because both branches use webView and progressBar.
		initViews();
		networkAvailable = NetworkUtils.isNetworkAvailable(this);
		if(networkAvailable) {
			setupWebView();
			progressBar.setVisibility(View.VISIBLE);
		} else {
			webView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.lay_content)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.error_text)).setText("无网络，请检查网络状态！");
		}
	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.web_view);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setIndeterminate(false);
		titleText = (TextView) findViewById(R.id.title_text);

		((ImageView)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		RelativeLayout tinLayout = (RelativeLayout) findViewById(R.id.title);
		if(StringUtils.isEmpty(titleColor)) {
			tinLayout.setBackgroundColor(getResources().getColor(R.color.title_bg_color));
		} else {
			// Color.parseColor accepts forms such as "#3F51B5"; a string it cannot parse throws
			// IllegalArgumentException out of onCreate.
			tinLayout.setBackgroundColor(Color.parseColor(titleColor));
		}
	}

	private void setupWebView() {
		webView.setVisibility(View.VISIBLE);
		WebSettings webSettings = webView.getSettings();

		// 保持横向自适应
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 不支持缩放
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		// 加载后的宽度根据屏幕自适应 （满屏）
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		// Network images are held back while the page loads, so text can render first;
		// onPageFinished lifts the block.
		webSettings.setBlockNetworkImage(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false); // 不允许访问本地文件
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setAppCacheEnabled(false);
		webSettings.setDomStorageEnabled(true);  //开启Dom storage API 功能
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		// Removes any objects registered under these names, so page scripts cannot call them.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		// Downloads never run inside the WebView; FileDownloadListener hands the URL to another
		// app.
		webView.setDownloadListener(new FileDownloadListener());

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Nothing sets the block back afterwards, so images stay unblocked for every later
				// page in this WebView.
				view.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Both http(s) paths end up loading in this WebView: the listed hosts through
				// loadUrl, and all others through the return of false. Only other schemes leave
				// the app.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					if (url.contains("alphasite") || url.contains("betasite")|| url.contains("gammasite")) {
						view.loadUrl(url);
						return true;
					}else
						return false;
				} else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(Uri.parse(url));
					// Only this prefix shows a toast when no app can take the intent; other
					// schemes fail silently after the stack trace.
					if (url.startsWith("weixin://wap/pay?")) {
						try {
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(WebViewActivity.this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
						}
					} else {
						try {
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Returning true keeps the WebView from trying to load a scheme it cannot
					// render.
					return true;
				}
			}
		});



		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				updateProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleText.setText(title);
			}
		};
		webView.setWebChromeClient(wvcc);
		webView.loadUrl(ServerUrls.route(getIntent().getStringExtra("url")));
	}

	public void updateProgress(int progress) {

		// Both ends of the range hide the bar. For example, 45 shows the bar at 45, while 100 (the
		// max set in initViews) or 0 hides it.
		if (progress == progressBar.getMax() || progress == 0) {
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
		progressBar.setProgress(progress);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field is cleared afterwards so the destroyed instance is no longer reachable from
		// this activity.
		webView.destroy();
		webView = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
		// pauseTimers is process-wide and affects every WebView, so it must be paired with
		// resumeTimers in onResume.
		webView.pauseTimers();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
	}

	public class FileDownloadListener implements DownloadListener {

		public FileDownloadListener(){}
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// The other arguments are ignored; the raw URL goes to whatever app handles
			// ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
