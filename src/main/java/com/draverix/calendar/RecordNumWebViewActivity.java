/*
 * Shows a web page in an embedded WebView. The start address comes from the launching intent's
 * "url" extra and goes through ServerUrls.route. onCreate builds the views and checks connectivity
 * once: with a network it configures the WebView and starts loading, and without one it hides the
 * WebView and progress bar and shows an error panel. The WebViewClient decides which links stay in
 * the view and which go to other apps. The WebChromeClient sends load progress to the bar and page
 * titles to the header.
 */
package com.draverix.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import android.support.annotation.Nullable;

import util.NetworkUtils;

import app.calendar.net.ServerUrls;
import app.feedback.StatusBarUtils;

public class RecordNumWebViewActivity extends Activity {
	public WebView webView;
	public ProgressBar progressBar;
	public TextView titleText;

	public boolean hasNetwork=false;

	/**
	 * Must run before setupWebView, because it fills the webView, progressBar and titleText fields
	 * that the clients use. The bar's 0–100 scale matches WebView progress values.
	 */
	private void initViews(){
		webView = (WebView)findViewById(R.id.web_view);
		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setIndeterminate(false);
		titleText = (TextView) findViewById(R.id.title_text);

		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setupWebView(){
		webView.setVisibility(View.VISIBLE);

		WebSettings ws= webView.getSettings();
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// !!!!!防止缩放
		ws.setSupportZoom(false);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		// Images are held back during loading so text shows first; onPageFinished lifts this
		// block.
		ws.setBlockNetworkImage(true);
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setAppCacheEnabled(false);
		// A later call sets this back to true, so DOM storage ends up enabled.
		ws.setDomStorageEnabled(false);
		if (Build.VERSION.SDK_INT >= 21) {
			ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 开启 DOM storage API 功能
		ws.setDomStorageEnabled(true);

		// 移除系统注入的 JS 接口
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");

		webView.setDownloadListener(new BrowserDownloadListener());

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				view.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling refuses the page on any certificate error instead of going on, and a
				// toast warns the user.
				handler.cancel();
				Toast.makeText(RecordNumWebViewActivity.this, "网络环境有风险", Toast.LENGTH_LONG).show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http and https links containing one of the three listed host fragments are
				// loaded here and reported as handled. Other web links return false, so the
				// WebView loads them itself. Any other scheme goes to an outside app.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					if(url.contains("doudoubird") || url.contains("birddudu") || url.contains("aisoutv")){
						view.loadUrl(url);
						return true;
					}
					return false;
				} else {
					// Non-web schemes open through a browsable VIEW intent. The final return true
					// stops the WebView from loading them, even when no app accepts the intent.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(Uri.parse(url));
					// For the payment-scheme prefix, a failed start shows a toast asking the user
					// to install the client app; other schemes fail with only a stack trace.
					if (url.startsWith("weixin://wap/pay?")) {
						try {
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(RecordNumWebViewActivity.this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
						}
					}else{
						try {
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return true;
				}
			}
		});
		WebChromeClient webChrome = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				updateProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, final String title) {
				super.onReceivedTitle(view, title);
				titleText.setText(title);
			}

		};
		webView.setWebChromeClient(webChrome);

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		webView.loadUrl(ServerUrls.route(url));
	}

	/**
	 * Hides the bar at both ends of the range and shows it in between. For example, 45 shows a 45%
	 * bar, while 0 or 100 leaves it invisible.
	 */
	public void updateProgress(int progress) {
		if (progress == progressBar.getMax() || progress == 0) {
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
		progressBar.setProgress(progress);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color),false);
		setContentView(R.layout.record_num_webview_layout);
		initViews();

		// Without a network, setupWebView never runs, so the WebView is neither configured nor
		// loaded.
		hasNetwork = NetworkUtils.isNetworkAvailable(this);
		if(hasNetwork){
			setupWebView();
			progressBar.setVisibility(View.VISIBLE);
		}
		else {
			webView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);

			LinearLayout layContent = (LinearLayout) findViewById(R.id.lay_content);
			layContent.setVisibility(View.VISIBLE);
			TextView errorText = (TextView) findViewById(R.id.error_text);
			errorText.setText("无网络，请检查网络状态！");
		}
	}

	public class BrowserDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype, long contentLength) {
			// The WebView does not save the download; the file URL goes to whatever app handles a
			// browsable VIEW intent.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.destroy();
		webView = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// pauseTimers affects all WebViews in the process, so it stays paired with resumeTimers in
		// onResume.
		webView.onPause();
		webView.pauseTimers();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
	}
}
