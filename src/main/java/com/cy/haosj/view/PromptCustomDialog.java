/*
 * One-button variant of ConfirmCustomDialog. Its Builder keeps a title, message, confirm text,
 * listener and width, and create() reuses ConfirmCustomDialog.fill and bindButton with the
 * customdialog_ok layout.
 */
package com.cy.haosj.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.cy.haosj.R;

/**
 * 只有一个确定按钮的自定义提示框(布局 customdialog_ok)
 */
public class PromptCustomDialog extends Dialog {

	/**
	 * Private, so a dialog is only made through Builder.create().
	 */
	private PromptCustomDialog(Context context) {
		super(context, R.style.my_dialog);
	}

	public static class Builder {
		private Context context;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		/**
		 * Width in pixels; the default of 0 lets the dialog wrap its content.
		 */
		private int width;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			return setTitle(context.getText(title));
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(text), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		/** 对话框宽度(像素) */
		public Builder setWidth(int width) {
			this.width = width;
			return this;
		}

		public PromptCustomDialog create() {
			PromptCustomDialog dialog = new PromptCustomDialog(context);
			// customdialog_ok must provide the same title, message and confirm button ids as
			// customdialog_choose, since the shared helpers look them up.
			View layout = ConfirmCustomDialog.fill(dialog, R.layout.customdialog_ok, title, message, width);
			// Without a listener the button simply dismisses the dialog; with one, the listener
			// must dismiss it itself.
			ConfirmCustomDialog.bindButton(dialog, (Button) layout.findViewById(R.id.customer_alert_confirm_btn),
					positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			return dialog;
		}
	}
}
