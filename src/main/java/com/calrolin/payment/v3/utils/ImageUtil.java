/*
 * Loads bitmaps from URLs, keeping a synchronized map of soft references keyed by URL in one
 * lazily created instance. The plain getBitmapByUrl checks that map and otherwise downloads
 * through HttpUtils.getByteFromUrl with a 5-second timeout and decodes the bytes without caching
 * them. The callback variant returns a cached bitmap at once or null, then downloads on a new
 * thread, caches the result and passes it to the callback through a Handler.
 */
package com.calrolin.payment.v3.utils;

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

	private static ImageUtil imgutil=null;
	private Map<String,SoftReference<Bitmap>> imgcache=null;
	
	private ImageUtil()
	{
		imgcache=Collections.synchronizedMap(new HashMap<String,SoftReference<Bitmap>>());
	}
	
	public static ImageUtil getInstance()
	{
		if(imgutil==null)
		{
			imgutil=new ImageUtil();
		}
		return imgutil;
	}
	
	public Bitmap getBitmapByUrl(String url)
	{
		Bitmap bitmap=null;
		if(imgcache.containsKey(url))
		{
			// The garbage collector may clear a soft reference, so a present key can still give
			// null and fall through to a download.
			bitmap=imgcache.get(url).get();
		}
		if(bitmap==null)
		{
			byte[] data=HttpUtils.getByteFromUrl(url, 5);
			if(data==null){bitmap=null;}
			else{bitmap= BitmapFactory.decodeByteArray(data, 0, data.length);}
		}
		return bitmap;
	}
	
	public interface ImageCallback
	{
		public void imageLoad(Bitmap bitmap,String url);
	}
	
	public Bitmap getBitmapByUrl(final String url,final ImageCallback call)
	{
		Bitmap bitmap=null;
		if(URLUtil.isValidUrl(url))
		{
			if(imgcache.containsKey(url))
			{
				bitmap=imgcache.get(url).get();
			}
			if(bitmap==null)
			{
				// This Handler binds to the calling thread's Looper, so imageLoad runs on that
				// thread, which must have a Looper.
				final Handler handler=new Handler(){
			
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Bitmap bitmap=(Bitmap) msg.obj;
						call.imageLoad(bitmap,url);
					}
					
				};
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Bitmap bitmap=getBitmapByUrl(url);
						// When the download or decode fails, nothing is cached and the callback is
						// never called.
						if(bitmap!=null)
						{
							imgcache.put(url, new SoftReference<Bitmap>(bitmap));
							Message msg=new Message();
							msg.obj=bitmap;
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
		return bitmap;
	}
	
	
	/**
	 * scaleX and scaleY are scale factors about the pivot (pivotX, pivotY); 0.5 and 0.5 turn
	 * 200x100 into 100x50.
	 */
	public Bitmap imageShrink(Bitmap bitmap,float scaleX,float scaleY,float pivotX,float pivotY)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX,scaleY,pivotX,pivotY);
		return Bitmap.createBitmap(bitmap, 0, 0, width,height,matrix, true);  
	}

	

}
