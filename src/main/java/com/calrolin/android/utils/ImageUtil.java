/*
 * Fetches bitmaps over HTTP through HttpUtil, either synchronously or on a background thread that
 * hands the result back through a Handler. Loaded bitmaps are kept as soft references keyed by
 * URL, so the garbage collector may reclaim them under memory pressure. The single instance from
 * getInstance owns the synchronized cache map.
 */
package com.calrolin.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageUtil {
	private static ImageUtil instance = null;
	private Map<String, SoftReference<Bitmap>> imgcache = null;
	
	private ImageUtil() {
		imgcache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	}
	
	public static ImageUtil getInstance() {
		if(instance == null) {
			instance = new ImageUtil();
		}
		return instance;
	}
	
	public Bitmap getBitmapByUrl(String url) {
		Bitmap b = null;
		// A cached entry whose bitmap has already been collected yields null and falls through to
		// a fresh download.
		if(imgcache.containsKey(url)) {
			SoftReference<Bitmap> ref = imgcache.get(url);
			b = ref.get();
		}
		if(b != null) {
			return b;
		} else {
			byte[] buffer = HttpUtil.getByteFromUrl(url);
			if(buffer==null) {
				return null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inPurgeable lets the system discard the decoded pixels and decode them again from
			// the byte array when needed.
			opts.inPurgeable = true;
			b = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opts);
		}
		
		return b;
	}
	
	public Bitmap getBitmapByUrl(final String url, final ImageCallback callback) {
		Bitmap b = null;
		if (!URLUtil.isValidUrl(url)) {
			return null;
		}
		
		if(imgcache.containsKey(url)) {
			SoftReference<Bitmap> ref = imgcache.get(url);
			b = ref.get();
		}
		if ( b!= null) {
			return b;
		} else {
			// The Handler binds to the calling thread's Looper, so imageLoad runs on that thread,
			// which must have a Looper.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Bitmap b1 = (Bitmap) msg.obj;
					callback.imageLoad(b1, url);
				}
			};
			
			new Thread(new Runnable() {
				public void run() {
					Bitmap b = getBitmapByUrl(url);
					if(b != null) {
						// Only this background path fills the cache; a failed download sends no
						// message, so the callback is not called for it.
						imgcache.put(url, new SoftReference<Bitmap>(b));
						Message msg = new Message();
						msg.obj = b;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
		// Null here means the bitmap will arrive later through the callback.
		return null;
	}
	
	public Bitmap  imageShrink(Bitmap b, float scaleX, float scaleY,
			float pivotX,float pivotY) {
		int originalWidth = b.getWidth();
		int originalHeight = b.getHeight();
		Matrix m = new Matrix();
		m.postScale(scaleX, scaleY, pivotX, pivotY);
		return Bitmap.createBitmap(b, 0, 0, originalWidth, originalHeight,
				m, true);
	}
	
	public interface ImageCallback {
		public void imageLoad(Bitmap b, String url);
	}

}
