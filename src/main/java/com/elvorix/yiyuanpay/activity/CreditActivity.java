/*
 * Builds its whole screen in code. A coloured bar, 48dp tall, holds a back label and a title line,
 * and a WebView fills the space below it. The WebView loads the url extra, and each page title it
 * receives is copied into the bar. The back key walks the WebView's history before it closes the
 * activity.
 */
package com.elvorix.yiyuanpay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvorix.yiyuanpay.application.BaseActivity;

/**
 * The credit mall, an outside service: its page (extra url) in a WebView under a bar of colour
 * navColor, with 返回 and the page title in titleColor. Built in code, with no layout.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CreditActivity extends BaseActivity {
	private WebView webview;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		// titleColor and navColor must be strings that Color.parseColor accepts, such as
		// "#RRGGBB"; otherwise parseColor throws and the screen does not open.
		int titleColor = Color.parseColor(intent.getStringExtra("titleColor"));
		// 48dp in pixels: at density 3.0 this is 144 px, and the back label gets 144/4 = 36 px of
		// padding on each side.
		int height = (int) (48 * getResources().getDisplayMetrics().density);
		LinearLayout bar = new LinearLayout(this);
		bar.setBackgroundColor(Color.parseColor(intent.getStringExtra("navColor")));
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView back = new TextView(this);
		back.setText("返回");
		back.setTextColor(titleColor);
		back.setGravity(Gravity.CENTER);
		back.setPadding(height / 4, 0, height / 4, 0);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = new TextView(this);
		title.setTextColor(titleColor);
		title.setTextSize(18);
		title.setSingleLine(true);
		bar.addView(back, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		bar.addView(title);
		webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		// Setting a plain WebViewClient keeps link loads inside this WebView instead of handing
		// them to another app.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String t) {
				title.setText(t);
			}
		});
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		// A height of 0 with weight 1 gives the WebView all the height left below the fixed bar.
		root.addView(webview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		webview.loadUrl(intent.getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		// Back steps through pages first; only with no history left does it fall to the default,
		// which finishes the activity.
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
