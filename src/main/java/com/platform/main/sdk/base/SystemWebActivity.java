/*
 * Shows a web page in a sized, positioned window without a title bar. The launching Intent
 * supplies the URL, the size, the position and flags for the close button and border. The web view
 * loads every link itself, except for a few special cases. A static field holds the live instance.
 */
package com.platform.main.sdk.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.wechat.share.R;

public class SystemWebActivity extends Activity {
	/**
	 * Points at the newest activity. onDestroy clears it only while it still points at this one,
	 * so an older instance being destroyed never clears a newer one.
	 */
	public static SystemWebActivity instance =null;
	String url ="";
	int webW = 0;
	int webH = 0;
	int webPx = 0;
	int webPy = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.systemweb);

		
		// Static reference kept until replaced by the next instance, or cleared when this one is
		// destroyed.
		instance = this;
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		webW = intent.getIntExtra("webW", 0);
		webH = intent.getIntExtra("webH", 0);
		webPx = intent.getIntExtra("webPx", 0);
		webPy = intent.getIntExtra("webPy", 0);
		// Only the exact string "0" hides the close button or the border. A missing extra gives
		// null, and "0".equals(null) is false, so the view stays visible.
		showCloseBtn = intent.getStringExtra("showCloseBtn");
		showBg = intent.getStringExtra("showBg");
		syswv = (WebView) findViewById(R.id.system_webview);
		webview_close_imageview = ((ImageView) findViewById(R.id.webview_close_imageview));
		webborderImageView = ((ImageView) findViewById(R.id.webborderImageView));
		Display display = getWindowManager().getDefaultDisplay();
		if("0".equals(showCloseBtn)){
			webview_close_imageview.setVisibility(View.GONE);
		}
		if("0".equals(showBg)){
			webborderImageView.setVisibility(View.GONE);
		}

		// A size of zero or less, including an absent extra, falls back to 80% of the display. For
		// example, a display 1080 pixels wide gives webW 864.
		if (webW <= 0) {
			webW = ((int) (0.8 * display.getWidth()));
		}
		if (webH <= 0) {
			webH = ((int) (0.8 * display.getHeight()));
		}
		// Negative positions are clamped to 0, so the window never starts left of or above the
		// display edge.
		if (webPx <= 0) {
			webPx = 0;
		}
		if (webPy <= 0) {
			webPy = 0;
		}

		// 设置Activity属性
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = webH;
		params.width = webW;
		
		// The window's x and y are webPx and webPy minus half the display size. For example, a
		// display 1080 pixels wide and webPx 0 give x = -540.
		params.x = webPx - display.getWidth() / 2;
		params.y = webPy - display.getHeight() / 2;
		params.alpha = 1.0f; // 设置本身透明度

		params.dimAmount = 0.5f; // 设置黑暗度

		getWindow().setAttributes(params);
		
		WebSettings webSettings = syswv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Caching is turned off and the existing cache is cleared, so the page is fetched again on
		// every load.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		syswv.setBackgroundColor(Color.TRANSPARENT);
		syswv.clearCache(true);
		syswv.loadUrl(url);
		syswv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link containing "close=1" finishes the activity without loading it; "reload=1"
				// loads the URL once.
				if (url.contains("close=1")) {
					finish();
					return true;
				} else if (url.contains("reload=1")) {
					view.loadUrl(url);
					return true;
				} else if (url.startsWith("mqqwpa:")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				// Every other link loads in this same WebView rather than in an outside browser.
				view.loadUrl(url);
				return true;

			}
		});

		webview_close_imageview.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
          	finish();
          }
        });
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * These views are looked up in onCreate and are null before it runs.
	 */
	WebView syswv;
	ImageView webview_close_imageview;
	ImageView webborderImageView;
	
	String showCloseBtn="";
	String showBg="";
	

	

}
