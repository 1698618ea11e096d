/*
 * Bitmap helpers for downscaling through a JPEG round trip, reading an image file's size without
 * decoding pixels, and shrinking a bitmap into JPEG bytes for sharing. sysCompressMin takes its
 * sample factor from computeSize, and thumpByteArrayForShare uses CommParams.THUMB_LENGTH_LIMIT as
 * its byte ceiling.
 */
package com.seltedex.center.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtil {
	/**
	 * 系统自带压缩算法
	 */
	public static Bitmap sysCompressMin(Bitmap bitmap) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		//压缩比,比如inSampleSize=2，表示传递过来的图片大小是实际大小的1/2，而且是宽高都是1/2,可以根据原图和目标图大小,动态计算该按照什么比例压缩
		options.inSampleSize = computeSize(bitmap.getWidth(), bitmap.getHeight());
		// inSampleSize only acts while decoding, so the bitmap is first encoded at full JPEG
		// quality and those bytes are decoded with the options.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
		byte[] bytes = outputStream.toByteArray();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	public static int[] getImageWidthHeight(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		/**
		 * 最关键在此，把options.inJustDecodeBounds = true;
		 * 这里再decodeFile()，返回的bitmap为空
		 * ，但此时调用options.outWidth、options.outHeight时，就可以获得图片的宽和高
		 */
		options.inJustDecodeBounds = true;
		// If the file cannot be decoded, outWidth and outHeight come back as -1.
		BitmapFactory.decodeFile(path, options);//此时返回的bitmap为null
		/**
		 *options.outHeight为原始图片的高
		 */
		return new int[]{options.outWidth, options.outHeight};
	}

	/**
	 * Chooses a factor from the aspect ratio and the long side, after rounding odd sizes up to
	 * even. For 3000x4000 the scale is 0.75 and the long side is in [1664, 4990), giving 2. For
	 * 1080x1920 the scale is exactly 0.5625, so the middle branch gives 1920/1280 = 1. For
	 * 1000x3000 the scale is about 0.333, and ceil(3000/3840) gives 1.
	 */
	private static int computeSize(int srcWidth, int srcHeight) {
		srcWidth = srcWidth%2==1?srcWidth+1:srcWidth;
		srcHeight = srcHeight%2==1?srcHeight+1:srcHeight;

		int longSide = Math.max(srcWidth,srcHeight);
		int shortSide = Math.min(srcWidth,srcHeight);

		float scale = ((float)shortSide/longSide);
		if(scale<=1&&scale>0.5625){
			if(longSide<1664){
				return 1;
			}else if(longSide>=1664 && longSide<4990){
				return 2;
			}else if(longSide >=4990&&longSide<10240){
				return 4;
			}else{
				int multiple = longSide/1280==0?1:longSide/1280;
				return multiple;
			}
		}else if(scale<=0.5625&&scale>0.5){
			int multiple = longSide/1280==0?1:longSide/1280;
			return multiple;
		}else{
			return (int) Math.ceil(longSide/(1280.0/scale));
		}
	}

	public static byte[] thumpByteArrayForShare(Bitmap bmp, boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		// Quality drops by 10 down to 10, then by a truncated factor of 0.8: 8, 6, 4, 3, 2, 1, 0.
		// The loop stops at 0 even if the bytes still exceed the limit, so the result can be
		// larger than THUMB_LENGTH_LIMIT.
		int quality = 100;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
		while (output.toByteArray().length > CommParams.THUMB_LENGTH_LIMIT && quality > 0) {
			output.reset();
			quality = quality > 10 ? quality - 10 : (int) (quality * 0.8);
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
		}

		byte[] result = output.toByteArray();
		// The bytes are already copied out, so recycling is safe here, but the caller must not use
		// bmp afterwards.
		if (needRecycle) {
			bmp.recycle();
		}

		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
