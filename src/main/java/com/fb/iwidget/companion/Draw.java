/*
 * Static helpers for loading drawables, including from other installed packages, resizing and
 * tinting bitmaps, adding blurred drop shadows and snapshotting views. Failed lookups return null
 * instead of throwing, so callers must check the result.
 */
package com.fb.iwidget.companion;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

@SuppressWarnings("deprecation")
public class Draw {
	public static Drawable getDrawable(Context context,int drawableId){
		// Lollipop and later use Context.getDrawable, which applies the context's theme; older
		// versions fall back to the deprecated Resources call.
		return Utils.hasLollipop()?context.getDrawable(drawableId):context.getResources().getDrawable(drawableId);
	}
	public static Resources getResourcesForPackage(Context context,String packageName){
		try {
			return context.getPackageManager().getResourcesForApplication(packageName);
		} catch (Exception e) {
			return null;
		}
	}
	@Nullable
	public static Drawable getExternalDrawable(int resourceId,Resources res){
		Drawable drw=null;
		try {
			drw = res.getDrawable(resourceId);
		} catch (Resources.NotFoundException e) {}
		return drw;
	}
	/** Get a resource drawable from any package*/
	public static Drawable getExternalDrawable(String packageName,String name,Resources res){
		Drawable drw=null;
		// getIdentifier returns 0 for an unknown name; getDrawable(0) then throws
		// NotFoundException, which is caught, so null is returned.
		int resId = res.getIdentifier(name, "drawable", packageName);
		try {
			drw = res.getDrawable(resId);
		} catch (Resources.NotFoundException e) {}
		return drw;
	}

	/** Scale the bitmap to a new width and height */
	public static Bitmap scaleBitmap(Bitmap input,int width,int height){
		if(input==null)return null;
		float inW = input.getWidth();
		float inH = input.getHeight();

        Bitmap output = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Matrix m = new Matrix();

        float tranY = (height-inH*(height/inH))/2f;
        m.postTranslate(0,tranY);
        // The image is stretched to exactly width by height without keeping its aspect ratio; a
        // 200x100 input sized to 50x50 is scaled by 0.25 and 0.5.
        m.preScale(width/inW,height/inH);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(input, m, paint);

        return output;
	}

	/**reduce the bitmap to maximum size, keep original scale*/
	public static Bitmap setMaxSize(Bitmap input,int maxWidth,int maxHeight){
    	if(input==null)return null;
    	Bitmap output;

	    double bmWidth = input.getWidth();
	    double bmHeight = input.getHeight();
	    double sizeWidth;
	    double sizeHeight;

		// The factor is the larger of the two overflow ratios, so both sides end within bounds:
		// 400x200 with a 100x100 maximum gives max(4, 2) = 4, producing 100x50.
		if(bmWidth>bmHeight&&bmWidth>maxWidth){
	        double factor = Math.max(bmWidth / maxWidth, bmHeight / maxHeight);
			sizeWidth=bmWidth/ factor;
	        sizeHeight=bmHeight/ factor;
		}else if (bmHeight>bmWidth&&bmHeight > maxHeight) {
	        double factor = Math.max(bmWidth / maxWidth, bmHeight / maxHeight);
			sizeHeight=bmHeight/ factor;
	        sizeWidth = bmWidth / factor;
		}else if(bmWidth>maxWidth){
	        double factor = Math.max(bmWidth / maxWidth, bmHeight / maxHeight);
			sizeWidth=bmWidth/ factor;
			sizeHeight=bmHeight/ factor;
		}else{
			sizeWidth=bmWidth;
			sizeHeight=bmHeight;
		}

        output = Bitmap.createScaledBitmap(input, (int) sizeWidth, (int) sizeHeight, true);

		return output;

	}

	/**increase the bitmap to minimum size, keep original scale*/
	public static Bitmap setMinSize(Bitmap input,int minWidth,int minHeight){
    	if(input==null)return null;
    	Bitmap output;

	    double bmWidth = input.getWidth();
	    double bmHeight = input.getHeight();
	    double sizeWidth;
	    double sizeHeight;

		// The landscape and portrait branches scale by the longer side only, so 50x20 with a
		// 100x100 minimum becomes 100x40, and the shorter side can stay under its minimum.
		if(bmWidth>bmHeight&&bmWidth<minWidth){
			sizeWidth=minWidth;
	        double factor = minWidth / bmWidth;
	        sizeHeight=bmHeight* factor;
		}else if (bmHeight>bmWidth&&bmHeight < minHeight) {
			sizeHeight=minHeight;
	        double factor = minHeight / bmHeight;
	        sizeWidth = bmWidth * factor;
		}else if(bmWidth<minWidth){
	        // Reached by square inputs, or by portrait inputs that already meet minHeight; 50x50
	        // with a 100x80 minimum takes max(2, 1.6) = 2 and becomes 100x100.
	        double factor = Math.max(minWidth / bmWidth, minHeight / bmHeight);
			sizeWidth=bmWidth* factor;
			sizeHeight=bmHeight* factor;
		}else{
			sizeWidth=bmWidth;
			sizeHeight=bmHeight;
		}

        output = Bitmap.createScaledBitmap(input, (int) sizeWidth, (int) sizeHeight, true);

		return output;

	}

