/*
 * Keeps PNG images under the app's internal files directory at filesDir/path/name.png. Saves and
 * synchronous loads log and swallow errors, and a failed load returns null. The async load runs
 * that same read on an AsyncTask and reports to an ImageLoadListener: onStart before the work,
 * then onFinish with the bitmap, or onCancelled when none was read.
 */
package com.fb.iwidget.companion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class FilesManager {
	private Context mContext;
	
	public FilesManager(Context context){
		mContext=context;
	}


	public void saveBitmapToFile(Bitmap bmp,String path,String name) {
		try {
			String fullPath=mContext.getFilesDir().toString()+ File.separator +path;
			String filename=name+".png";

			File file = new File(fullPath, filename);
			// Creates any missing directories in path; the file is then overwritten, not appended
			// to.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file,false);
			try {
				// PNG is lossless, so the quality value 95 has no effect.
				bmp.compress(Bitmap.CompressFormat.PNG, 95, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			Log.v("debug", "SaveToCacheError\n" + e.getMessage());
		}
	}
	public Bitmap loadImageFromCache(String path, String name) {
		Bitmap b = null;
		try {
			String fullPath = mContext.getFilesDir().toString() + File.separator + path;
			String filename = name + ".png";

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// decodeFile returns null for a missing or undecodable file, and that null becomes the
			// result.
			b = BitmapFactory.decodeFile(new File(fullPath, filename).getPath(), opts);
		} catch (Exception e) {
			Log.v("debug", "loadImageFromCache\n" + e.getMessage());
		}
		return b;
	}
	
	public ImageLoadTask loadImageFromCacheAsync(String path,String key,View view,ImageLoadListener loader){
		
		ImageLoadTask task=new ImageLoadTask(path, key, loader, view);
		
		App.executeTaskAsync(task);
		
		return task;
	}
	/**
	 * Non-static inner task, so the background step can call the enclosing loadImageFromCache; the
	 * listener callbacks run on the main thread as AsyncTask's pre and post steps.
	 */
	private class ImageLoadTask extends AsyncTask<Object, Object,Bitmap> {
		private String pathKey;
		private String key;
		private View view;
		private ImageLoadListener mImageLoadListener;
		public ImageLoadTask(String pathKey,String key,ImageLoadListener loader,View view){
			mImageLoadListener=loader;
			this.pathKey=pathKey;
			this.key=key;
			this.view=view;
		}

		@Override
		protected Bitmap doInBackground(Object... mObjects) {
			return loadInBackground(mObjects);
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			deliverResult(bmp);
		}

		@Override
		protected void onPreExecute() {
			mImageLoadListener.onStart(view);
		}
		/**
		 * The execute parameters are not used; pathKey and key come from the constructor.
		 */
		protected Bitmap loadInBackground(Object[] params) {
			
			return loadImageFromCache(pathKey, key);
		}
		protected void deliverResult(Bitmap result) {
			if (result == null) {
				Log.v("debug", "AsyncLoadError:-");
				mImageLoadListener.onCancelled(view);
				return;
			}
			
			mImageLoadListener.onFinish(view,result);
		}
	}

	public interface ImageLoadListener{
		public void onStart(View view);
		public void onFinish(View view,Bitmap bmp);
		public void onCancelled(View view);
	}
	
	public void deleteImageFromCache(String path,String filename){
		try{
			  String fullPath=mContext.getFilesDir().toString()+ File.separator +path;
			    // filename is used as given, with no .png appended, so removing a saved image
			    // needs name + ".png".
			    File file = new File(fullPath, filename);
			    file.delete();
		  }catch(Exception e){
			  Log.e("deleteImageFromCacheError", e.getMessage());
		  }
	 }

	/**delete all the contents of a directory*/
	public void deleteDirectoryContent(String mainDir){
		try {
		    File dir = new File(mContext.getFilesDir().toString()+ File.separator +mainDir);
		    if (dir.isDirectory()) {
		        String[] children = dir.list();
		        // Only direct children are removed; File.delete fails on a non-empty subdirectory,
		        // which is then left in place.
		        for (String child:children) 
		            new File(dir, child).delete();
		    }
		} catch (Exception e) {
			Log.v("debug", "deleteFolderContentError:\n"+e.getMessage());
		}
		
	}
	
}
