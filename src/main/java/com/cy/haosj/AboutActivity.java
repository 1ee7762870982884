/*
 * Shows the about screen: on creation it registers itself with AppInfo, loads the layout, rewrites
 * the header title with an underline and hooks up the back button, which closes the screen through
 * AppInfo.
 */
package com.cy.haosj;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 关于我们Activity
 *
 */
public class AboutActivity extends BaseAcitvity implements View.OnClickListener{
	private ImageButton backButton;
	private TextView headerTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInfo.addActivity(this);
		setContentView(R.layout.about_actvitity);
		initUI();
		registerUI();
	}
	
	private void initUI() {
		backButton = (ImageButton) findViewById(R.id.about_button_back);
		headerTitle = (TextView) findViewById(R.id.about_header_title);
		//带有下划线
		String text = headerTitle.getText().toString();
		// The title's current text is wrapped in u tags and parsed as HTML so it shows underlined;
		// any markup characters in that text would be read as HTML too.
		headerTitle.setText(Html.fromHtml(String.format("<u>%s</u>", text)));
	}
	private void registerUI() {
		backButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()){
		case R.id.about_button_back:{
			// Closes through AppInfo, the same helper the screen registered with in onCreate.
			AppInfo.finish(this);
			break;
		}
		}
	}
}