	public static Bitmap drawableToBitmap(Drawable drw){
		Bitmap bitmap;
		// A null drawable yields null; one without an intrinsic size gives a 1x1 bitmap.
		try {
			bitmap = Bitmap.createBitmap(Math.max(drw.getIntrinsicWidth(), 1), Math.max(drw.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drw.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drw.draw(canvas);
		} catch (NullPointerException e) {
			bitmap=null;
		}
        return bitmap;
	}

	public static Drawable setColor(Drawable drw, int color) {
	    // mutate gives this drawable its own state, so the filter does not spread to other
	    // drawables loaded from the same resource; SRC_ATOP tints only the drawable's visible
	    // pixels.
	    drw = drw.mutate();
	    drw.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	    return drw;
	}
//------------Shadows-------------------------------
	public static Bitmap addShadow(Bitmap source,int color,int size,float distX,float distY){
		return addShadow(source, source.getWidth(),source.getHeight(), color, size, distX, distY);
	}
	/**
	 * The source is fitted, centered, into the area shrunk by distX and distY, and the shadow uses
	 * that fit shifted by the same distance; 100x100 with offsets of 10,10 gives a 90x90 image at
	 * the origin and a shadow at 10,10.
	 */
	public static Bitmap addShadow(Bitmap source,int width,int height,int color,int size,float distX,float distY){
	    Bitmap shadowMask = Bitmap.createBitmap(width,height, Bitmap.Config.ALPHA_8);

	    Matrix imageMatrix = new Matrix();
	    imageMatrix.setRectToRect(new RectF(0,0,source.getWidth(),source.getHeight()), new RectF(0,0,width-distX,height-distY), Matrix.ScaleToFit.CENTER);

	    Matrix shadowMatrix = new Matrix(imageMatrix);
	    shadowMatrix.postTranslate(distX, distY);

 	
	    Canvas canvas = new Canvas(shadowMask);

	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    canvas.drawBitmap(source, imageMatrix, paint);

	    // SRC_OUT redraws the shifted silhouette on the alpha mask, keeping within its bounds only
	    // the parts not covered by the unshifted source.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
	    canvas.drawBitmap(source, shadowMatrix, paint);
	    BlurMaskFilter blurFilter = new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL);
	    
	    paint.reset();
	    paint.setAntiAlias(true);
	    paint.setColor(color);
	    paint.setMaskFilter(blurFilter);
	    paint.setFilterBitmap(true);
	    Bitmap result = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 ) ;

	    Canvas resultCanvas = new Canvas( result ) ;

	    // Drawing the ALPHA_8 mask with this paint fills it with the color and blurs it by radius
	    // size; the fitted source is then drawn on top.
	    resultCanvas.drawBitmap( shadowMask, 0, 0, paint );
	    
	    resultCanvas.drawBitmap( source, imageMatrix, null ) ;
	    shadowMask.recycle() ;

	    return result;
	}

	public static int getDarkerColor(int colorIn){
    	float hsv[]={0f,0f,0f};
    	Color.colorToHSV(colorIn, hsv);
    	// Only brightness changes, dropping to 80 percent; white becomes about 204,204,204, and
    	// the result is fully opaque because HSVToColor without an alpha argument sets alpha to
    	// 255.
    	hsv[2]*=0.8f;
    	
    	return Color.HSVToColor(hsv);
	}

	/**
	 * One canvas is shared by all snapshots; the lock in createBitmapFromView keeps concurrent
	 * calls from swapping its bitmap mid-draw.
	 */
	private static final Canvas sCanvas = new Canvas();
	/** Create a bitmap from view*/
	public static Bitmap createBitmapFromView(View view){
		if(view instanceof ImageView){
			Drawable drw = ((ImageView)view).getDrawable();
			if(drw!=null&&drw instanceof BitmapDrawable){
				// This is the drawable's own bitmap, not a copy.
				return ((BitmapDrawable)drw).getBitmap();
			}
		}
		view.clearFocus();

		Bitmap bitmap = createBitmapSafely(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888, 1);
		if (bitmap != null) {
			synchronized (sCanvas) {
				sCanvas.setBitmap(bitmap);
				view.draw(sCanvas);
				// Detaching the bitmap stops the shared canvas from holding it after the call.
				sCanvas.setBitmap(null);
			}
		}
		return bitmap;
	}
	private static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config, int retryCount) {
		try {
			return Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// With retryCount 1 there are at most two attempts, with a garbage collection between
			// them, before null is returned.
			if (retryCount > 0) {
				System.gc();
				return createBitmapSafely(width, height, config, retryCount - 1);
			}
			return null;
		}
	}
	
}
