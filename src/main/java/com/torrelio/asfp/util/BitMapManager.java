/*
 * Decodes image files into downsampled Bitmaps. Every public variant ends in getBitmap and differs
 * only in the sample size, which is 2 or 4 in the fixed overloads or supplied by the caller. The
 * path-string overloads return null for a null or empty name instead of decoding.
 */
package com.torrelio.asfp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitMapManager extends BitmapFactory{
		
	public static Bitmap getBitmapToFileName(Context context,String fileName){
		Bitmap bitmap = null;
		if(fileName != null&& !"".equals(fileName)){
			context.getExternalFilesDir("");
			File file = new File(fileName);
			bitmap = BitMapManager.getBitmap(file.getPath(), 2);
		}
		return bitmap;
	}
	
	public static Bitmap getBitmapOptimizeToFileName(Context context,String fileName){
		Bitmap bitmap = null;
		if(fileName != null&& !"".equals(fileName)){
			context.getExternalFilesDir("");
			File file = new File(fileName);
			bitmap = BitMapManager.getBitmap(file.getPath(), 4);
		}
		return bitmap;
	}
	
	public static Bitmap getBitmapOptimizeToFileName(Context context,String fileName,int num){
		Bitmap bitmap = null;
		if(fileName != null&& !"".equals(fileName)){
			context.getExternalFilesDir("");
			File file = new File(fileName);
			bitmap = BitMapManager.getBitmap(file.getPath(), num);
		}
		return bitmap;
	}
	
	public static Bitmap getBitmapOptimizeToFileName(File file,int num){
		return BitMapManager.getBitmap(file.getPath(), num);
	}
	
	// Decodes the file with the given sample size; returns null when out of memory
	public static Bitmap getBitmap(String file,int size){
		Bitmap bmp = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The bounds-only pass fills the image dimensions into opts without allocating pixels, and
		// the same options object is then reused for the real decode.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, opts);
		// A sample size of 4 turns a 4000×3000 image into about 1000×750, one sixteenth of the
		// pixels.
		opts.inSampleSize = size;
		opts.inJustDecodeBounds = false;
		try {
			bmp = BitmapFactory.decodeFile(file, opts);
		} catch (OutOfMemoryError e) {
		}
		return bmp;
	}

}
