/*
 * Holds an in-memory Bitmap cache keyed by string and sized in bytes, and moves evicted bitmaps
 * into a soft-reference map that callers read through getMap.
 */
package com.torrelio.asfp.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class ImageLruCache extends LruCache<String, Bitmap>{

	private Map<String, SoftReference<Bitmap>> map = new LinkedHashMap<String, SoftReference<Bitmap>>();

	public ImageLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// A 100×100 ARGB_8888 bitmap has 400 row bytes, so it counts 40000 toward maxSize.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	protected void entryRemoved(boolean flag, String key, Bitmap oldbitmap,
			Bitmap newbitmap) {
		// The flag is true only for evictions, so explicit removals and replacements never reach
		// the map.
		if (flag) {
			// Evicted bitmaps are kept as soft references
			SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(oldbitmap);
			map.put(key, softReference);
		}
	}
	
	public Map<String, SoftReference<Bitmap>> getMap(){
		return map;
	}
	
}
