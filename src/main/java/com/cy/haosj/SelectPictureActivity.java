/*
 * Offers camera, gallery or cancel. The camera path first inserts an empty media-store entry and
 * has the camera write into it; both paths end in onActivityResult, which turns the returned Uri
 * into a local file path and leaves through AppInfo.finish so the activity list stays in step.
 */
package com.cy.haosj;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.cy.haosj.util.HttpClientUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选一张图片, 以文件路径("_select_photo_file_path")和 RESULT_OK 返回
 */
public class SelectPictureActivity extends BaseAcitvity implements View.OnClickListener {

	/**
	 * Lets onActivityResult tell which source replied.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 1;
	private static final int REQUEST_CODE_PICK_PHOTO = 2;

	/** 拍照时相机写入的媒体库条目 */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_picture_activity);
		AppInfo.addActivity(this);

		findViewById(R.id.select_picture_take_photo).setOnClickListener(this);
		findViewById(R.id.select_picture_select_picture).setOnClickListener(this);
		findViewById(R.id.select_picture_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_picture_take_photo:
			// 相机写进媒体库的新条目, 回来后和选图一样复制到应用目录
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT set the result Intent may carry no data, so the Uri is kept in
			// photoUri.
			capture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(capture, REQUEST_CODE_TAKE_PHOTO);
			break;
		case R.id.select_picture_select_picture:
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, REQUEST_CODE_PICK_PHOTO);
			break;
		case R.id.select_picture_cancel:
			setResult(RESULT_CANCELED);
			AppInfo.finish(this);
			break;
		}
	}

	/** 应用图片目录下的新文件(没有外部存储时用内部文件目录), 存放选好的图片 */
	private File newPhotoFile() {
		// getExternalFilesDir returns null without external storage; the millisecond timestamp
		// keeps names distinct between picks.
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null)
			dir = getFilesDir();
		return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 没有拍照或选图时留在本页, 可以重选或取消
		if (resultCode != RESULT_OK)
			return;
		// Camera results use the saved photoUri, gallery results the Intent's Uri; a missing Uri
		// keeps the page open.
		Uri uri = requestCode == REQUEST_CODE_TAKE_PHOTO ? photoUri : data == null ? null : data.getData();
		if (uri == null)
			return;
		String path;
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else {
			// content:// 图片复制到应用目录再返回路径
			File file = newPhotoFile();
			try {
				InputStream is = getContentResolver().openInputStream(uri);
				OutputStream os = new FileOutputStream(file);
				// Both streams are closed even when copying fails; an IOException shows a toast
				// and leaves without a result.
				try {
					HttpClientUtil.copy(is, os);
				} finally {
					os.close();
					is.close();
				}
			} catch (IOException e) {
				Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
				return;
			}
			path = file.getAbsolutePath();
		}
		Intent result = new Intent();
		// Callers read the path under this extra key.
		result.putExtra("_select_photo_file_path", path);
		setResult(RESULT_OK, result);
		AppInfo.finish(this);
	}
}
