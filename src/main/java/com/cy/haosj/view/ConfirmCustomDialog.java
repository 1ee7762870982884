/*
 * Builds a two-button dialog from the customdialog_choose layout. The Builder collects the title,
 * message, button texts, listeners and width, and create() inflates the layout through fill and
 * wires each button through bindButton. Both static helpers are package-visible so
 * PromptCustomDialog can build its one-button variant the same way.
 */
package com.cy.haosj.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cy.haosj.R;

/**
 * 带确定和取消两个按钮的自定义对话框(布局 customdialog_choose)
 */
public class ConfirmCustomDialog extends Dialog {

	/**
	 * Private, so a dialog is only made through Builder.create().
	 */
	private ConfirmCustomDialog(Context context) {
		super(context, R.style.my_dialog);
	}

	/**
	 * 填入标题和内容, 设好宽度(width <= 0 时按内容自适应)
	 */
	static View fill(Dialog dialog, int layoutId, CharSequence title,
			CharSequence message, int width) {
		// The layout must contain the customer_alert_title and customer_alert_message TextViews;
		// it is inflated without a parent, so its size comes from the LayoutParams given to
		// setContentView.
		View layout = LayoutInflater.from(dialog.getContext()).inflate(layoutId, null);
		((TextView) layout.findViewById(R.id.customer_alert_title)).setText(title);
		((TextView) layout.findViewById(R.id.customer_alert_message)).setText(message);
		// For example width 600 gives a 600-pixel-wide dialog, while the Builder's default of 0
		// falls back to WRAP_CONTENT.
		dialog.setContentView(layout, new ViewGroup.LayoutParams(
				width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	/**
	 * 按钮点击交给 listener(which 为 DialogInterface.BUTTON_*); 没有 listener 时只关闭对话框
	 */
	static void bindButton(final Dialog dialog, Button button, CharSequence text,
			final DialogInterface.OnClickListener listener, final int which) {
		button.setText(text);
		// With a listener the dialog stays open unless the listener dismisses it, as the callers
		// in UpdateManager do; without one the click only closes it.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(dialog, which);
				else
					dialog.dismiss();
			}
		});
	}

	/**
	 * Every field is optional; each create() call makes a new dialog from the values set so far.
	 */
	public static class Builder {
		private Context context;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private int width;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The resource-id overloads resolve their text through the Builder's context at the time
		 * of the call.
		 */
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

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(text), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/** 对话框宽度(像素) */
		public Builder setWidth(int width) {
			this.width = width;
			return this;
		}

		public ConfirmCustomDialog create() {
			ConfirmCustomDialog dialog = new ConfirmCustomDialog(context);
			View layout = fill(dialog, R.layout.customdialog_choose, title, message, width);
			bindButton(dialog, (Button) layout.findViewById(R.id.customer_alert_confirm_btn),
					positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.customer_alert_cancel_btn),
					negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}
	}
}
