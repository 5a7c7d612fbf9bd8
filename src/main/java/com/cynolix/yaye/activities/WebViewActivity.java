package com.cynolix.yaye.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynolix.yaye.R;

/**
 * Shows the page of the URL extra.
 */
public class WebViewActivity extends BaseActivity {

	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		web_view = (WebView) findViewById(R.id.web_view);
		web_view.setWebViewClient(new WebViewClient());
		web_view.loadUrl(getIntent().getStringExtra("URL").trim());
	}

	@Override
	public void onBackPressed() {
		if (web_view.canGoBack()) {
			web_view.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
