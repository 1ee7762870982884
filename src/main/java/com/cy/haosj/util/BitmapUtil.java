/*
 * Decodes a local image file downsampled toward a target size.
 */
package com.cy.haosj.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * 按目标宽高缩小读取图片: 先只读尺寸, 取不小于目标宽高的最大 2 的幂作为采样率, 再解码.
	 * 文件不存在或不是图片时返回 null.
	 */
	public static Bitmap compress(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sampleSize = 1;
		// For 4000x3000 and target 1000x700: 2 passes, 4 passes (1000, 750), 8 fails (500), so the
		// decode is 1000x750.
		while (opts.outWidth / (sampleSize * 2) >= width
				&& opts.outHeight / (sampleSize * 2) >= height)
			sampleSize *= 2;
		opts.inSampleSize = sampleSize;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
