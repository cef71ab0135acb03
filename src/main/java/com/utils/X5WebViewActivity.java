/*
 * Shows a page in the base activity's WebView behind a loading overlay whose progress bar is
 * driven by a timer, not by the WebView's real progress. startDefinedUrl seeds the bar from the
 * app's current loading value and loads either a URL or inline HTML. The wrapping WebViewClient
 * restarts the timer on each page start, and the finish sequence runs once per load, either when
 * the page has finished and the bar reaches 99, or at once on a load error. That sequence hides
 * the overlay, applies the orientation held in _screenOrientation and shows the WebView. Each
 * wrapped client callback forwards to the client the base class installed before doing its own
 * work.
 */
package com.utils;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class X5WebViewActivity extends BaseWebViewActivity  {
	private static final	String	M_TAG="CatDog" + X5WebViewActivity.class.getSimpleName();
	
	private ImageView mLoadingBackground;
	private ProgressBar mProgressBar;

	private TextView mProgressText;

	private GameLoadingBgManager mLoadingManager;

	/**
	 * Passing zero animations removes the exit transition, matching the call at the end of
	 * onCreate.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Bound to the main looper, so progress ticks run on the same thread as the WebView callbacks
	 * that read and reset the shared progress fields.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Copied from DeviceUtils.app.loadingValue in startDefinedUrl. Every page start resets the
	 * fake bar to this value.
	 */
	private int mStartProgress = 0;
	private int mFakeProgress = 0;

	/**
	 * Set by onPageFinished and cleared by onPageStarted. While it is set, the timer advances 20
	 * per tick instead of 1.
	 */
	private boolean mActualPageLoaded = false;
	/**
	 * Makes triggerFinishLoading run once per load. onPageStarted clears it for the next
	 * navigation.
	 */
	private boolean mLoadingFinishTriggered = false;
	private String mFinishedUrl = "";
	/**
	 * Ticks every 100 ms. Example: starting at 30, the page finishes when the bar shows 50, so the
	 * next ticks give 70, then 90, then 110, which is clamped to 99 and finishes loading. If the
	 * bar reaches 99 before the page finishes, it parks there and stops reposting, and
	 * onPageFinished then triggers the finish.
	 */
	private Runnable mFakeProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (mLoadingFinishTriggered) {
				return;
			}

			if (mFakeProgress < 99) {
				int step = 1;
				if (mActualPageLoaded) {
					step = 20;
				}
				mFakeProgress += step;

				if (mFakeProgress >= 99) {
					mFakeProgress = 99;
					if (mActualPageLoaded) {
						triggerFinishLoading();
						return;
					}
				}

				updateProgressBar(mFakeProgress);
				mHandler.postDelayed(this, 100);
			} else {
				if (mActualPageLoaded) {
					triggerFinishLoading();
				}
			}
		}
	};

	private void scheduleTriggerFinishLoading() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				triggerFinishLoading();
			}
		}, 150);
	}

	/**
	 * Cancels pending ticks and pins the bar at 99. After 50 ms it hides the overlay, removes the
	 * app-level loading and picks the orientation: 0 selects sensor, 1 portrait, 2 sensor
	 * landscape. Any other value keeps the landscape lock set in onCreate.
	 */
	private void triggerFinishLoading() {
		if (mLoadingFinishTriggered) {
			return;
		}
		mLoadingFinishTriggered = true;
		mHandler.removeCallbacks(mFakeProgressRunnable);
		updateProgressBar(99);

		// A no-argument Handler uses the calling thread's looper, and runOnUiThread makes sure the
		// view work below still runs on the main thread.
		new Handler().postDelayed(
				new Runnable() {
					@Override
					public void run() {
						// UI Thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingBackground();
								DeviceUtils.app.removeLoading();
								PLog.e(TAG,"_screenOrientation  x5"+_screenOrientation);
								if (_screenOrientation == 0){
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
								}else if (_screenOrientation == 1){
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								}else if (_screenOrientation == 2){
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
								}
								if (mWebView != null)
									mWebView.setVisibility(View.VISIBLE);
							}}
						);
					}}
				,50);
	}

	/**
	 * The loading manager is created first because startDefinedUrl and the WebView callbacks all
	 * update the bar through it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTAG(M_TAG);

		mLoadingManager = new GameLoadingBgManager(this);
		// From API 28, this lets content extend into the short-edge display cutout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			final WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(attrs);
		}

		// Landscape is held only while loading. triggerFinishLoading replaces it once the page is
		// shown.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
		startDefinedUrl();

		// Only the extra's presence is checked. The overlay is given mStartProgress, which
		// startDefinedUrl has already set.
		String startProgress = getIntent().getStringExtra("startProgress");
		if (startProgress != null ) {
			mLoadingManager.addLoadingBackground(mStartProgress);
		}
		overridePendingTransition(0, 0);
	}

	@Override
	protected void initWebView() {
		super.initWebView();

		if (mWebView != null) {
			// The client installed by the base class is captured so that the wrapper below can
			// forward each callback to it.
			final WebViewClient originalClient = mWebView.getWebViewClient();
			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					if (originalClient != null) {
						originalClient.onPageStarted(view, url, favicon);
					}
					mActualPageLoaded = false;
					mLoadingFinishTriggered = false;
					mFakeProgress = mStartProgress;
					mFinishedUrl = "";
					mHandler.removeCallbacks(mFakeProgressRunnable);
					updateProgressBar(mStartProgress);
					mHandler.post(mFakeProgressRunnable);	  
				}


				@Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			        view.loadUrl(url);
			        return true;
			    }
				
				@Override
				public void onPageFinished(WebView view, String url) {
					if (originalClient != null) {
						originalClient.onPageFinished(view, url);
					}
					mActualPageLoaded = true;
					mFinishedUrl = url;
					if (mFakeProgress >= 99) {
						triggerFinishLoading();
					}
				}

				@Override
				public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
					if (originalClient != null) {
						originalClient.onReceivedError(webView, errorCode, description, failingUrl);
					}
					mFinishedUrl = failingUrl;
					triggerFinishLoading();
				}

				@Override
				public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
					if (originalClient != null) {
						return originalClient.shouldInterceptRequest(webView, webResourceRequest);
					}
					return super.shouldInterceptRequest(webView, webResourceRequest);
				}

			});

			//接管javascript相关调用
			final WebChromeClient originalChromeClient = mWebView.getWebChromeClient();

			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if (originalChromeClient != null) {
						originalChromeClient.onProgressChanged(view, newProgress);
					}
					PLog.i(TAG, "onProgressChanged, newProgress:" + newProgress);
				}
				
				@Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
					if (originalChromeClient != null) {
						return originalChromeClient.onConsoleMessage(consoleMessage);
					}

				    String msg = consoleMessage.message();
				    String source = consoleMessage.sourceId();
				    int line = consoleMessage.lineNumber();
				    
				    // Log the message or handle it as needed
				    Log.d(TAG, "onConsoleMessage Console message: " + msg);
				    Log.d(TAG, "onConsoleMessage Source: " + source + ", line: " + line);
				    Log.d(TAG, "onConsoleMessage Message level: " + consoleMessage.messageLevel());
				    
				    // Both checks are case-sensitive substring tests anywhere in the message, so a
				    // message such as "willBack: not" calls backBtn.
				    boolean containsWillBack = msg.contains("willBack");
				    boolean containsNot = msg.contains("not");
				    
				    Log.d(TAG, "onConsoleMessage contains willBack: " + containsWillBack + ", contains not: " + containsNot);
			    
				    if (containsWillBack && containsNot) {
					    backBtn();
					}
				    
				    // Return true to indicate that the message has been handled
				    return true;
				}

				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					if (originalChromeClient != null) {
						return originalChromeClient.onJsAlert(view, url, message, result);
					}
					return super.onJsAlert(view, url, message, result);
				}

				@Override
				public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
					if (originalChromeClient != null) {
						return originalChromeClient.onJsConfirm(view, url, message, result);
					}
					return super.onJsConfirm(view, url, message, result);
				}

				@Override
				public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
					if (originalChromeClient != null) {
						return originalChromeClient.onJsBeforeUnload(view, url, message, result);
					}
					return super.onJsBeforeUnload(view, url, message, result);
				}

				@Override
				public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
					if (originalChromeClient != null) {
						return originalChromeClient.onJsPrompt(view, url, message, defaultValue, result);
					}
					return super.onJsPrompt(view, url, message, defaultValue, result);
				}

				@Override
				public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
					if (originalChromeClient != null) {
						return originalChromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
					}
					return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
				}
			});

		}
	}

	private void updateProgressBar(int progress) {
		mLoadingManager.updateProgress(progress);
	}

	private void hideLoadingBackground() {
		mLoadingManager.hideLoadingBackground();
	}

	/**
	 * Takes the start progress from the app and then stops the app's own game loading, so the bar
	 * continues from where that loading left off.
	 */
	private void startDefinedUrl() {
		Intent intent = getIntent();
		if (intent != null) {
			String openType = intent.getStringExtra("openType");
			String url = intent.getStringExtra("url");

			mStartProgress = DeviceUtils.app.loadingValue;
			DeviceUtils.app.stopGameLoading();

			mFakeProgress=mStartProgress;
			updateProgressBar(mFakeProgress);

			if (mWebView != null) {
				// openType must be a numeric string, because parseInt throws otherwise. The value
				// 1 treats the url extra as HTML markup rather than an address.
				if(Integer.parseInt(openType) == 1){
					PLog.e(TAG,"loadData " + url);
					// loadData is told the content is base64, so the markup is encoded here and
					// the WebView decodes it back into the page source.
					String baseEncodeStr = Base64.encodeToString(url.getBytes(),Base64.NO_PADDING);
					mWebView.loadData(baseEncodeStr,"text/html","base64");
				}else{
					PLog.e(TAG,"loadUrl ");
					mWebView.loadUrl(url);
				}
			}
		} else {
			PLog.i(TAG,"Intent is null");
		}
	}
}
