/*
 * Builds and shows the app's modal dialogs. Two-button confirm dialogs come from
 * ConfirmCustomDialog.Builder and one-button prompts come from PromptCustomDialog.Builder. The
 * overloads differ only in whether the title and button labels come from string resources or from
 * caller text. Every dialog is set non-cancelable, so only its button listeners can close it. When
 * the Context is an Activity, the dialog width is set to three quarters of the default display
 * width. Higher-level helpers use these dialogs to send an expired login back to LoginActivity, to
 * offer emailing a crash report, and to report a lost server connection.
 */
package com.cy.haosj.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;

import com.cy.haosj.AppInfo;
import com.cy.haosj.LoginActivity;
import com.cy.haosj.R;
import com.cy.haosj.view.ConfirmCustomDialog;
import com.cy.haosj.view.PromptCustomDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIHelper {

	/**
	 * Matches one or more digits, optionally followed by a dot and one or more digits, and the
	 * match must cover the whole string: "12" and "0.5" pass, while "-1", ".5", "5." and "1e3"
	 * fail.
	 */
	private static final Pattern DIGITS_FLOAT_PATTERN = Pattern
			.compile("^\\d+(\\.\\d+)?$");

	/**
	 * 发送app重新登陆界面
	 */
	public static void sendAppLoginUI(final Activity cont) {
		// Resolves to the overload with a custom positive label, so the positive button reads 重新登陆
		// and the negative button keeps the default cancel label; cancel only dismisses the dialog
		// and leaves the user on the current screen.
		customerConfirmDialog(
				cont,
				"登陆信息过期",
				"用户未登陆,或者登陆信息已经过期。请尽快重新登陆",
				"重新登陆",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
						// AppInfo.finishAll runs first and the login screen is started from cont
						// afterwards, so the new LoginActivity is not among the screens being
						// closed.
						AppInfo.finishAll();
						Intent intent = new Intent(cont, LoginActivity.class);
						cont.startActivity(intent);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				});
	}

	public static void sendAppCrashReport(final Context cont,
			final String crashReport) {
		// Resolves to the title-and-message overload, so both buttons use the default confirm and
		// cancel labels.
		customerConfirmDialog(
				cont,
				"应用程序错误",
				"很抱歉，应用程序出现错误，即将退出。请提交错误报告，我们会尽快修复这个问题。",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ACTION_SEND with type message/rfc822 asks for an email-capable app; the
						// report goes in EXTRA_TEXT, and createChooser lets the user pick which
						// app sends it.
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("message/rfc822");
						i.putExtra(Intent.EXTRA_EMAIL,
								new String[] { "crash-report@mail.example" });
						i.putExtra(Intent.EXTRA_SUBJECT, "好司机Android客户端 - 错误报告");
						i.putExtra(Intent.EXTRA_TEXT, crashReport);
						cont.startActivity(Intent.createChooser(i, "发送错误报告"));
						// Only an Activity can be finished through AppInfo; for any other Context
						// the dialog simply closes. Both buttons end the same way, so the screen
						// closes whether or not the report is sent.
						if (cont instanceof Activity)
							AppInfo.finish((Activity) cont);
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
						if (cont instanceof Activity)
							AppInfo.finish((Activity) cont);
					}

				});
	}

	/**
	 * 发送AppContextNotFound
	 */
	public static void sendAppContextNotFound(final Activity cont) {
		// Shows a one-button prompt; because the title is non-empty it is used as given rather
		// than replaced by the default prompt title.
		customerPromptDialog(cont, "应用程序提示",
				"很抱歉，不能连接到后台服务器，请重新登陆后再试",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AppInfo.finishAll();
						Intent intent = new Intent(cont, LoginActivity.class);
						cont.startActivity(intent);
					}
				});
	}

	/**
	 * 判断 非负浮点数（正整数 + 0）的格式
	 */
	public static boolean isDigitsFloat(String val) {
		// matches() requires the whole string to fit the pattern, and a null val throws
		// NullPointerException from matcher.
		Matcher m = DIGITS_FLOAT_PATTERN.matcher(val);
		return m.matches();
	}

	/**
	 * The title always comes from R.string.alert_prompt, and both buttons use the default confirm
	 * and cancel labels.
	 */
	public static void customerConfirmDialog(Context context, String message,
			DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		ConfirmCustomDialog.Builder builder = new ConfirmCustomDialog.Builder(
				context);
		builder.setTitle(R.string.alert_prompt);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.alert_confirm, ok);
		builder.setNegativeButton(R.string.alert_cancel, cancel);
		// The width is set only for an Activity context, because an Activity is needed to reach
		// getWindowManager here; a 1081-pixel display gives 1081 * 3 / 4 = 810 after integer
		// truncation.
		if (context instanceof Activity) {
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			builder.setWidth(display.getWidth() * 3 / 4);
		}
		ConfirmCustomDialog dialog = builder.create();
		// With setCancelable(false) the back key cannot dismiss the dialog, so the ok and cancel
		// listeners are responsible for dismissing it.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Caller supplies the title, which is passed through as given even if it is empty.
	 */
	public static void customerConfirmDialog(Context context, String title,
			String message, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		ConfirmCustomDialog.Builder builder = new ConfirmCustomDialog.Builder(
				context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.alert_confirm, ok);
		builder.setNegativeButton(R.string.alert_cancel, cancel);
		if (context instanceof Activity) {
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			builder.setWidth(display.getWidth() * 3 / 4);
		}
		ConfirmCustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Caller supplies the cancel label; the confirm label stays the default.
	 */
	public static void customerConfirmDialog(Context context, String title,
			String message, DialogInterface.OnClickListener ok,
			String cancelText, DialogInterface.OnClickListener cancel) {
		ConfirmCustomDialog.Builder builder = new ConfirmCustomDialog.Builder(
				context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.alert_confirm, ok);
		builder.setNegativeButton(cancelText, cancel);
		if (context instanceof Activity) {
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			builder.setWidth(display.getWidth() * 3 / 4);
		}
		ConfirmCustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Caller supplies the confirm label; the cancel label stays the default.
	 */
	public static void customerConfirmDialog(Context context, String title,
			String message, String okText,
			DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		ConfirmCustomDialog.Builder builder = new ConfirmCustomDialog.Builder(
				context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okText, ok);
		builder.setNegativeButton(R.string.alert_cancel, cancel);
		if (context instanceof Activity) {
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			builder.setWidth(display.getWidth() * 3 / 4);
		}
		ConfirmCustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Caller supplies both button labels.
	 */
	public static void customerConfirmDialog(Context context, String title,
			String message, String okText,
			DialogInterface.OnClickListener ok, String cancelText,
			DialogInterface.OnClickListener cancel) {
		ConfirmCustomDialog.Builder builder = new ConfirmCustomDialog.Builder(
				context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okText, ok);
		builder.setNegativeButton(cancelText, cancel);
		if (context instanceof Activity) {
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			builder.setWidth(display.getWidth() * 3 / 4);
		}
		ConfirmCustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void customerPromptDialog(Context context, String title,
			String message, DialogInterface.OnClickListener ok) {
		PromptCustomDialog.Builder builder = new PromptCustomDialog.Builder(
				context);
		// A null or empty title falls back to alert_prompt, unlike the confirm overloads, which
		// pass the title straight through.
		if (TextUtils.isEmpty(title))
			builder.setTitle(R.string.alert_prompt);
		else
			builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.alert_confirm, ok);
		if (context instanceof Activity) {
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			builder.setWidth(display.getWidth() * 3 / 4);
		}
		PromptCustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Same as the prompt above, but with caller-supplied button text.
	 */
	public static void customerPromptDialog(Context context, String title,
			String message, String okText,
			DialogInterface.OnClickListener ok) {
		PromptCustomDialog.Builder builder = new PromptCustomDialog.Builder(
				context);
		if (TextUtils.isEmpty(title))
			builder.setTitle(R.string.alert_prompt);
		else
			builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okText, ok);
		if (context instanceof Activity) {
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			builder.setWidth(display.getWidth() * 3 / 4);
		}
		PromptCustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
}
