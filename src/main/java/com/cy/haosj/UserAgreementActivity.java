/*
 * Shows the user agreement page bundled in the app's assets in a WebView, with a back button that
 * closes the screen. The title text from the layout is saved at start, replaced by a loading text
 * while a page loads, and restored when loading finishes.
 */
package com.cy.haosj;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 用户协议界面
 * 
 */
public class UserAgreementActivity extends BaseAcitvity implements
		View.OnClickListener {

	private ImageButton backButton;

	private WebView webView;

	private TextView title;
	
	private String titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInfo.addActivity(this);
		setContentView(R.layout.user_agreement);

		backButton = (ImageButton) findViewById(R.id.user_agreement_button_back);
		webView = (WebView) findViewById(R.id.user_agreement_content);
		title = (TextView) findViewById(R.id.user_agreement_title);
		// Saved so that onPageFinished can put it back after the loading text.
		titleText=title.getText().toString();

		backButton.setOnClickListener(this);

		webView.loadUrl("file:///android_asset/user_agreement.html");
		
		webView.setWebViewClient(new WebViewClient() {
			
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				title.setText("数据加载中...");
			}
			
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				title.setText(titleText);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_agreement_button_back:
			AppInfo.finish(this);
			break;
		}
	}
}
