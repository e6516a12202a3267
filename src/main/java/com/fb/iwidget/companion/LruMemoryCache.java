/*
 * Bitmap LRU cache sized in kilobytes: sizeOf charges each bitmap its byte size divided by 1024,
 * and the factories cap the total at a fraction of the heap limit. Removals are forwarded to
 * onBitmapRemoved, an empty hook for subclasses.
 */
package com.fb.iwidget.companion;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

public class LruMemoryCache extends LruCache<String, Bitmap> {
	@Override
	protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
		onBitmapRemoved(evicted, key, oldValue, newValue);
	}

    @Override
    @SuppressLint("NewApi")
    protected int sizeOf(final String key,final  Bitmap bitmap) {
         return getBitmapSize(key, bitmap);
    }
	public static LruMemoryCache build(){
	  	final int maxMemory = getMaxMemory();
    	// With a 256 MB heap limit, 262144 KB / 15 gives a cap of 17476 KB; buildSmall's division
    	// by 35 gives 7489 KB.
    	int cacheSize = maxMemory / 15;
    	return new LruMemoryCache(cacheSize);
	}
	public static LruMemoryCache buildSmall(){
	  	final int maxMemory = getMaxMemory();
    	int cacheSize = maxMemory / 35;
    	return new LruMemoryCache(cacheSize);
	}
	/** Get the app's memory class in kilobytes.*/
	public static int getMemoryClass(Context context){
		ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return mgr.getMemoryClass()*1024;
	}
	
	
	private static int getMaxMemory(){
		return (int) (Runtime.getRuntime().maxMemory() / 1024);
	}
    public LruMemoryCache(int maxSize) {
        super(maxSize);
    }
    @SuppressLint("NewApi")
    protected int getBitmapSize(String key, Bitmap bitmap) {
        int size = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            // Integer division means a bitmap under 1024 bytes counts as 0 KB.
            size = bitmap.getAllocationByteCount() / 1024;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            size = bitmap.getByteCount() / 1024;
        } else {
             size = (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
        }
        return size;
    }
    protected void onBitmapRemoved(boolean evicted, String key, Bitmap oldValue,final Bitmap newValue) {
    }
    
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
    	if(key == null || bitmap == null)
    		return;
    	// An existing entry for the key is kept, not replaced; the lookup also marks it as most
    	// recently used.
    	if(getBitmapFromMemCache(key) == null)
    		put(key, bitmap);
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return get(key);
    }

}
