package com.torrelio.asfp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures kept in the app's external "image" directory as &lt;id&gt;.jpg, where DownData saves them.
 */
public class ImageUtil {
	private static final int MAX_SIDE = 1280;
	private static final int ZOOM_SIDE = 800;

	public static String getImageFilePath(Context context, String id) {
		return new File(context.getExternalFilesDir("image"), id + ".jpg").getPath();
	}

	public static boolean isImageFile(Context context, String id) {
		File file = new File(getImageFilePath(context, id));
		return file.exists() && file.length() > 0;
	}

	/** The saved picture of that id, or null when there is none. */
	public static Bitmap getImage(Context context, String id) {
		return BitmapFactory.decodeFile(getImageFilePath(context, id));
	}

	/**
	 * Writes a JPEG copy of the picture, shrunk to at most about MAX_SIDE pixels a side, as
	 * &lt;name&gt;.jpg in the image directory. Returns that file, or null when it cannot be read or
	 * written.
	 */
	public static File compressFile(Context context, File file, String name) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			return null;
		}
		File out = new File(context.getExternalFilesDir("image"), name + ".jpg");
		try {
			FileOutputStream stream = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			stream.close();
		} catch (IOException e) {
			return null;
		}
		return out;
	}

	/** Scales the bitmap down so that neither side exceeds ZOOM_SIDE; smaller ones are returned as they are. */
	public static Bitmap zoomImage(Bitmap bitmap) {
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side <= ZOOM_SIDE) {
			return bitmap;
		}
		float scale = (float) ZOOM_SIDE / side;
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}
}
